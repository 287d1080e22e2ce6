/*
 * load fetches the channel's JSON from the api and joins its url and token fields into one
 * playable url, which getUrl returns. Before load, getUrl gives null.
 */
package info.elvivio.resolvers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * Asks the SwiftStreamz API for a channel's stream, which plays with the access token that comes
 * with it. The host is the system property swiftstreamz.host.
 */
public class SwiftStreamzResolver {
    private String url;

    public void load(Integer channelId) throws IOException {
        String host = System.getProperty("swiftstreamz.host", "https://swiftstreamz.com");
        JsonObject stream = JsonParser.parseString(Http.body(Http.get(host + "/api/channel/" + channelId))).getAsJsonObject();
        // For url u and token t the result is u?token=t. A field missing from the answer makes get
        // return null, and the call throws.
        url = stream.get("url").getAsString() + "?token=" + stream.get("token").getAsString();
    }

    public String getUrl() {
        return url;
    }
}
