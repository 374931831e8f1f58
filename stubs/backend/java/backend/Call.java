// One request to the stand-in for the airline's servers and its answer, for tests and the start.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Call {

    public final HttpExchange exchange;
    private final Map<String, String> vars;
    private Map<String, String> query;
    private String body;
    /** The status sent, 0 before the answer. */
    int status;

    Call(HttpExchange exchange, Map<String, String> vars) {
        this.exchange = exchange;
        this.vars = vars;
    }

    /** A path variable of the template, URL-decoded; "*" holds the rest of the path. */
    public String var(String name) {
        return vars.get(name);
    }

    /** A query parameter, URL-decoded, or null. */
    public String query(String name) {
        if (query == null) {
            query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return query.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String body() throws IOException {
        if (body == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            body = new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
        return body;
    }

    /** The JSON body read into a type, e.g. JsonObject.class; null when the body is empty. */
    public <T> T body(Class<T> type) throws IOException {
        return StandInServer.GSON.fromJson(body(), type);
    }

    public void json(Object answer) throws IOException {
        json(200, answer);
    }

    public void json(int status, Object answer) throws IOException {
        send(status, "application/json;charset=UTF-8", StandInServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** An error as ErrorResponse reads it: {"error":[{"errorCode":"2055","message":"..."}]}. */
    public void error(int status, String code, String message) throws IOException {
        JsonObject details = new JsonObject();
        details.addProperty("errorCode", code);
        details.addProperty("message", message);
        JsonArray list = new JsonArray();
        list.add(details);
        JsonObject error = new JsonObject();
        error.add("error", list);
        json(status, error);
    }

    public void html(String html) throws IOException {
        send(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public void send(int status, String contentType, byte[] bytes) throws IOException {
        this.status = status;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
