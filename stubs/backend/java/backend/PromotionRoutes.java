// Stand-in for the airline's REST API promotions and its promotion images, for tests and the start.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Date;

/**
 * Data: promotions.json, the promotions of each market with texts by language and purchase
 * periods as day offsets from today (fromDay at 00:00:00 to toDay at 23:59:59).
 */
public class PromotionRoutes implements StandInServer.Routes {

    static final JsonObject DATA = StandInServer.data("promotions.json").getAsJsonObject();

    private final byte[] image = StandInServer.png(64, 32, 0x1F4E8C);

    @Override
    public void register(StandInServer server) {
        // The promotions of the market in the language that are on sale now; with appAdvert=true
        // only those that have an advert.
        server.route("GET", "/rest/promotions/language/{languageCode}/market/{marketCode}", true, call -> {
            String language = call.var("languageCode").toLowerCase();
            boolean advert = "true".equals(call.query("appAdvert"));
            Date now = new Date();
            JsonArray promotions = new JsonArray();
            for (JsonElement e : DATA.getAsJsonArray("promotions")) {
                JsonObject p = e.getAsJsonObject();
                if (!p.get("marketCode").getAsString().equalsIgnoreCase(call.var("marketCode"))
                        || !p.getAsJsonObject("basicDescription").has(language)
                        || advert && !(p.has("appAdvert") && p.get("appAdvert").getAsBoolean())) continue;
                boolean onSale = false;
                for (JsonElement period : p.getAsJsonArray("purchasePeriod")) {
                    JsonObject days = period.getAsJsonObject();
                    onSale |= !now.before(day(days.get("fromDay").getAsInt(), 0))
                            && now.before(day(days.get("toDay").getAsInt() + 1, 0));
                }
                if (onSale) promotions.add(promotion(p, language));
            }
            JsonObject answer = new JsonObject();
            answer.add("promotions", promotions);
            call.json(answer);
        });
        server.route("GET", "/promotions/*", false, call -> call.send(200, "image/png", image));
    }

    /** A Promotion in the language, its route airports as Airport objects. */
    public static JsonObject promotion(JsonObject p, String language) {
        JsonObject promotion = new JsonObject();
        for (String key : new String[] {"promotionId", "resourcePath", "type", "priority", "availableFromMainBooker"}) {
            promotion.add(key, p.get(key));
        }
        promotion.add("basicDescription", p.getAsJsonObject("basicDescription").get(language));
        JsonArray periods = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("purchasePeriod")) {
            JsonObject period = new JsonObject();
            period.add("from", StandInServer.GSON.toJsonTree(day(e.getAsJsonObject().get("fromDay").getAsInt(), 0)));
            period.add("to", StandInServer.GSON.toJsonTree(day(e.getAsJsonObject().get("toDay").getAsInt() + 1, -1)));
            periods.add(period);
        }
        promotion.add("purchasePeriod", periods);
        JsonArray routes = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("routeDescription")) {
            JsonObject route = e.getAsJsonObject().deepCopy();
            for (String key : new String[] {"departureAirport", "destinationAirport"}) {
                if (route.has(key)) route.add(key, AirportRoutes.airport(route.get(key).getAsString(), language));
            }
            routes.add(route);
        }
        promotion.add("routeDescription", routes);
        return promotion;
    }

    /** Midnight of today plus the days, plus the seconds. */
    static Date day(int days, int seconds) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        c.add(Calendar.SECOND, seconds);
        return c.getTime();
    }
}
