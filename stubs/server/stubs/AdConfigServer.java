package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the ad config server: answers app/adconfig and app/phonelist from the JSON config
 * file beside it (adconfig.json, read on every request) and keeps the last app state reported.
 * Run alone: java -cp <gson> stubs/server/stubs/AdConfigServer.java [port] [config].
 */
public class AdConfigServer {
    public static final Path DEFAULT_CONFIG = Path.of("stubs/server/stubs/adconfig.json");

    private final HttpServer server;
    private final Path config;
    /** The form fields of the last app/adconfig request: name, channel and version of the app. */
    public volatile Map<String, String> lastState;

    public AdConfigServer(int port, Path config) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/adconfig", exchange -> answer(exchange, "adconfig"));
        server.createContext("/app/phonelist", exchange -> answer(exchange, "phonelist"));
    }

    public AdConfigServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the app's ad_host setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void answer(HttpExchange exchange, String part) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (part.equals("adconfig")) lastState = parseForm(form);
        JsonObject all = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        sendJson(exchange, all.get(part).toString());
    }

    /** Answers the request with the JSON text; the stand-in servers all answer this way. */
    public static void sendJson(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path config = args.length > 1 ? Path.of(args[1]) : DEFAULT_CONFIG;
        System.out.println("ad config server at " + new AdConfigServer(port, config).start().url());
    }
}
