/*
 * Stand-in for the app's API server, used by the tests and the start command (not the real
 * server). A plain JDK HttpServer on 127.0.0.1 that the JVM reaches as its HTTP proxy, so the app
 * keeps its hosts (http://dev.story-server.example/app/android/v2.2/index/index.html ...). It
 * answers app/android/vX.Y/<path>.html in the app's envelope from data/catalogue.json and from
 * state held in memory, and serves the media the catalogue names. Sign-in accepts the code it
 * issued; payment never completes unless a test sets {@link #paid}.
 */
package com.zallemex.story.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    /** Payments stay unpaid; only code among the tests may set this to true. */
    public static volatile boolean paid;

    /** One endpoint: returns the envelope's result (JSONObject, or null for {}), or a Raw reply. */
    public interface Api {
        Object handle(Req q) throws Exception;
    }

    /** A non-100 reply: {"code":code,"message":message,"result":result}. */
    public static final class Fail extends RuntimeException {
        final int code;
        final JSONObject result;

        public Fail(int code, String message) {
            this(code, message, null);
        }

        public Fail(int code, String message, JSONObject result) {
            super(message);
            this.code = code;
            this.result = result;
        }
    }

    /** A reply that is not an API envelope (media, text). */
    public static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** An uploaded file part. */
    public static final class Part {
        public final String fileName;
        public final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    private static final Pattern API = Pattern.compile("^/(?:app/android|user/box/[^/]+)/v[0-9.]+/(.+)\\.html$");

    /**
     * The table of endpoints: the path after the version without ".html" (e.g. "index/index" for
     * app/android/v2.2/index/index.html, "feedback-send" for user/box/<key>/v1.0/feedback-send.html).
     */
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, Object> state = new ConcurrentHashMap<>();
    public final Catalogue cat;
    private final HttpServer http;

    private StubServer(Catalogue cat) throws IOException {
        this.cat = cat;
        ConfigApi.register(routes);
        HomeApi.register(routes);
        SpecialApi.register(routes);
        MediaApi.register(routes);
        AccountApi.register(routes);
        CommunityApi.register(routes);
        MessageApi.register(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts a server on a free port, with the catalogue from stubs/server/data (or -Dstub.data). */
    public static StubServer start() {
        try {
            return new StubServer(new Catalogue(Paths.get(System.getProperty("stub.data", "stubs/server/data"))));
        } catch (Exception e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy (okhttp, Glide, HttpURLConnection) at this server. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        return this;
    }

    public void stop() {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        http.stop(0);
    }

    /** The code the stand-in sent to this phone by "SMS" (null if none was requested). */
    public String smsCode(String phone) {
        return this.<Map<String, String>>state("sms", HashMap::new).get(phone);
    }

    /** What the server recorded under a name ("trace", "count", "pushInfo", "feedback" ...). */
    public List<JSONObject> log(String name) {
        return state("log." + name, () -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** State held in memory, created on first use; areas keep their own under their own keys. */
    @SuppressWarnings("unchecked")
    public <T> T state(String key, Supplier<T> init) {
        return (T) state.computeIfAbsent(key, k -> init.get());
    }

    private void serve(HttpExchange ex) throws IOException {
        Raw reply;
        try {
            reply = answer(ex);
        } catch (Exception e) {
            reply = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Date", httpDate());
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(reply.body);
        }
    }

    private Raw answer(HttpExchange ex) throws Exception {
        Req q = new Req(this, ex);
        Matcher m = API.matcher(q.path);
        if (!m.matches()) return media(q);
        Api api = routes.get(m.group(1));
        JSONObject env = new JSONObject();
        if (api == null) {
            env.put("code", 404).put("message", "unknown api " + m.group(1)).put("result", new JSONObject());
        } else {
            try {
                Object result = api.handle(q);
                if (result instanceof Raw) return (Raw) result;
                env.put("code", 100).put("message", "").put("result", result == null ? new JSONObject() : result);
            } catch (Fail f) {
                env.put("code", f.code).put("message", f.getMessage())
                        .put("result", f.result == null ? new JSONObject() : f.result);
            }
        }
        return new Raw(200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Requests outside the API: the clock, the play trace (/trace/<product>/v<version>/<channel>/<device>),
     * error reports (/trace/<device>/1.0/<session>/<key>, answered "ok"; with ".config" the report
     * policy from the catalogue), and media files.
     */
    private Raw media(Req q) throws Exception {
        if (q.path.endsWith("/now.php")) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return new Raw(200, "text/plain; charset=utf-8", f.format(new Date()).getBytes(StandardCharsets.UTF_8));
        }
        if (q.path.startsWith("/trace/")) {
            boolean report = q.path.matches("/trace/[^/]+/1\\.0/[^/]+/[^/]*");
            if (report && q.path.endsWith(".config")) {
                return new Raw(200, "application/json", cat.root.getJSONObject("tracePolicy").toString().getBytes(StandardCharsets.UTF_8));
            }
            byte[] data = "gzip".equalsIgnoreCase(q.header("Content-Encoding"))
                    ? readAll(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(q.body))) : q.body;
            String body = new String(data, StandardCharsets.UTF_8);
            JSONObject rec = new JSONObject().put("path", q.path);
            try {
                rec.put("body", new JSONObject(body));
            } catch (JSONException e) {
                rec.put("body", body);
            }
            log(report ? "report" : "trace").add(rec);
            return new Raw(200, report ? "text/plain" : "application/json", (report ? "ok" : "{\"code\":100}").getBytes(StandardCharsets.UTF_8));
        }
        Raw r = cat.media(this, q.path);
        return r != null ? r : new Raw(404, "text/plain", ("no such file " + q.path).getBytes(StandardCharsets.UTF_8));
    }

    private static String httpDate() {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date());
    }

    /** One request: its path and parameters (query, form or multipart) and the server's state. */
    public static final class Req {
        public final StubServer srv;
        public final Catalogue cat;
        public final String method;
        public final String path;
        public final Headers headers;
        public final byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, List<Part>> files = new LinkedHashMap<>();

        Req(StubServer srv, HttpExchange ex) throws IOException {
            this.srv = srv;
            this.cat = srv.cat;
            this.method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            this.path = uri.getRawPath() == null ? "/" : uri.getPath();
            this.headers = ex.getRequestHeaders();
            this.body = readAll(ex.getRequestBody());
            form(uri.getRawQuery());
            String type = String.valueOf(headers.getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/")) {
                multipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        /** A parameter, "" when absent. */
        public String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public int num(String key, int def) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? "" : v;
        }

        /** The signed-in user (by the mauth token the app sends), or null. */
        public JSONObject user() {
            return AccountApi.userOf(this);
        }

        /** The signed-in user, or the login-invalid reply (799). */
        public JSONObject needUser() {
            JSONObject u = user();
            if (u == null) throw new Fail(799, "请先登录");
            return u;
        }

        /** Whose per-user state this request touches: the user id, else the device. */
        public String owner() {
            JSONObject u = user();
            return u != null ? "u" + u.optString("uid") : "d" + header("mdeviceId");
        }

        private void form(String s) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                params.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        private void multipart(String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String data = part.substring(split + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                if (file.find()) {
                    String fileName = new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    files.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(new Part(fileName, bytes));
                } else {
                    params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A JSON object from key/value pairs. */
    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }
}
