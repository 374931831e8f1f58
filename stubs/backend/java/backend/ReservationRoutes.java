// Stand-in for the airline's REST API reservation look-up and its reservation pages, for tests and the start.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Data: reservations.json, each reservation's number, passenger and flights. */
public class ReservationRoutes implements StandInServer.Routes {

    static final JsonObject DATA = StandInServer.data("reservations.json").getAsJsonObject();
    /** The reservation and language of each page handed out, by its key. */
    private final Map<String, JsonObject> pages = new ConcurrentHashMap<>();

    @Override
    public void register(StandInServer server) {
        // WebViewParameterResponse: the address of a page of its own for a reservation found under number and last name.
        server.route("GET", "/rest/reservations/number/{reservationNumber}/name/{name}/language/{languageCode}/market/{marketCode}", true, call -> {
            JsonObject found = null;
            for (JsonElement e : DATA.getAsJsonArray("reservations")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("number").getAsString().equalsIgnoreCase(call.var("reservationNumber").trim())
                        && r.get("lastName").getAsString().equalsIgnoreCase(call.var("name").trim())) found = r;
            }
            if (MarketRoutes.market(call.var("marketCode")) == null || found == null) {
                call.error(404, "404", "No reservation " + call.var("reservationNumber") + " for " + call.var("name"));
                return;
            }
            String key = UUID.randomUUID().toString();
            JsonObject page = found.deepCopy();
            page.addProperty("language", call.var("languageCode").toLowerCase());
            pages.put(key, page);
            JsonObject answer = new JsonObject();
            answer.addProperty("url", server.root() + "/reservation/" + key);
            call.json(answer);
        });
        server.route("GET", "/reservation/{key}", false, call -> {
            JsonObject r = pages.get(call.var("key"));
            if (r == null) {
                call.error(404, "404", "No such reservation page");
                return;
            }
            StringBuilder flights = new StringBuilder();
            for (JsonElement f : r.getAsJsonArray("flights")) flights.append("<li>").append(f.getAsString()).append("</li>");
            call.html("<!DOCTYPE html><html lang=\"" + r.get("language").getAsString() + "\"><head><meta charset=\"utf-8\"><title>Reservation "
                    + r.get("number").getAsString() + "</title></head><body><h1>Reservation " + r.get("number").getAsString() + "</h1><p>"
                    + r.get("firstName").getAsString() + " " + r.get("lastName").getAsString() + "</p><ul>" + flights + "</ul></body></html>");
        });
    }
}
