// Stand-in for the airline's CMS contact list: its offices abroad by country and city, for tests and the start.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

/** Data: contact.json, the offices with the market code of their country and the airport code of their city. */
public class ContactRoutes implements StandInServer.Routes {

    static final JsonObject DATA = StandInServer.data("contact.json").getAsJsonObject();

    @Override
    public void register(StandInServer server) {
        // ContactCountry[]: the countries other than the market's own, by name in the language,
        // each with its cities and their offices.
        server.route("GET", "/cms/{marketCode}/{languageCode}/contact-abroad-json.alf.json", true, call -> {
            String market = call.var("marketCode"), language = call.var("languageCode");
            if (MarketRoutes.market(market) == null) {
                call.error(404, "404", "Unknown market " + market);
                return;
            }
            Map<String, JsonObject> countries = new TreeMap<>();
            for (JsonElement e : DATA.getAsJsonArray("offices")) {
                JsonObject office = e.getAsJsonObject().deepCopy();
                String code = office.remove("country").getAsString(), city = office.remove("city").getAsString();
                if (code.equalsIgnoreCase(market)) continue;
                String name = StandInServer.local(MarketRoutes.market(code).getAsJsonObject("marketName"), language);
                JsonObject country = countries.get(name);
                if (country == null) {
                    country = new JsonObject();
                    country.addProperty("name", code);
                    country.addProperty("fullName", name);
                    country.add("slaveElems", new JsonArray());
                    countries.put(name, country);
                }
                JsonObject town = new JsonObject();
                town.addProperty("name", city);
                town.add("fullName", AirportRoutes.airport(city, language).get("cityName"));
                town.add("offices", new JsonArray());
                town.getAsJsonArray("offices").add(office);
                country.getAsJsonArray("slaveElems").add(town);
            }
            call.json(countries.values());
        });
    }
}
