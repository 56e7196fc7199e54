package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend (not available): an HTTP server on 127.0.0.1, in memory. The api port
 * (6300) serves the signed client's services, the crm port (8095) the token client's V1 service; both
 * share one route table and one Store. It checks the `sign` header of the signed client (400 when wrong)
 * and the `token` header (403 when unknown or logged out, 423 when ended by a later login of the same
 * account, except on the routes open without login),
 * and answers in the app's envelope HttpBean {code, status, msg, success, data}. Every answer is computed
 * from the Store and the request. The app reaches it through ConfigManager's LOCAL mode with the system
 * property iworks.local.host=127.0.0.1.
 */
public class StandInServer {
    public static final int API_PORT = 6300;
    public static final int CRM_PORT = 8095;

    /** A route's answer: what goes into `data`; throw Fail for an answer with success=false. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** An answer with success=false (shown by the app as a message); data may carry a value. */
    public static class Fail extends RuntimeException {
        final Object data;

        public Fail(String msg) {
            this(msg, null);
        }

        public Fail(String msg, Object data) {
            super(msg);
            this.data = data;
        }
    }

    public final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer api;
    private HttpServer crm;

    public StandInServer() {
        store = Store.fromSeed();
        Modules.register(this);
    }

    /** A route that needs a logged-in token. */
    public void route(String path, Route r) {
        routes.put(path, r);
    }

    /** A route open without login (login, registration, codes). */
    public void openRoute(String path, Route r) {
        routes.put(path, r);
        open.add(path);
    }

    public StandInServer start() throws IOException {
        String host = System.getProperty("iworks.local.host", "127.0.0.1");
        api = HttpServer.create(new InetSocketAddress(host, API_PORT), 0);
        api.createContext("/", ex -> serve(ex, true));
        api.start();
        crm = HttpServer.create(new InetSocketAddress(host, CRM_PORT), 0);
        crm.createContext("/", ex -> serve(ex, false));
        crm.start();
        return this;
    }

    public void stop() {
        if (api != null) api.stop(0);
        if (crm != null) crm.stop(0);
    }

    private void serve(HttpExchange ex, boolean signed) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            byte[] raw = readAll(ex.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            if (path.startsWith("oss/")) {
                Oss.serve(this, ex, path.substring(4), raw);
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, "{\"msg\":\"no route " + path + "\"}");
                return;
            }
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = contentType != null && contentType.startsWith("multipart/");
            if (signed && !multipart && !signOk(body, ex.getRequestHeaders().getFirst("sign"))) {
                send(ex, 400, "{\"msg\":\"bad sign\"}");
                return;
            }
            String token = ex.getRequestHeaders().getFirst("token");
            Integer userId = store.userOfToken(token);
            if (userId == null && !open.contains(path)) {
                send(ex, store.replaced.contains(token) ? 423 : 403, "{\"msg\":\"token\"}");
                return;
            }
            Call call = new Call(path, body, multipart ? Multipart.parse(contentType, raw) : null, token, userId, ex.getRequestURI().getQuery());
            JsonObject bean = new JsonObject();
            try {
                Object data;
                synchronized (store) {
                    data = route.handle(call);
                }
                bean.addProperty("code", "200");
                bean.addProperty("status", 200);
                bean.addProperty("msg", "");
                bean.addProperty("success", true);
                bean.add("data", gson.toJsonTree(data));
            } catch (Fail f) {
                bean.addProperty("code", "500");
                bean.addProperty("status", 500);
                bean.addProperty("msg", f.getMessage());
                bean.addProperty("success", false);
                bean.add("data", gson.toJsonTree(f.data));
            }
            send(ex, 200, gson.toJson(bean));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{\"msg\":\"" + e + "\"}");
        }
    }

    /** The signed client's rule: uppercase MD5 of the body's top-level keys, sorted, as k=v joined by &. */
    static boolean signOk(String body, String sign) throws Exception {
        if (sign == null) return false;
        TreeMap<String, String> map = new TreeMap<>();
        org.json.JSONObject json = new org.json.JSONObject(body.isEmpty() ? "{}" : body);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            map.put(k, json.getString(k));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.toString()).equalsIgnoreCase(sign);
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** What a route gets: the path, the JSON body (or multipart parts), and who calls. */
    public static class Call {
        public final String path;
        public final JsonObject body;
        public final Map<String, Multipart.Part> parts;
        public final String token;
        public final Integer userId;
        public final String query;

        Call(String path, String body, Map<String, Multipart.Part> parts, String token, Integer userId, String query) {
            this.path = path;
            JsonElement e = body.isEmpty() || parts != null ? null : JsonParser.parseString(body);
            this.body = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            this.parts = parts;
            this.token = token;
            this.userId = userId;
            this.query = query;
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        public Integer integer(String key) {
            String s = str(key);
            return s == null || s.isEmpty() ? null : (int) Double.parseDouble(s);
        }

        public String need(String key) {
            String s = str(key);
            if (s == null || s.isEmpty()) throw new Fail("缺少参数 " + key);
            return s;
        }
    }
}
