package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the user server (a sign-in service): keeps accounts in memory, by phone number
 * (with the md5 password the app sends) or by QQ/WeChat openId, and answers register,
 * resetPassword, login, logout (cancels the account), thirdCheck, thirdRegister and thirdLogin
 * under user/ with {ret, msg, data}: ret 200 on success, 700 for an account registered twice, 400
 * for other refusals. It makes no account VIP; only tests may, through setVip.
 */
public class UserServer {
    private final HttpServer server;
    /** Accounts by "mobile:" + number or type + ":" + openId. */
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private int nextId = 10001;

    private static class Account {
        final String id;
        String password;
        int vip;
        String vipexpiretime = "";

        Account(String id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    private interface Handler {
        JsonObject answer(Map<String, String> form);
    }

    public UserServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("register", f -> register("mobile:" + f.get("mobile"), f.get("password")));
        route("resetPassword", f -> {
            Account account = accounts.get("mobile:" + f.get("mobile"));
            if (account == null) return answer(400, "该帐号未注册", null);
            account.password = f.get("password");
            return answer(200, "密码已重置", null);
        });
        route("login", f -> {
            Account account = accounts.get("mobile:" + f.get("mobile"));
            if (account == null) return answer(400, "该帐号未注册", null);
            if (!account.password.equals(f.get("password"))) return answer(400, "密码错误", null);
            return loggedIn(account);
        });
        route("logout", f -> accounts.values().removeIf(a -> a.id.equals(f.get("id")))
                ? answer(200, "注销成功", null) : answer(400, "账号不存在", null));
        route("thirdCheck", f -> answer(200, "", new JsonPrimitive(
                accounts.containsKey(f.get("type") + ":" + f.get("openId")) ? "1" : "0")));
        route("thirdRegister", f -> register(f.get("type") + ":" + f.get("openId"), ""));
        route("thirdLogin", f -> {
            Account account = accounts.get(f.get("type") + ":" + f.get("openId"));
            return account == null ? answer(400, "该帐号未注册", null) : loggedIn(account);
        });
    }

    public UserServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the app's user_host setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The id of the account of a phone number ("mobile:" + number) or openId ("1:" + openId), or null. */
    public String idOf(String key) {
        Account account = accounts.get(key);
        return account == null ? null : account.id;
    }

    /** For tests only: makes the account with this id VIP. */
    public void setVip(String id, int level, String expiry) {
        for (Account account : accounts.values()) {
            if (account.id.equals(id)) {
                account.vip = level;
                account.vipexpiretime = expiry;
            }
        }
    }

    private synchronized JsonObject register(String key, String password) {
        if (accounts.containsKey(key)) return answer(700, "该帐号已经注册", null);
        accounts.put(key, new Account(String.valueOf(nextId++), password));
        return answer(200, "注册成功", null);
    }

    private static JsonObject loggedIn(Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("id", account.id);
        data.addProperty("vip", account.vip);
        data.addProperty("vipexpiretime", account.vipexpiretime);
        return answer(200, "登录成功", data);
    }

    private static JsonObject answer(int ret, String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", ret);
        answer.addProperty("msg", msg);
        if (data != null) answer.add("data", data);
        return answer;
    }

    private void route(String name, Handler handler) {
        server.createContext("/user/" + name, exchange -> reply(exchange, handler));
    }

    private static void reply(HttpExchange exchange, Handler handler) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        AdConfigServer.sendJson(exchange, handler.answer(AdConfigServer.parseForm(form)).toString());
    }
}
