// Stand-in for the game's score server: keeps each player's latest name and best scores in memory
// and answers the rankings; it also stands in for the update server, serving the files in
// stubs/server/download. Run alone from the project's root: `java stubs/server/ScoreServer.java <port>`.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    private static class Player {
        String name;
        int[] best = new int[2]; // total, miniter
    }

    // Handlers run one at a time on the server's dispatcher thread.
    private final Map<String, Player> players = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /** Listens on 127.0.0.1:port; stop the returned server when done. */
    public static HttpServer start(int port) throws IOException {
        ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/score.php", scores::score);
        server.createContext("/rank.php", scores::rank);
        server.createContext("/download/", ScoreServer::download);
        server.start();
        return server;
    }

    // GET /score.php?mid&name&ver&total&miniter&locale
    private void score(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Player player = players.computeIfAbsent(query.get("mid"), mid -> new Player());
        player.name = query.get("name");
        player.best[0] = Math.max(player.best[0], Integer.parseInt(query.get("total")));
        player.best[1] = Math.max(player.best[1], Integer.parseInt(query.get("miniter")));
        reply(exchange, "ok");
    }

    // GET /rank.php: {"total":[{"name":…,"score":…},…],"miniter":[…]}, highest first
    private void rank(HttpExchange exchange) throws IOException {
        reply(exchange, "{\"total\":" + ranking(0) + ",\"miniter\":" + ranking(1) + "}");
    }

    private String ranking(int column) {
        List<Player> sorted = new ArrayList<>(players.values());
        sorted.sort((a, b) -> b.best[column] - a.best[column]);
        List<String> entries = new ArrayList<>();
        for (Player player : sorted) {
            String name = player.name.replace("\\", "\\\\").replace("\"", "\\\"");
            entries.add("{\"name\":\"" + name + "\",\"score\":" + player.best[column] + "}");
        }
        return "[" + String.join(",", entries) + "]";
    }

    // GET /download/<name>: the file of that name from stubs/server/download, 404 for an unknown name
    private static void download(HttpExchange exchange) throws IOException {
        Path file = Path.of("stubs/server/download", exchange.getRequestURI().getPath().substring("/download/".length()));
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        reply(exchange, Files.readString(file));
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
