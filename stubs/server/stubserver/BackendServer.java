// Replacement for the app's backend (paths /system/*, /tool/* on BASE, pages on BASE_REPORT), which can't be had here:
// plain JDK HTTP on 127.0.0.1, seeded from seed.json, keeping what the app sends and answering from it.
// Envelope {code, msg, data}; code 200 = success, 401 = token invalid (the app then logs out).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {
    public interface Handler { Object handle(Req r) throws Exception; }

    /** A refusal that the app shows: answered as {code, msg}. */
    public static class ApiException extends RuntimeException {
        final int code;
        final Object data;
        public ApiException(int code, String msg) { this(code, msg, null); }
        /** An answer with its own code and data (the eval SDK's open api answers code 1 or -2 with data). */
        public ApiException(int code, String msg, Object data) { super(msg); this.code = code; this.data = data; }
    }

    /** An answer in another service's own form (a cloud store's): its HTTP status, content type and body. */
    public static class Raw {
        final int status;
        final String type;
        final byte[] body;
        public Raw(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** One request: its form (or query) parameters, the uploaded files and the signed-in user. */
    public static class Req {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        public JSONObject user;
        public String body = "";
        /** The request's body as sent, and its headers (names in lower case). */
        public byte[] raw = new byte[0];
        public final Map<String, String> headers = new HashMap<>();
        /** For a route registered with a trailing "/": the rest of the path (e.g. an order number). */
        public String tail = "";

        public String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public String need(String key, String msg) {
            String v = param(key);
            if (v.isEmpty()) throw new ApiException(500, msg);
            return v;
        }
    }

    public final JSONObject db;
    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> open = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();

    private BackendServer(JSONObject seed, int port) throws IOException {
        db = seed;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        UserApi.register(this);
        MessageApi.register(this);
        StatisticsApi.register(this);
        PubApi.register(this);
        FaceSignApi.register(this);
        RemoteSignApi.register(this);
        EvalApi.register(this);
        FinanceApi.register(this);
        CreditApi.register(this);
        SignListApi.register(this);
        HomeApi.register(this);
        IncomeApi.register(this); // after HomeApi: its /system/order/addCustomerInfo (a customer edit) is served here too
    }

    /** Starts on the given port (0: a free one) with the data of the *.json files in stubs/server (each module ships its own tables). */
    public static BackendServer start(int port) throws Exception {
        JSONObject seed = new JSONObject();
        File[] files = new File(System.getProperty("stub.seed", "stubs/server")).listFiles((d, n) -> n.endsWith(".json"));
        for (File f : files) {
            JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (java.util.Iterator<String> it = part.keys(); it.hasNext(); ) {
                String k = it.next();
                seed.put(k, part.get(k));
            }
        }
        BackendServer s = new BackendServer(seed, port);
        s.http.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        for (AutoCloseable c : companions) try { c.close(); } catch (Exception ignored) { }
    }

    /** Servers an area runs beside the HTTP one (e.g. a websocket push), stopped with it. */
    public final java.util.List<AutoCloseable> companions = new java.util.ArrayList<>();
    /** The face-sign push websocket's address (ws://127.0.0.1:port), for the setting stub.push. */
    public String pushUrl;

    /** Registers a path; unless isOpen, it needs a valid Authorization token. */
    public void route(String path, boolean isOpen, Handler h) {
        routes.put(path, h);
        open.put(path, isOpen);
    }

    /** The user a token was issued to, or null (pages on BASE_REPORT get the token in their query). */
    public JSONObject userOf(String token) { return tokens.get(token); }

    public String issueToken(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    public JSONArray table(String name) throws Exception {
        JSONArray t = db.optJSONArray(name);
        if (t == null) db.put(name, t = new JSONArray());
        return t;
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String msg = "success";
        Object data = null;
        String path = ex.getRequestURI().getPath();
        try {
            Req r = new Req();
            parse(ex.getRequestURI().getRawQuery(), r);
            byte[] body = readAll(ex.getRequestBody());
            r.raw = body;
            for (Map.Entry<String, java.util.List<String>> e : ex.getRequestHeaders().entrySet()) r.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) multipart(body, type.substring(type.indexOf("boundary=") + 9), r);
            else if (type.startsWith("application/json")) r.body = new String(body, StandardCharsets.UTF_8);
            else if (!type.startsWith("image/") && !type.startsWith("application/octet-stream")) parse(new String(body, StandardCharsets.UTF_8), r);
            String route = routes.containsKey(path) ? path : prefixRoute(path);
            Handler h = routes.get(route);
            if (h == null) throw new ApiException(404, "no such path: " + path);
            r.tail = path.substring(route.length());
            r.user = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", ""));
            if (r.user == null && !open.get(route)) throw new ApiException(401, "token失效，请重新登录");
            synchronized (this) { data = h.handle(r); }
        } catch (ApiException e) {
            code = e.code;
            msg = e.getMessage();
            data = e.data;
        } catch (Exception e) {
            code = 500;
            msg = String.valueOf(e);
        }
        if (data instanceof Raw) { // a cloud store's answer, in its own form
            ex.getResponseHeaders().set("Content-Type", ((Raw) data).type);
            ex.sendResponseHeaders(((Raw) data).status, ((Raw) data).body.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(((Raw) data).body); }
            return;
        }
        if (data instanceof byte[]) { // a stored file, served as it is
            ex.sendResponseHeaders(200, ((byte[]) data).length);
            try (OutputStream o = ex.getResponseBody()) { o.write((byte[]) data); }
            return;
        }
        if (System.getenv("STUB_LOG") != null) System.out.println("stub " + path + " -> " + code + " " + msg);
        StringBuilder out = new StringBuilder("{\"code\":").append(code).append(",\"msg\":").append(JSONObject.quote(msg));
        if (data != null) out.append(",\"data\":").append(data instanceof String ? JSONObject.quote((String) data) : data);
        byte[] b = out.append('}').toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** The longest registered route ending with "/" that the path starts with (path parameters follow it). */
    private String prefixRoute(String path) {
        String best = path;
        for (String k : routes.keySet())
            if (k.endsWith("/") && path.startsWith(k) && (best == path || k.length() > best.length())) best = k;
        return best;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    private static void parse(String query, Req r) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) r.params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = between(headers, "name=\"");
            String file = between(headers, "filename=\"");
            if (name == null) continue;
            if (file == null) r.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            else {
                r.files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                r.fileNames.put(name, new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String start) {
        int i = s.indexOf(start);
        return i < 0 ? null : s.substring(i + start.length(), s.indexOf('"', i + start.length()));
    }

    /** Runs the server alone: BackendServer [port]. */
    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend replacement on " + s.url() + ", push on " + s.pushUrl);
    }
}
