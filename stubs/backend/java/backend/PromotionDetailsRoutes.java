// Stand-in for the airline's REST API promotion details and its promotion pictures, for tests and the start.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Data: the optional "details" of a promotion in promotions.json: codeVisibility, pax limits,
 * travelPeriod as [departure from, to, return from, to] day offsets from today and fullDescription
 * by language. The conditions' routes, classes and direction come from its routeDescription.
 */
public class PromotionDetailsRoutes implements StandInServer.Routes {

    /** The pictures by name, each of its own size and colour. */
    private final Map<String, byte[]> images = new HashMap<>();

    public PromotionDetailsRoutes() {
        image("app-phone.jpg", 64, 32, 0x1F4E8C);
        image("app-tablet.jpg", 96, 48, 0x2E7D32);
        image("app-advert.jpg", 40, 60, 0xC62828);
    }

    private void image(String name, int width, int height, int rgb) {
        images.put(name, StandInServer.png(width, height, rgb));
    }

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/rest/promotiondetails/language/{languageCode}/market/{marketCode}/promotionId/{promotionId}", true, call -> {
            String language = call.var("languageCode").toLowerCase();
            JsonObject p = find("promotionId", call.var("promotionId"), call.var("marketCode"), language);
            if (p == null) {
                call.error(404, "404", "No promotion " + call.var("promotionId") + " in market " + call.var("marketCode"));
                return;
            }
            JsonObject details = p.has("details") ? p.getAsJsonObject("details") : new JsonObject();
            JsonObject promotion = PromotionRoutes.promotion(p, language);
            JsonArray routes = (JsonArray) promotion.remove("routeDescription");
            JsonObject conditions = new JsonObject();
            JsonArray classes = new JsonArray();
            String direction = null;
            for (JsonElement e : routes) {
                JsonObject route = e.getAsJsonObject();
                route.remove("price");
                route.remove("promotionalPrice");
                for (JsonElement c : route.getAsJsonArray("routeClass")) {
                    if (!classes.contains(c)) classes.add(c);
                }
                String d = route.get("direction").getAsString();
                direction = direction == null || direction.equals(d) ? d : "ANY";
            }
            conditions.addProperty("direction", "EACH-WAY".equals(direction) ? "ANY" : direction);
            conditions.add("route", routes);
            conditions.add("classOfService", classes);
            for (Map.Entry<String, JsonElement> e : details.entrySet()) {
                if (e.getKey().startsWith("pax")) conditions.add(e.getKey(), e.getValue());
            }
            if (details.has("travelPeriod")) {
                JsonArray periods = new JsonArray();
                String[] keys = {"departureDateFrom", "departureDateTo", "returnDateFrom", "returnDateTo"};
                for (JsonElement e : details.getAsJsonArray("travelPeriod")) {
                    JsonObject period = new JsonObject();
                    for (int i = 0; i < 4; i++) {
                        period.add(keys[i], StandInServer.GSON.toJsonTree(PromotionRoutes.day(e.getAsJsonArray().get(i).getAsInt(), 0)));
                    }
                    periods.add(period);
                }
                conditions.add("travelPeriod", periods);
            }
            promotion.add("conditions", conditions);
            promotion.addProperty("codeVisibility", details.has("codeVisibility") && details.get("codeVisibility").getAsBoolean());
            if (details.has("fullDescription")) {
                JsonObject texts = details.getAsJsonObject("fullDescription");
                promotion.add("fullDescription", texts.has(language) ? texts.get(language) : texts.get("en"));
            }
            JsonObject answer = new JsonObject();
            answer.add("promotion", promotion);
            call.json(answer);
        });
        // The phone, tablet and advert pictures of a promotion of the market in the language; the
        // advert only for a promotion that has one.
        server.route("GET", "/promotions/{resourcePath}/{marketCode}/{languageCode}/{image}", false, call -> {
            JsonObject p = find("resourcePath", call.var("resourcePath"), call.var("marketCode"), call.var("languageCode"));
            String name = call.var("image");
            if (p == null || !images.containsKey(name) || name.equals("app-advert.jpg") && !(p.has("appAdvert") && p.get("appAdvert").getAsBoolean())) {
                call.error(404, "404", "No picture " + name);
                return;
            }
            call.send(200, "image/png", images.get(name));
        });
    }

    /** The promotion with the value of the key in the market that has texts in the language. */
    private static JsonObject find(String key, String value, String market, String language) {
        for (JsonElement e : PromotionRoutes.DATA.getAsJsonArray("promotions")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get(key).getAsString().equals(value) && p.get("marketCode").getAsString().equalsIgnoreCase(market)
                    && p.getAsJsonObject("basicDescription").has(language.toLowerCase())) return p;
        }
        return null;
    }
}
