// Stand-in for the provider's API server and the VPN server endpoint (neither can be had here).
// Accounts and nodes come from stubs/server/data.json; every reply is JSON {errcode, msg, data}.
// The VPN endpoint accepts and holds TCP connections on 127.0.0.1 at the port of assets/client.ovpn.
// Run alone: mvn -B test-compile exec:java -Dexec.mainClass=apiserver.ApiServer -Dexec.classpathScope=test
// (ports from the arguments API_PORT VPN_PORT or the properties api.port / vpn.port).
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.blinkt.openvpn.GlobalData;

import org.xxtea.XXTEA;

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
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Login compares the username and password parameters with each entry of the data file's accounts
 * array; on a match it stores a new random UUID token for that username and replies with username,
 * token, expiretime and keyword, otherwise errcode 1. The node-list, logout and heartbeat handlers
 * all go through withToken, which answers errcode 2 unless the token is in the tokens map. Logout
 * removes the token from both maps, and heartbeat stamps the current time. Nodes are deep copies
 * whose non-empty host and host2 fields are XXTEA-encrypted to Base64 with GlobalData.XXTEA_KEY,
 * the form GlobalData.DecryptXXTEA reverses. Query-string and form-body parameters are merged with
 * the body last, so a body value replaces a query value of the same name.
 */
public class ApiServer {
    public static final int API_PORT = 18080;
    public static final int VPN_PORT = 11940;

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Last heartbeat time of each live token. */
    public final Map<String, Long> heartbeats = new ConcurrentHashMap<>();
    /** Method and target of the last login request. */
    public volatile String lastLogin;

    public ApiServer(int apiPort, int vpnPort, String dataFile) throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), JsonObject.class);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), apiPort), 0);
        http.createContext("/v1/clientLogin", ex -> {
            lastLogin = ex.getRequestMethod() + " " + ex.getRequestURI();
            reply(ex, login(query(ex)));
        });
        http.createContext("/v1/getNodeList", ex -> reply(ex, withToken(query(ex), token -> nodes())));
        http.createContext("/v1/clientLogout", ex -> reply(ex, withToken(query(ex), token -> {
            tokens.remove(token);
            heartbeats.remove(token);
            return null;
        })));
        http.createContext("/v1/heartbeat", ex -> reply(ex, withToken(query(ex), token -> {
            heartbeats.put(token, System.currentTimeMillis());
            return null;
        })));
        http.start();
        ServerSocket vpn = new ServerSocket(vpnPort, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> holdConnections(vpn), "vpn-endpoint");
        acceptor.setDaemon(true);
        acceptor.start();
        System.out.println("API server on http://127.0.0.1:" + apiPort + ", VPN endpoint on 127.0.0.1:" + vpnPort);
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("api.port", API_PORT),
                args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("vpn.port", VPN_PORT),
                System.getProperty("stub.data", "stubs/server/data.json"));
    }

    private JsonObject login(Map<String, String> q) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (account.get("username").getAsString().equals(q.get("username"))
                    && account.get("password").getAsString().equals(q.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, q.get("username"));
                JsonObject user = new JsonObject();
                user.addProperty("username", q.get("username"));
                user.addProperty("token", token);
                user.add("expiretime", account.get("expiretime"));
                user.add("keyword", account.get("keyword"));
                return result(0, "登录成功", user);
            }
        }
        return result(1, "账号或密码错误", null);
    }

    private JsonArray nodes() {
        JsonArray nodes = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("nodes")) {
            JsonObject node = e.getAsJsonObject().deepCopy();
            for (String field : new String[]{"host", "host2"}) {
                String host = node.get(field).getAsString();
                if (!host.isEmpty()) node.addProperty(field, XXTEA.encryptToBase64String(host, GlobalData.XXTEA_KEY));
            }
            nodes.add(node);
        }
        return nodes;
    }

    private interface TokenAction {
        JsonElement run(String token);
    }

    private JsonObject withToken(Map<String, String> q, TokenAction action) {
        String token = q.get("token");
        if (token == null || !tokens.containsKey(token)) return result(2, "登录已失效，请重新登录", null);
        return result(0, "ok", action.run(token));
    }

    private static JsonObject result(int errcode, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", errcode);
        reply.addProperty("msg", msg);
        reply.add("data", data);
        return reply;
    }

    /** The parameters of the query string and of a form body. */
    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) raw = form;
        else if (!form.isEmpty()) raw += "&" + form;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private void reply(HttpExchange ex, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Accepts tunnel connections and holds each open until its client closes it. */
    private static void holdConnections(ServerSocket server) {
        while (true) {
            try {
                Socket client = server.accept();
                Thread holder = new Thread(() -> {
                    try (Socket s = client; InputStream in = s.getInputStream()) {
                        while (in.read() != -1) {
                        }
                    } catch (IOException ignored) {
                    }
                });
                holder.setDaemon(true);
                holder.start();
            } catch (IOException e) {
                return;
            }
        }
    }
}
