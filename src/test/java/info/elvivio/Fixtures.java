/*
 * Each test makes its own Fixtures, which starts an HttpServer on a free local port and routes
 * every path to handle. answer registers a reply per exact path, and url builds the address to put
 * into the database. handle records each request's path and headers in arrival order and replies
 * 404 with an empty body to anything unregistered. db writes the JSON to a temp file and points
 * the realm.file property at it.
 */
package info.elvivio;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tests' database file, and a server on 127.0.0.1 that answers each path with its code and
 * body and keeps the requests.
 */
class Fixtures implements HttpHandler {
    final HttpServer server;
    final List<String> paths = new CopyOnWriteArrayList<>();
    final List<Headers> headers = new CopyOnWriteArrayList<>();
    /**
     * Each value is {code, body, headerPairs}, unpacked with casts in handle.
     */
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();

    /** Makes FILE the default database with this content; ' stands for ". */
    static void db(String json) throws IOException {
        File file = File.createTempFile("realm", ".json");
        file.deleteOnExit();
        // Swapping ' for " lets tests write JSON in Java strings without escaping; the swap also
        // hits any apostrophe in the data.
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        System.setProperty("realm.file", file.getPath());
    }

    Fixtures() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Answers path with code and body; headerPairs are name, value, ... */
    Fixtures answer(String path, int code, String body, String... headerPairs) {
        answers.put(path, new Object[]{code, body, headerPairs});
        return this;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The key is the raw request target, query included, so answer must be given the path
        // exactly as requested.
        String path = exchange.getRequestURI().toString();
        paths.add(path);
        headers.add(exchange.getRequestHeaders());
        Object[] answer = answers.getOrDefault(path, new Object[]{404, "", new String[0]});
        String[] headerPairs = (String[]) answer[2];
        // Pairs are read two at a time; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headerPairs.length; i += 2)
            exchange.getResponseHeaders().add(headerPairs[i], headerPairs[i + 1]);
        byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpServer that no body follows, as an empty answer needs; 0 would
        // mean a chunked body.
        exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
