// Stand-in for the airline's CMS check-in list and its check-in pages, for tests and the start.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Data: checkin.json, the check-in airports of each country (named as the market of that code),
 * with the check-in phone, and "online": false where check-in is at the airport only.
 */
public class CheckinRoutes implements StandInServer.Routes {

    static final JsonObject DATA = StandInServer.data("checkin.json").getAsJsonObject();

    @Override
    public void register(StandInServer server) {
        // CheckinCountry[] of a market's site in one of its languages; the addresses lead to that site's check-in page.
        server.route("GET", "/cms/{marketCode}/{languageCode}/checkin-json.alf.json", true, call -> {
            String market = call.var("marketCode").toLowerCase(), language = call.var("languageCode").toLowerCase();
            if (!site(market, language)) {
                call.error(404, "404", "No site " + market + "/" + language);
                return;
            }
            JsonArray countries = new JsonArray();
            for (Map.Entry<String, JsonElement> c : DATA.getAsJsonObject("countries").entrySet()) {
                String name = StandInServer.local(MarketRoutes.market(c.getKey()).getAsJsonObject("marketName"), language);
                JsonArray airports = new JsonArray();
                for (JsonElement e : c.getValue().getAsJsonArray()) {
                    JsonObject a = e.getAsJsonObject();
                    String code = a.get("code").getAsString(), city = AirportRoutes.airport(code, language).get("cityName").getAsString();
                    boolean online = !a.has("online") || a.get("online").getAsBoolean();
                    String url = online ? server.root() + "/checkin/" + market + "/" + language + "?airport=" + code : "";
                    JsonObject details = new JsonObject();
                    details.addProperty("airportCode", code);
                    details.addProperty("city", city);
                    JsonObject checkin = new JsonObject();
                    checkin.addProperty("online_checkin_url", url);
                    checkin.addProperty("online_mobile_checkin_url", online ? url + "&amp;channel=mobile" : "");
                    checkin.addProperty("checkin_phone_number", online ? a.get("phone").getAsString() : "");
                    JsonObject airport = new JsonObject();
                    airport.add("name", a.get("name"));
                    airport.addProperty("fullName", city + " " + a.get("name").getAsString());
                    airport.add("details", details);
                    airport.add("checkin", checkin);
                    airports.add(airport);
                }
                JsonObject country = new JsonObject();
                country.addProperty("name", name);
                country.addProperty("fullName", name);
                country.add("slaveElems", airports);
                countries.add(country);
            }
            call.json(countries);
        });
        server.route("GET", "/checkin/{marketCode}/{languageCode}", false, call -> {
            JsonObject airport = online(call.query("airport"));
            if (!site(call.var("marketCode"), call.var("languageCode")) || airport == null) {
                call.error(404, "404", "No online check-in for " + call.query("airport"));
                return;
            }
            call.html("<!DOCTYPE html><html lang=\"" + call.var("languageCode") + "\"><head><meta charset=\"utf-8\"><title>Online check-in</title></head>"
                    + "<body><h1>Online check-in: " + airport.get("name").getAsString() + " (" + call.query("airport") + ")</h1>"
                    + "<form><input name=\"reservation\" placeholder=\"Reservation number\"><input name=\"lastName\" placeholder=\"Last name\">"
                    + "<button>Check in</button></form></body></html>");
        });
    }

    /** Whether the market has a site in the language. */
    private static boolean site(String market, String language) {
        JsonObject m = MarketRoutes.market(market);
        return m != null && m.getAsJsonArray("languages").toString().contains("\"" + language.toLowerCase() + "\"");
    }

    /** The data of an airport with online check-in, or null. */
    private static JsonObject online(String code) {
        for (Map.Entry<String, JsonElement> c : DATA.getAsJsonObject("countries").entrySet()) {
            for (JsonElement e : c.getValue().getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("code").getAsString().equalsIgnoreCase(code) && (!a.has("online") || a.get("online").getAsBoolean())) return a;
            }
        }
        return null;
    }
}
