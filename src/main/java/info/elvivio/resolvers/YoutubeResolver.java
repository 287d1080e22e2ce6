/*
 * load fetches get_video_info, reads url_encoded_fmt_stream_map from its form body and stores each
 * entry's url under its quality. getUrl reads that map afterwards.
 */
package info.elvivio.resolvers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a YouTube video id into stream urls by quality. The host is the system property
 * youtube.host.
 */
public class YoutubeResolver {
    private final Map<String, String> urls = new HashMap<>();

    public void load(String id) throws IOException {
        String host = System.getProperty("youtube.host", "https://www.youtube.com");
        Map<String, String> info = Http.form(Http.body(Http.get(host + "/get_video_info?video_id=" + Http.encode(id))));
        String streams = info.get("url_encoded_fmt_stream_map");
        if (streams == null)
            return;
        // Each comma-separated entry is itself a form. For example, 'quality=hd720&url=u' maps
        // hd720 to u. Entries without a quality are skipped, and a later entry with the same
        // quality replaces an earlier one.
        for (String entry : streams.split(",")) {
            Map<String, String> stream = Http.form(entry);
            if (stream.containsKey("quality"))
                urls.put(stream.get("quality"), stream.get("url"));
        }
    }

    /**
     * The url of that quality, null when the video has none.
     */
    public String getUrl(String quality) {
        return urls.get(quality);
    }
}
