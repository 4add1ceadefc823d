/*
 * Stand-in for the two servers that the app talks to and that can't be had here: the update
 * server (json_path, log_path) and the sign-in repository (Repertory). It serves the files in
 * stubs/update/ under /update/, 404 for a file it doesn't have, and refuses every account of the
 * repository: 404 for every other path, always.
 * Alone, from the project's root: java stubs/StandInServer.java
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StandInServer {
    /** The port that the app's settings in res/values/strings.xml name. */
    public static final int PORT = 8765;

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File("stubs/update", new File(path).getName());
            if (path.startsWith("/update/") && file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in server on http://127.0.0.1:" + PORT);
    }
}
