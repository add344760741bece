package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for WeChat's sign-in service: answers sns/oauth2/access_token, which turns the code of
 * WeChat's sign-in answer into the user's openid. Each code gives one openid, the same code always
 * the same; a request without a code gets an errcode.
 */
public class WeChatAuthServer {
    private final HttpServer server;

    public WeChatAuthServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sns/oauth2/access_token", this::accessToken);
    }

    public WeChatAuthServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the app's wx_host setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void accessToken(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> fields = AdConfigServer.parseForm(query == null ? "" : query);
        String code = fields.get("code");
        JsonObject answer = new JsonObject();
        if (code == null || code.isEmpty()) {
            answer.addProperty("errcode", 40029);
            answer.addProperty("errmsg", "invalid code");
        } else {
            answer.addProperty("openid", "o" + UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", ""));
        }
        AdConfigServer.sendJson(exchange, answer.toString());
    }
}
