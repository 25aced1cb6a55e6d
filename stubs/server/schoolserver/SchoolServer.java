// Stand-in for the school server (not the real one): a small working replacement on the JDK's
// com.sun.net.httpserver, listening on 127.0.0.1, answering from records seeded from seed.json.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Records live in named collections (lists of JSON objects). A request under /api/ goes to the
 * handler registered for its method and path, else to the generic list/add/update/delete of the
 * collection named by its first path segment. Paths registered with a leading "/" are at the
 * host root (e.g. "/Token").
 */
public class SchoolServer {

    public interface Handler {
        Reply handle(Req r) throws Exception;
    }

    /** Paths under /api/ that are called without the Authorization header. */
    private static final String[] NO_AUTH = {"fileblob/", "StaticSite/", "UserRegistration",
            "StudentAppPdfReceipt", "StudentDemandGenerate"};

    private final Map<String, List<JsonObject>> collections = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final AtomicLong counter = new AtomicLong();
    private HttpServer http;
    private ExecutorService executor;
    final File seedDir;

    private SchoolServer(File seed) throws IOException {
        seedDir = seed.getAbsoluteFile().getParentFile();
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        long max = 0;
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            for (JsonElement rec : e.getValue().getAsJsonArray()) {
                records(e.getKey()).add(rec.getAsJsonObject());
                JsonElement id = rec.getAsJsonObject().get("id");
                if (id != null && id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber()) {
                    max = Math.max(max, id.getAsLong());
                }
            }
        }
        counter.set(max);
    }

    /** Starts a server with a fresh copy of the seed data; port 0 picks a free port. */
    public static SchoolServer start(int port) {
        try {
            SchoolServer s = new SchoolServer(new File(System.getProperty("schoolserver.seed", "stubs/server/seed.json")));
            // Each module area registers its endpoints here, one line per area.
            SessionRoutes.register(s);
            TeacherToolsRoutes.register(s);
            PublicRoutes.register(s);
            FeeLeaveAssignmentRoutes.register(s);
            MessageRoutes.register(s);
            TeacherAttendanceRoutes.register(s);
            FileRoutes.register(s);
            TeacherPostRoutes.register(s);
            StudentScreenRoutes.register(s);
            StudentServicesRoutes.register(s);
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.executor = Executors.newCachedThreadPool();
            s.http.setExecutor(s.executor);
            s.http.createContext("/", s::exchange);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("school server failed to start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The live records of a collection, created empty when missing. */
    public synchronized List<JsonObject> records(String collection) {
        List<JsonObject> list = collections.get(collection);
        if (list == null) {
            list = new ArrayList<>();
            collections.put(collection, list);
        }
        return list;
    }

    /**
     * Registers a handler for a method and a path after /api/ (a leading "/" means the host root; a trailing "/" matches
     * everything under it); returns the handler it replaces, or, where there was none, the generic handling of an /api/
     * collection.
     */
    public Handler route(String method, String path, Handler h) {
        Handler old = routes.put(method + " " + path, h);
        return old != null ? old : this::generic;
    }

    public long nextId() {
        return counter.incrementAndGet();
    }

    /** The first record of the collection whose field equals the value, compared as text; null if none. */
    public JsonObject find(String collection, String field, String value) {
        for (JsonObject rec : records(collection)) {
            if (value != null && value.equals(text(field(rec, field)))) {
                return rec;
            }
        }
        return null;
    }

    /** Stores a posted record with a new id and the poster's userId, as the generic POST does. */
    public JsonObject insert(String collection, JsonObject rec, JsonObject poster) {
        rec.addProperty("id", nextId());
        if (poster != null) {
            rec.add("postedBy", poster.get("userId"));
        }
        records(collection).add(rec);
        return rec;
    }

    static String text(JsonElement e) {
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The record's field whose name equals the key ignoring case. */
    static JsonElement field(JsonObject rec, String key) {
        for (Map.Entry<String, JsonElement> e : rec.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) {
                return e.getValue();
            }
        }
        return null;
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex);
            synchronized (this) {
                reply = dispatch(r);
            }
        } catch (Exception e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        if (Boolean.getBoolean("schoolserver.log")) {
            System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        }
        ex.getResponseHeaders().putAll(reply.headers);
        if (reply.contentType != null) {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Req r) throws Exception {
        boolean api = r.path.startsWith("/api/");
        String path = api ? r.path.substring(5) : r.path;
        String best = null;
        for (String key : routes.keySet()) {
            String p = key.startsWith(r.method + " ") ? key.substring(r.method.length() + 1) : null;
            if (p != null && (p.equals(path) || p.endsWith("/") && path.startsWith(p))
                    && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        r.path = path;
        r.tail = best == null ? "" : path.substring(best.length());
        if (api) {
            String auth = r.header("Authorization");
            r.user = auth == null ? null : find("tokens", "token", auth.replaceFirst("^Bearer", "").trim());
            if (r.user != null) {
                r.user = find("users", "userId", text(r.user.get("userId")));
            }
            boolean open = path.startsWith("MapleBearReportCard") && auth == null;
            for (String p : NO_AUTH) {
                open |= path.startsWith(p);
            }
            if (r.user == null && !open) {
                return Reply.refuse(401, "Authorization has been denied for this request.");
            }
        }
        if (best != null) {
            return routes.get(r.method + " " + best).handle(r);
        }
        return api ? generic(r) : Reply.refuse(404, "No such page.");
    }

    /** List, add, update or delete records of the collection named by the first path segment. */
    private Reply generic(Req r) {
        int slash = r.path.indexOf('/');
        List<JsonObject> list = records(slash < 0 ? r.path : r.path.substring(0, slash));
        String id = slash < 0 ? "" : r.path.substring(slash + 1);
        if (r.method.equals("GET")) {
            JsonArray out = new JsonArray();
            for (JsonObject rec : list) {
                boolean match = true;
                for (Map.Entry<String, String> q : r.query.entrySet()) {
                    JsonElement v = field(rec, q.getKey());
                    match &= v == null || q.getValue().equals(text(v));
                }
                if (match) {
                    out.add(rec);
                }
            }
            return Reply.json(out);
        }
        if (r.method.equals("POST")) {
            return Reply.json(insert(slash < 0 ? r.path : r.path.substring(0, slash), r.json(), r.user));
        }
        JsonObject body = r.method.equals("PUT") ? r.json() : new JsonObject();
        for (Iterator<JsonObject> it = list.iterator(); it.hasNext(); ) {
            JsonObject rec = it.next();
            boolean match = !id.isEmpty() && id.equals(text(rec.get("id")));
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                String k = e.getKey();
                match |= (k.equals("id") || k.endsWith("Id") || k.endsWith("ID")) && rec.has(k)
                        && text(e.getValue()).equals(text(rec.get(k)));
            }
            if (!match) {
                continue;
            }
            if (r.method.equals("DELETE")) {
                it.remove();
                return Reply.status(204);
            }
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                rec.add(e.getKey(), e.getValue());
            }
            return Reply.json(rec);
        }
        return Reply.refuse(404, "No such record.");
    }

    /** One request: method, path (after api/ once dispatched), tail after a prefix route, query, headers, body, user. */
    public static class Req {
        public final String method;
        public String path;
        public String tail = "";
        public final Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final Headers headers;
        public final byte[] body;
        public JsonObject user;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            // A '+' in the query is kept as sent; only %XX escapes are decoded.
            query.putAll(decode(ex.getRequestURI().getRawQuery(), true));
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            body = buf.toByteArray();
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON; an empty body is JSON null. */
        public JsonElement jsonElement() {
            return body.length == 0 ? JsonNull.INSTANCE : JsonParser.parseString(text());
        }

        /** The body as a JSON object; an empty body gives an empty object. */
        public JsonObject json() {
            JsonElement e = jsonElement();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** Fields of an application/x-www-form-urlencoded body. */
        public Map<String, String> form() {
            return decode(text(), false);
        }

        private static Map<String, String> decode(String s, boolean keepPlus) {
            Map<String, String> out = new LinkedHashMap<>();
            if (s == null || s.isEmpty()) {
                return out;
            }
            try {
                for (String pair : s.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                    out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(keepPlus ? v.replace("+", "%2B") : v, "UTF-8"));
                }
            } catch (IOException | IllegalArgumentException e) {
                throw new IllegalArgumentException("bad encoding: " + s, e);
            }
            return out;
        }
    }

    /** A reply: status, content type, extra headers and body bytes. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, List<String>> headers = new HashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(JsonElement e) {
            return json(200, e);
        }

        public static Reply json(int status, JsonElement e) {
            return new Reply(status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String body) {
            return new Reply(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        /** A reply with no body. */
        public static Reply status(int status) {
            return new Reply(status, null, new byte[0]);
        }

        /** A refusal: the status with a JSON body {"message": the reason}. */
        public static Reply refuse(int status, String message) {
            JsonObject out = new JsonObject();
            out.addProperty("message", message);
            return json(status, out);
        }

        public static Reply file(byte[] data, String contentType, String filename) {
            Reply r = new Reply(200, contentType, data);
            List<String> v = new ArrayList<>();
            v.add("attachment; filename=\"" + filename + "\"");
            r.headers.put("Content-Disposition", v);
            return r;
        }
    }
}
