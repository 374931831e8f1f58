// Stand-in for the airline's REST API timetable: connections searched in a weekly schedule, for tests and the start.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Data: timetable.json, routes with their departure times (local at the origin) out and back,
 * minutes in the air, weekdays (1 is Monday; every day when absent), the airports' zones and
 * terminals, and the hubs where a connection may change once.
 */
public class ConnectionRoutes implements StandInServer.Routes {

    static final JsonObject DATA = StandInServer.data("timetable.json").getAsJsonObject();
    private static final DateTimeFormatter API = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private final List<Leg> legs = new ArrayList<>();

    public ConnectionRoutes() {
        for (JsonElement e : DATA.getAsJsonArray("routes")) {
            JsonObject r = e.getAsJsonObject();
            for (int back = 0; back < 2; back++) {
                JsonArray times = r.getAsJsonArray(back == 0 ? "times" : "back");
                for (int i = 0; i < times.size(); i++) {
                    legs.add(new Leg(r, r.get("no").getAsInt() + 2 * i + back, back == 1, times.get(i).getAsString()));
                }
            }
        }
    }

    @Override
    public void register(StandInServer server) {
        String search = "/rest/connections/departureAirport/{from}/destinationAirport/{to}/departureDateFrom/{df}/departureDateTo/{dt}";
        String tail = "/language/{lang}/changes/{changes}";
        server.route("GET", search + tail, true, this::search);
        server.route("GET", search + "/returnDateFrom/{rf}/returnDateTo/{rt}" + tail, true, this::search);
    }

    /** Outbound connections in the departure window and, for a return, inbound ones in the return window. */
    private void search(Call call) throws IOException {
        String from = call.var("from").toUpperCase(), to = call.var("to").toUpperCase(), lang = call.var("lang");
        int changes = Integer.parseInt(call.var("changes"));
        JsonArray connections = new JsonArray();
        try {
            find(connections, "outbound", from, to, call.var("df"), call.var("dt"), changes, lang);
            if (call.var("rf") != null) find(connections, "inbound", to, from, call.var("rf"), call.var("rt"), changes, lang);
        } catch (DateTimeParseException e) {
            call.error(400, "400", "Bad date " + e.getParsedString());
            return;
        }
        if (connections.size() == 0) {
            call.error(404, "2047", "No connections from " + from + " to " + to);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("connections", connections);
        call.json(answer);
    }

    /**
     * Adds, by departure, the direct flights from-to that leave within the UTC window and, when
     * changes allow, a first leg to a hub with the earliest onward flight leaving 45 minutes to 12
     * hours after it lands.
     */
    private void find(JsonArray into, String direction, String from, String to, String start, String end,
            int changes, String lang) {
        Instant first = LocalDateTime.parse(start).toInstant(ZoneOffset.UTC), last = LocalDateTime.parse(end).toInstant(ZoneOffset.UTC);
        TreeMap<String, JsonObject> sorted = new TreeMap<>();
        ZoneId zone = zone(from);
        for (Leg leg : legs) {
            if (!leg.from.equals(from) || !leg.to.equals(to) && (changes < 1 || !hub(leg.to))) continue;
            for (LocalDate d = first.atZone(zone).toLocalDate(); !d.isAfter(last.atZone(zone).toLocalDate()); d = d.plusDays(1)) {
                ZonedDateTime dep = leg.on(d);
                if (dep == null || dep.toInstant().isBefore(first) || dep.toInstant().isAfter(last)) continue;
                JsonArray flights = new JsonArray();
                flights.add(leg.flight(dep, lang));
                if (!leg.to.equals(to)) {
                    ZonedDateTime arrival = leg.arrival(dep), next = null;
                    Leg onward = null;
                    for (Leg l : legs) {
                        if (!l.from.equals(leg.to) || !l.to.equals(to)) continue;
                        for (int i = 0; i < 2; i++) {
                            ZonedDateTime t = l.on(arrival.toLocalDate().plusDays(i));
                            if (t != null && !t.isBefore(arrival.plusMinutes(45)) && !t.isAfter(arrival.plusHours(12))
                                    && (next == null || t.isBefore(next))) {
                                next = t;
                                onward = l;
                            }
                        }
                    }
                    if (onward == null) continue;
                    flights.add(onward.flight(next, lang));
                }
                JsonObject connection = new JsonObject();
                connection.addProperty("direction", direction);
                connection.addProperty("departureDate", DAY.format(dep));
                connection.addProperty("numberOfChanges", flights.size() - 1);
                connection.add("flight", flights);
                sorted.put(dep.toInstant() + leg.number, connection);
            }
        }
        for (JsonObject connection : sorted.values()) into.add(connection);
    }

    private static boolean hub(String code) {
        for (JsonElement e : DATA.getAsJsonArray("hubs")) if (e.getAsString().equals(code)) return true;
        return false;
    }

    private static ZoneId zone(String code) {
        JsonElement zone = DATA.getAsJsonObject("zones").get(code);
        return ZoneId.of(zone == null ? "UTC" : zone.getAsString());
    }

    /** One scheduled flight: its number, direction of the route, local departure time and weekdays. */
    private static class Leg {
        final JsonObject route;
        final String number, from, to;
        final LocalTime time;
        final JsonArray days;

        Leg(JsonObject route, int number, boolean back, String time) {
            this.route = route;
            this.number = "NW" + number;
            from = route.get(back ? "to" : "from").getAsString();
            to = route.get(back ? "from" : "to").getAsString();
            this.time = LocalTime.parse(time);
            days = route.has("days") ? route.getAsJsonArray("days") : new JsonArray();
            for (int d = 1; d <= 7 && !route.has("days"); d++) days.add(d);
        }

        ZonedDateTime on(LocalDate day) {
            boolean flies = false;
            for (JsonElement d : days) flies |= d.getAsInt() == day.getDayOfWeek().getValue();
            return flies ? ZonedDateTime.of(day, time, zone(from)) : null;
        }

        ZonedDateTime arrival(ZonedDateTime departure) {
            return departure.plusMinutes(route.get("min").getAsInt()).withZoneSameInstant(zone(to));
        }

        /** A Flight as the app's model reads it, dates with their local offsets. */
        JsonObject flight(ZonedDateTime departure, String lang) {
            JsonObject flight = new JsonObject();
            JsonArray numbers = new JsonArray();
            numbers.add(number);
            flight.add("flightNumber", numbers);
            flight.addProperty("departureDate", API.format(departure));
            flight.addProperty("arrivalDate", API.format(arrival(departure)));
            JsonObject terminals = DATA.getAsJsonObject("terminals");
            for (String end : new String[] {"departure", "destination"}) {
                String code = end.equals("departure") ? from : to;
                JsonObject airport = new JsonObject();
                airport.addProperty("airportCode", code);
                airport.add("shortName", AirportRoutes.airport(code, lang).get("cityName"));
                flight.add(end + "Airport", airport);
                if (terminals.has(code)) flight.add(end + "Terminal", terminals.get(code));
            }
            int minutes = route.get("min").getAsInt();
            flight.addProperty("duration", String.format("%dh %02dm", minutes / 60, minutes % 60));
            flight.add("equipment", route.get("eq"));
            flight.add("operationsDay", days);
            if (route.has("carrier")) flight.add("codeshareAirline", route.get("carrier"));
            return flight;
        }
    }
}
