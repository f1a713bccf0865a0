// Stand-in for the game's score server: keeps each player's latest name and best scores in memory
// and answers the rankings; it also stands in for the update server, serving the files in
// stubs/server/download. Both answer over HTTPS through its CONNECT tunnel (see tunnel). Run alone from the
// project's root after a build (which makes the tunnel's key): `java stubs/server/ScoreServer.java <port>`;
// the tunnel then listens on port + 1.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ScoreServer {
    private static class Player {
        String name;
        int[] best = new int[2]; // total, miniter
    }

    // Handlers run one at a time on the server's dispatcher thread.
    private final Map<String, Player> players = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        start(port);
        tunnel(port + 1, port);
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

    /**
     * Listens on 127.0.0.1:port as the HTTPS proxy: answers each CONNECT, then speaks TLS as
     * scores.example and updates.example with the key in target/stand-in.p12 (the build makes it)
     * and passes the requests inside to the server on 127.0.0.1:target; close the returned socket
     * when done.
     */
    public static ServerSocket tunnel(int port, int target) throws Exception {
        char[] password = "standin".toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File("target/stand-in.p12"), password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        ServerSocket listener = new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = listener.accept();
                    new Thread(() -> connect(client, tls.getSocketFactory(), target)).start();
                }
            } catch (IOException e) {
                // the listener was closed
            }
        }).start();
        return listener;
    }

    // One CONNECT: reads its head, answers 200, then relays the decrypted requests and replies
    private static void connect(Socket client, SSLSocketFactory tls, int target) {
        try (client; Socket server = new Socket("127.0.0.1", target)) {
            InputStream in = client.getInputStream();
            String head = "";
            while (!head.endsWith("\r\n\r\n")) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                head += (char) c;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket inner = (SSLSocket) tls.createSocket(client, null, client.getPort(), true);
            inner.setUseClientMode(false);
            new Thread(() -> relay(inner, server)).start();
            relay(server, inner);
        } catch (IOException e) {
            // either side closed
        }
    }

    private static void relay(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // either side closed
        }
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
