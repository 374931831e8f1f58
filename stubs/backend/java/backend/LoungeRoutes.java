// Stand-in for the airline's CMS lounge list: airports with their business lounges, for tests and the start.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Data: lounges.json, the lounges with the airport code they are at and the cards they take. */
public class LoungeRoutes implements StandInServer.Routes {

    static final JsonObject DATA = StandInServer.data("lounges.json").getAsJsonObject();

    @Override
    public void register(StandInServer server) {
        // LoungeAirport[]: each airport with its lounges and allCards, every card they take.
        server.route("GET", "/cms/{marketCode}/{languageCode}/executive-json.alf.json", true, call -> {
            if (MarketRoutes.market(call.var("marketCode")) == null) {
                call.error(404, "404", "Unknown market " + call.var("marketCode"));
                return;
            }
            Map<String, JsonObject> airports = new LinkedHashMap<>();
            for (JsonElement e : DATA.getAsJsonArray("lounges")) {
                JsonObject lounge = e.getAsJsonObject().deepCopy();
                String code = lounge.remove("airport").getAsString();
                JsonObject airport = airports.get(code);
                if (airport == null) {
                    airport = new JsonObject();
                    airport.addProperty("name", code);
                    airport.add("fullName", AirportRoutes.airport(code, call.var("languageCode")).get("cityName"));
                    airport.add("slaveElems", new JsonArray());
                    airport.add("allCards", new JsonArray());
                    airports.put(code, airport);
                }
                airport.getAsJsonArray("slaveElems").add(lounge);
                for (JsonElement card : lounge.getAsJsonArray("cards")) {
                    if (!airport.getAsJsonArray("allCards").contains(card)) airport.getAsJsonArray("allCards").add(card);
                }
            }
            call.json(airports.values());
        });
    }
}
