/** Stand-in of the app's server: a small HTTP server on loopback answering every path ApiClient calls. */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * Answers {"code": 0, "msg": "ok", "data": ...} from seed data read from the class path
 * ("/seed/..."), keeps what users change in memory ({@link #state()}) and serves
 * "/files/NAME" from "/seed/files/NAME" (videos, subtitles, images, audio).
 * Usage: {@code int port = server.start(0); ... server.stop();}
 * Seed ids: programs p1, p2, p3 (videos, 4/4/3 subtitle lines), m1 (movie, 3 episodes); words w1..w18
 * (w1 "apple"); books b1 (12 words), b2 (4), b3 (6) in categories c1, c2; user phone 13800000000
 * (any non-empty phone + code signs in); no learn plan at start.
 */
public class MockServer {
    private static final Gson GSON = new Gson();
    private HttpServer http;
    private ServerState state;
    private volatile int failStatus;

    /** Binds 127.0.0.1 on the port (0 = a free one), loads fresh seed data; returns the port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        int bound = http.getAddress().getPort();
        state = new ServerState("http://127.0.0.1:" + bound + "/");
        http.createContext("/", this::handle);
        http.start();
        return bound;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** e.g. "http://127.0.0.1:PORT/", what ApiClient.setBaseUrl takes. */
    public String getBaseUrl() {
        return state.base;
    }

    /** What users changed (collections, new words, progress, plans, feedback). */
    public ServerState state() {
        return state;
    }

    /** Every API answer fails with this HTTP status until set back to 0. */
    public void setFailure(int httpStatus) {
        failStatus = httpStatus;
    }

    /** Runs one API path in-process (test set-up), e.g. call("plan/add", "bookId", "b1"); returns data. */
    public JsonElement call(String path, Object... keyValues) {
        JsonObject p = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            p.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        }
        return state.answer(path, p);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        if (path.startsWith("files/")) {
            serveFile(ex, path.substring(6));
            return;
        }
        JsonObject out = new JsonObject();
        int status = 200;
        try {
            if (failStatus != 0) throw new ServerState.ApiException(failStatus, "server error");
            JsonElement data = state.answer(path, params(ex));
            out.addProperty("code", 0);
            out.addProperty("msg", "ok");
            out.add("data", data);
        } catch (ServerState.ApiException e) {
            status = e.status;
            out.addProperty("code", e.status);
            out.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            out.addProperty("code", 500);
            out.addProperty("msg", String.valueOf(e));
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes("UTF-8"));
    }

    /** Query parameters and, for POST, the JSON body's members. */
    private static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String body = new String(readAll(ex.getRequestBody()), "UTF-8").trim();
        if (body.startsWith("{")) {
            for (java.util.Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                p.add(e.getKey(), e.getValue());
            }
        }
        return p;
    }

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        InputStream in = name.contains("/") || name.contains("..") ? null
                : MockServer.class.getResourceAsStream("/seed/files/" + name);
        if (in == null) {
            send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".srt") ? "text/plain; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        send(ex, 200, type, readAll(in));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
