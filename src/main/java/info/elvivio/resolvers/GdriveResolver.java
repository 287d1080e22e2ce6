/*
 * load requests get_video_info for the id. It takes the DRIVE_STREAM cookie from the response
 * headers and the fmt_stream_map field from the form-encoded body, then fills the map and list
 * that the getters read. Call load before the getters. Until then, or when the field is missing,
 * getUrl gives null and getHeaders an empty list. Each load adds to the same map and list.
 */
package info.elvivio.resolvers;

import info.elvivio.models.HttpHeader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a Google Drive document id into stream urls by quality, with the DRIVE_STREAM cookie that
 * the streams need. The host is the system property gdrive.host.
 */
public class GdriveResolver {
    /**
     * Keys are the first field of a fmt_stream_map entry. An entry whose key is not listed here is
     * dropped.
     */
    private static final Map<String, String> QUALITIES = new HashMap<>();

    static {
        QUALITIES.put("18", "medium");
        QUALITIES.put("59", "large");
        QUALITIES.put("22", "hd720");
        QUALITIES.put("37", "hd1080");
    }

    private final Map<String, String> urls = new HashMap<>();
    private final List<HttpHeader> headers = new ArrayList<>();

    public void load(String id) throws IOException {
        String host = System.getProperty("gdrive.host", "https://drive.google.com");
        HttpURLConnection connection = Http.get(host + "/get_video_info?docid=" + Http.encode(id));
        // HttpURLConnection keeps the server's header-name case and gives the status line a null
        // key. So the match ignores case and calls equalsIgnoreCase on the literal, which is false
        // for null.
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if (!"Set-Cookie".equalsIgnoreCase(field.getKey()))
                continue;
            for (String cookie : field.getValue()) {
                // Keeps only the name=value part before the first ';' and drops attributes, so the
                // cookie can be sent back as a Cookie header.
                if (cookie.startsWith("DRIVE_STREAM="))
                    headers.add(new HttpHeader("Cookie", cookie.split(";")[0]));
            }
        }
        String streams = Http.form(Http.body(connection)).get("fmt_stream_map");
        if (streams == null)
            return;
        for (String entry : streams.split(",")) {
            // A limit of 2 keeps any '|' inside the url. For example, '22|u|v' gives key 22 and
            // url 'u|v', which is stored as hd720.
            String[] parts = entry.split("\\|", 2);
            if (parts.length == 2 && QUALITIES.containsKey(parts[0]))
                urls.put(QUALITIES.get(parts[0]), parts[1]);
        }
    }

    /**
     * The url of that quality, null when the video has none.
     */
    public String getUrl(String quality) {
        return urls.get(quality);
    }

    /**
     * The headers that the stream needs: the DRIVE_STREAM cookie.
     */
    public List<HttpHeader> getHeaders() {
        return headers;
    }
}
