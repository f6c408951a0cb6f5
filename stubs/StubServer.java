// Stand-in server: it stands in for the outside servers the app talks to, none of which can be had here.
// - the channel list's host: serves channels.json (and every other file under its folder);
// - the stream origin: serves the HLS, live.php, MPEG-TS and DASH files under hls/, dash/ and live.php;
// - the stream proxy: /proxy/<full URL> (or any /proxy.../<full URL>) fetches that URL and returns its body,
//   so segment URLs relative to a proxied playlist go through the proxy too;
// - the update file's host: serves update/.
// JDK only. Run: java stubs/StubServer.java [port [folder]] (default 8080 and stubs), from the project's root.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class StubServer {
    private final Path root;

    public StubServer(int port, Path root) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            int target = path.indexOf("/http", 1);
            if (path.startsWith("/proxy") && target > 0) {
                relay(exchange, path.substring(target + 1) + (query == null ? "" : "?" + query));
                return;
            }
            Path file = root.resolve(path.substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", ("Not found: " + path).getBytes());
                return;
            }
            send(exchange, 200, type(file.toString()), Files.readAllBytes(file));
        } finally {
            exchange.close();
        }
    }

    private void relay(HttpExchange exchange, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] bytes = body == null ? new byte[0] : body.readAllBytes();
            String type = connection.getContentType();
            send(exchange, code, type == null ? "application/octet-stream" : type, bytes);
        } catch (IOException e) {
            send(exchange, 502, "text/plain", ("Proxy failed: " + e.getMessage()).getBytes());
        } finally {
            connection.disconnect();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String type(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".m3u8") || name.endsWith(".php")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".ts")) return "video/mp2t";
        if (name.endsWith(".mpd")) return "application/dash+xml";
        if (name.endsWith(".m4s")) return "video/mp4";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new StubServer(port, Paths.get(args.length > 1 ? args[1] : "stubs"));
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
    }
}
