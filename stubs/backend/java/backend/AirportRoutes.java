// Stand-in for the airline's REST API: the airports and the booker's travel classes, for tests and the start.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data: airports.json, the airports (city names by language, coordinates, distance category
 * DOMESTIC, SHORT or LONG) and the travel classes offered up to each category.
 */
public class AirportRoutes implements StandInServer.Routes {

    static final JsonObject DATA = StandInServer.data("airports.json").getAsJsonObject();

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/rest/airports/market/{marketCode}/language/{languageCode}", true, call -> {
            if (MarketRoutes.market(call.var("marketCode")) == null) {
                call.error(404, "404", "Unknown market " + call.var("marketCode"));
                return;
            }
            JsonArray airports = new JsonArray();
            for (JsonElement a : DATA.getAsJsonArray("airports")) {
                airports.add(airport(a.getAsJsonObject().get("airportCode").getAsString(), call.var("languageCode")));
            }
            JsonObject answer = new JsonObject();
            answer.add("airports", airports);
            call.json(answer);
        });
        server.route("GET", "/rest/booker", true, call -> call.json(booker()));
    }

    /** An Airport with its city name in the language (else English), or null for an unknown code. */
    public static JsonObject airport(String code, String language) {
        for (JsonElement e : DATA.getAsJsonArray("airports")) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get("airportCode").getAsString().equalsIgnoreCase(code)) continue;
            JsonObject airport = a.deepCopy();
            airport.addProperty("cityName", StandInServer.local(a.getAsJsonObject("cityName"), language));
            return airport;
        }
        return null;
    }

    /**
     * A BookerConfig with one entry for each pair of distance categories: the classes of the
     * farther of the two airports.
     */
    private static JsonObject booker() {
        List<String> distances = new ArrayList<>();
        List<JsonElement> classes = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : DATA.getAsJsonObject("travelClasses").entrySet()) {
            distances.add(e.getKey());
            classes.add(e.getValue());
        }
        JsonArray configs = new JsonArray();
        for (int i = 0; i < distances.size(); i++) {
            for (int j = 0; j < distances.size(); j++) {
                JsonObject config = new JsonObject();
                config.addProperty("airportDistance1", distances.get(i));
                config.addProperty("airportDistance2", distances.get(j));
                config.add("travelClass", classes.get(Math.max(i, j)));
                configs.add(config);
            }
        }
        JsonObject booker = new JsonObject();
        booker.add("travelClassConfig", configs);
        return booker;
    }
}
