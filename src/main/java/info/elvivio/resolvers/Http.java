/*
 * Package-private helpers. get opens a connection and checks its status, body reads the reply as
 * UTF-8, form splits form-encoded text into decoded fields, and encode escapes a query value. The
 * resolvers call get, then body, then form on the result.
 */
package info.elvivio.resolvers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP requests and form decoding that the resolvers share.
 */
class Http {

    /**
     * Requests url; a network failure or an answer other than 2xx throws IOException.
     */
    static HttpURLConnection get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getResponseCode sends the request, so network and status failures surface here rather
        // than at the later read.
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300)
            throw new IOException("HTTP " + code + " from " + url);
        return connection;
    }

    static String body(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies buffer by buffer until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            // Decoding only once the whole body is in one array keeps multibyte characters that
            // were split across buffers intact.
            return out.toString("UTF-8");
        }
    }

    /**
     * Decodes a form-encoded text (a=1&b=2) into its fields.
     */
    static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs with no '=' and pairs with an empty name, so 'a=1&=x&b' gives
            // only a=1. Only the first '=' splits, so 'a=b=c' maps a to 'b=c'. A repeated name
            // keeps its last value.
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
