// Stand-in for the airline's booking API, its booking pages and the last searches, for tests and the start.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A search answers the address of the booking page with its parameters and is recorded, newest
 * first, among the last three searches of its customer and profile. Data: kdr.json, the valid KDR
 * numbers.
 */
public class BookingRoutes implements StandInServer.Routes {

    static final JsonObject KDR = StandInServer.data("kdr.json").getAsJsonObject();

    /** Searches ({"id", "travel"}) by "customerId/profileId", newest first. */
    final Map<String, List<JsonObject>> searches = new ConcurrentHashMap<>();

    @Override
    public void register(final StandInServer server) {
        server.route("POST", "/rest/booking", true, call -> {
            JsonObject b = call.body(JsonObject.class);
            boolean round = b.has("isRoundTrip") && b.get("isRoundTrip").getAsBoolean();
            Map<String, String> page = new LinkedHashMap<>();
            page.put("market", text(b, "marketCode"));
            page.put("language", text(b, "languageCode"));
            page.put("from", text(b, "departureAirport"));
            page.put("to", text(b, "destinationAirport"));
            page.put("departure", day(text(b, "departureDate")));
            if (round) page.put("return", day(text(b, "returnDate")));
            page.put("adults", text(b, "paxAdult"));
            page.put("youths", text(b, "paxYouth"));
            page.put("children", text(b, "paxChild"));
            page.put("infants", text(b, "paxInfant"));
            page.put("class", text(b, "travelClass"));
            if (!text(b, "promotionCode").isEmpty()) page.put("promo", text(b, "promotionCode"));
            if (!text(b, "kdrNumber").isEmpty()) page.put("kdr", text(b, "kdrNumber"));
            String refused = refused(page.get("from"), page.get("to"), page.get("departure"));
            if (refused != null) {
                call.error(404, "2041", refused);
                return;
            }
            JsonObject travel = new JsonObject();
            for (String key : new String[] {"isRoundTrip", "departureAirport", "destinationAirport", "dateRange", "paxAdult",
                    "paxInfant", "paxChild", "paxYouth", "travelClass", "marketCode", "languageCode", "customerId", "profileId"}) {
                if (b.has(key)) travel.add(key, b.get(key));
            }
            travel.add("departureDate", date(text(b, "departureDate")));
            if (round) travel.add("returnDate", date(text(b, "returnDate")));
            record(server, text(b, "customerId"), text(b, "profileId"), travel);
            call.json(page(server, page));
        });
        // A multi-city search; the history records its first leg, one way.
        server.route("POST", "/rest/ibeOpenSession", true, call -> {
            JsonObject m = call.body(JsonObject.class);
            JsonObject p = m.getAsJsonObject("parameters");
            JsonObject pax = p.getAsJsonObject("pax");
            JsonArray flights = p.getAsJsonObject("flightsData").getAsJsonArray("flight");
            Map<String, String> page = new LinkedHashMap<>();
            page.put("market", text(m, "marketCode"));
            page.put("language", text(m, "languageCode"));
            StringBuilder legs = new StringBuilder();
            for (JsonElement e : flights) {
                JsonObject f = e.getAsJsonObject();
                String refused = refused(text(f, "origin"), text(f, "destination"), day(text(f, "departureDate")));
                if (refused != null) {
                    call.error(404, "2041", refused);
                    return;
                }
                legs.append(legs.length() == 0 ? "" : ",").append(text(f, "origin")).append('-')
                        .append(text(f, "destination")).append('-').append(day(text(f, "departureDate")));
            }
            page.put("flights", legs.toString());
            page.put("adults", text(pax, "adt"));
            page.put("youths", text(pax, "chd"));
            page.put("children", text(pax, "c14"));
            page.put("infants", text(pax, "inf"));
            page.put("class", text(p, "cabinClass"));
            JsonObject first = flights.get(0).getAsJsonObject();
            JsonObject travel = new JsonObject();
            travel.addProperty("isRoundTrip", false);
            travel.add("departureAirport", first.get("origin"));
            travel.add("destinationAirport", first.get("destination"));
            travel.add("departureDate", date(text(first, "departureDate")));
            travel.addProperty("paxAdult", Integer.valueOf(text(pax, "adt")));
            travel.addProperty("paxYouth", Integer.valueOf(text(pax, "chd")));
            travel.addProperty("paxChild", Integer.valueOf(text(pax, "c14")));
            travel.addProperty("paxInfant", Integer.valueOf(text(pax, "inf")));
            travel.add("travelClass", p.get("cabinClass"));
            JsonObject user = m.getAsJsonObject("userData");
            record(server, text(user, "customerId"), text(user, "profileId"), travel);
            call.json(page(server, page));
        });
        server.route("GET", "/booking/page", false, call -> {
            StringBuilder rows = new StringBuilder();
            String raw = call.exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                rows.append("<tr><th>").append(Call.decode(kv[0])).append("</th><td>")
                        .append(kv.length > 1 ? Call.decode(kv[1]) : "").append("</td></tr>");
            }
            call.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Booking</title></head><body>"
                    + "<h1>Flight search</h1><table>" + rows + "</table></body></html>");
        });
        server.route("GET", "/rest/lastsearches/marketCode/{m}/languageCode/{l}/customerId/{c}/profileId/{p}", true, call -> {
            JsonArray list = new JsonArray();
            for (JsonObject s : list(call.var("c"), call.var("p"))) list.add(s);
            JsonObject answer = new JsonObject();
            answer.add("lastSearch", list);
            call.json(answer);
        });
        server.route("POST", "/rest/lastsearches/lastSearchId/{id}/customerId/{c}/profileId/{p}", true, call -> {
            List<JsonObject> list = list(call.var("c"), call.var("p"));
            synchronized (list) {
                for (JsonObject s : list) {
                    if (s.get("id").getAsString().equals(call.var("id"))) {
                        list.remove(s);
                        call.json(new JsonObject());
                        return;
                    }
                }
            }
            call.error(404, "2155", "No search " + call.var("id"));
        });
        server.route("GET", "/rest/checkKdr/{kdrNumber}", true, call -> {
            for (JsonElement n : KDR.getAsJsonArray("numbers")) {
                if (n.getAsString().equals(call.var("kdrNumber"))) {
                    call.json(new JsonObject());
                    return;
                }
            }
            call.error(404, "404", "Unknown KDR number " + call.var("kdrNumber"));
        });
    }

    /** Why a route can't be searched (unknown or equal airports, no date), or null. */
    private static String refused(String from, String to, String departure) {
        if (AirportRoutes.airport(from, "en") == null || AirportRoutes.airport(to, "en") == null || from.equals(to)) {
            return "No flights from " + from + " to " + to;
        }
        return departure.isEmpty() ? "No departure date" : null;
    }

    private List<JsonObject> list(String customerId, String profileId) {
        String key = customerId + "/" + (profileId.isEmpty() || profileId.equals("null") ? "0" : profileId);
        List<JsonObject> list = searches.get(key);
        if (list == null) {
            searches.putIfAbsent(key, new ArrayList<JsonObject>());
            list = searches.get(key);
        }
        return list;
    }

    private void record(StandInServer server, String customerId, String profileId, JsonObject travel) {
        JsonObject search = new JsonObject();
        search.addProperty("id", server.nextId());
        search.add("travel", travel);
        List<JsonObject> list = list(customerId, profileId);
        synchronized (list) {
            list.add(0, search);
            while (list.size() > 3) list.remove(3);
        }
    }

    private static JsonObject page(StandInServer server, Map<String, String> parameters) throws IOException {
        StringBuilder url = new StringBuilder(server.root()).append("/booking/page");
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("url", url.toString());
        return answer;
    }

    /** A field as text, "" when absent or null. */
    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The day of an API date-time ("2024-05-01T00:00:00"), "" when absent. */
    private static String day(String dateTime) {
        return dateTime.length() < 10 ? "" : dateTime.substring(0, 10);
    }

    private static JsonElement date(String dateTime) {
        try {
            return StandInServer.GSON.toJsonTree(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dateTime));
        } catch (ParseException e) {
            throw new IllegalArgumentException(dateTime, e);
        }
    }
}
