/*
 * Stand-in for the app's backend, which can't be had here (README): a small HTTP server on this
 * machine. It serves the files of a data folder as they are (404 for a missing one), and records
 * each POSTed report, printing it and answering 200.
 * Run: java stubs/backend/Backend.java PORT DATA_FOLDER
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Backend {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path data = Paths.get(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                if ("POST".equals(exchange.getRequestMethod())) {
                    String report = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    System.out.println("report " + exchange.getRequestURI().getPath() + ": " + report);
                    answer(exchange, 200, new byte[0]);
                    return;
                }
                Path file = data.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
                if (file.startsWith(data) && Files.isRegularFile(file)) {
                    answer(exchange, 200, Files.readAllBytes(file));
                } else {
                    answer(exchange, 404, new byte[0]);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/ serving " + data);
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
