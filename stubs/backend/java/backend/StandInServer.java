// Stand-in for the airline's servers (REST API, CMS, promotion images), for tests and the start.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Usage: {@code StandInServer s = new StandInServer(); String root = s.start(); ... s.stop();}
 * Every class of this package whose name ends in "Routes" and implements {@link Routes} is
 * created by the constructor and registers its handlers with {@link #route}.
 */
public class StandInServer {

    /** Registers the handlers of one area of the servers. */
    public interface Routes {
        void register(StandInServer server);
    }

    public interface Handler {
        void handle(Call call) throws IOException;
    }

    /** Writes java.util.Date in the form the app's Gson and DateDeserializer read. */
    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .disableHtmlEscaping().create();

    /** Customers by id, shared by the areas that need them. */
    public final Map<Long, JsonObject> customers = new ConcurrentHashMap<>();

    /** Profiles (logins) by id: userName, password, active, customerId and the token of the last login. */
    public final Map<Long, JsonObject> profiles = new ConcurrentHashMap<>();

    private final AtomicLong ids = new AtomicLong(1000);
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;
    private String root;

    public StandInServer() {
        try {
            URL here = StandInServer.class.getResource("StandInServer.class");
            String[] names = new File(here.toURI()).getParentFile().list();
            Arrays.sort(names);
            for (String name : names) {
                if (!name.endsWith("Routes.class") || name.contains("$")) continue;
                Class<?> c = Class.forName("backend." + name.substring(0, name.length() - 6));
                if (Routes.class.isAssignableFrom(c) && !c.isInterface()) {
                    ((Routes) c.getDeclaredConstructor().newInstance()).register(this);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the routes", e);
        }
    }

    /**
     * Adds a handler for a URL template such as "/rest/markets/language/{languageCode}". A
     * "{name}" segment matches any one segment, a last segment "*" the rest of the path. With
     * basicAuth the call must carry an "Authorization: Basic ..." header.
     */
    public void route(String method, String template, boolean basicAuth, Handler handler) {
        routes.add(new Route(method, template.split("/", -1), basicAuth, handler));
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    /** Binds a free port on the loopback address and returns the root URL. */
    public String start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
        String host = loopback.getHostAddress();
        root = "http://" + (loopback instanceof Inet6Address ? "[" + host + "]" : host) + ":"
                + server.getAddress().getPort();
        return root;
    }

    public String root() {
        return root;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Reads a data file from the classpath folder backend/. */
    public static JsonElement data(String name) {
        try (InputStreamReader in = new InputStreamReader(
                StandInServer.class.getResourceAsStream("/backend/" + name), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in);
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** A placeholder picture: a PNG of one solid rectangle of the size and colour. */
    public static byte[] png(int width, int height, int rgb) {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = picture.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    /** The text for a language from an object keyed by language code, else the English one. */
    public static String local(JsonObject texts, String language) {
        JsonElement text = texts.get(language.toLowerCase());
        return (text != null ? text : texts.get("en")).getAsString();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().split("/", -1);
        Route best = null;
        int bestScore = -1;
        boolean pathFound = false;
        for (Route route : routes) {
            int score = score(route.template, path);
            if (score < 0) continue;
            pathFound = true;
            if (route.method.equals(exchange.getRequestMethod()) && score > bestScore) {
                best = route;
                bestScore = score;
            }
        }
        Call call = new Call(exchange, best == null ? new HashMap<String, String>() : vars(best.template, path));
        try {
            if (best == null) {
                call.error(pathFound ? 405 : 404, pathFound ? "405" : "404", pathFound ? "Method not allowed" : "No such resource");
            } else if (best.basicAuth && !basicAuth(exchange.getRequestHeaders().getFirst("Authorization"))) {
                call.error(401, "401", "Missing basic authentication");
            } else {
                best.handler.handle(call);
                if (call.status == 0) call.error(500, "500", "No answer");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (call.status == 0) call.error(500, "500", String.valueOf(e));
        } finally {
            exchange.close();
            if (System.getProperty("backend.log") != null) {
                System.err.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + call.status);
            }
        }
    }

    private static class Route {
        final String method;
        final String[] template;
        final boolean basicAuth;
        final Handler handler;

        Route(String method, String[] template, boolean basicAuth, Handler handler) {
            this.method = method;
            this.template = template;
            this.basicAuth = basicAuth;
            this.handler = handler;
        }
    }

    /** -1 when the template does not match, else a score that prefers literal segments. */
    private static int score(String[] template, String[] path) {
        boolean rest = template[template.length - 1].equals("*");
        int n = rest ? template.length - 1 : template.length;
        if (rest ? path.length < n : path.length != n) return -1;
        int score = rest ? 0 : 1;
        for (int i = 0; i < n; i++) {
            if (template[i].startsWith("{")) continue;
            if (!template[i].equals(path[i])) return -1;
            score += 2;
        }
        return score;
    }

    private static Map<String, String> vars(String[] template, String[] path) {
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < template.length; i++) {
            if (template[i].startsWith("{")) {
                vars.put(template[i].substring(1, template[i].length() - 1), Call.decode(path[i].replace("+", "%2B")));
            } else if (template[i].equals("*")) {
                vars.put("*", Call.decode(String.join("/", Arrays.copyOfRange(path, i, path.length)).replace("+", "%2B")));
            }
        }
        return vars;
    }

    private static boolean basicAuth(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return false;
        try {
            return new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).contains(":");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
