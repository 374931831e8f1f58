// Stand-in for the airline's REST API: the status of a flight on a date from a schedule, for tests and the start.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * Data: flight-status.json, the airports' time zones, the status names and the flights by number:
 * week days (1 = Monday), aircraft and legs [from, local departure, to, local arrival].
 */
public class FlightStatusRoutes implements StandInServer.Routes {

    static final JsonObject DATA = StandInServer.data("flight-status.json").getAsJsonObject();
    static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    /** The stand-in's now: a leg is SCH before its departure, DEP from it, ON from its arrival, ARR 15 minutes later. */
    public static Clock clock = Clock.systemUTC();

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/rest/flightStatus/flight/{flightCode}/date/{date}/language/{languageCode}", true, call -> {
            String number = call.var("flightCode").replace(" ", "").toUpperCase();
            LocalDate date;
            try {
                date = LocalDate.parse(call.var("date"));
            } catch (DateTimeParseException e) {
                call.error(400, "400", "Bad date " + call.var("date"));
                return;
            }
            JsonObject flight = DATA.getAsJsonObject("flights").getAsJsonObject(number);
            if (flight == null || !flight.get("days").getAsString().contains("" + date.getDayOfWeek().getValue())) {
                call.error(404, "404", "Flight " + number + " does not fly on " + date);
                return;
            }
            call.json(status(number, flight, date, call.var("languageCode")));
        });
    }

    /** A FlightStatus with an item for each leg; legs follow each other, crossing midnight where the times go back. */
    private static JsonObject status(String number, JsonObject flight, LocalDate date, String language) {
        Instant now = clock.instant();
        JsonArray items = new JsonArray();
        ZonedDateTime last = null, first = null;
        Instant lastUpdate = null;
        for (JsonElement e : flight.getAsJsonArray("legs")) {
            JsonArray leg = e.getAsJsonArray();
            ZonedDateTime dep = at(last == null ? date : last.toLocalDate(), leg.get(1).getAsString(), leg.get(0).getAsString(), last);
            ZonedDateTime arr = at(dep.toLocalDate(), leg.get(3).getAsString(), leg.get(2).getAsString(), dep);
            if (first == null) first = dep;
            last = arr;
            // Legs still ahead count as scheduled a day before the first departure (not later than
            // now), the earlier leg newest, so the app's newest item is the leg under way.
            Instant scheduled = first.toInstant().minusSeconds(86400);
            String code = "SCH";
            Instant update = (now.isBefore(scheduled) ? now : scheduled).minusSeconds(60 * items.size());
            if (!now.isBefore(arr.toInstant().plusSeconds(900))) {
                code = "ARR";
                update = arr.toInstant().plusSeconds(900);
            } else if (!now.isBefore(arr.toInstant())) {
                code = "ON";
                update = arr.toInstant();
            } else if (!now.isBefore(dep.toInstant())) {
                code = "DEP";
                update = dep.toInstant();
            }
            JsonObject item = new JsonObject();
            item.add("plannedDepartureAirport", airport(leg.get(0).getAsString(), language));
            item.add("actualDepartureAirport", airport(leg.get(0).getAsString(), language));
            item.add("plannedDestinationAirport", airport(leg.get(2).getAsString(), language));
            item.add("actualDestinationAirport", airport(leg.get(2).getAsString(), language));
            item.addProperty("flightNumber", number);
            item.addProperty("plannedDepartureDate", FORMAT.format(dep));
            item.addProperty("actualDepartureDate", FORMAT.format(dep));
            item.addProperty("plannedArrivalDate", FORMAT.format(arr));
            item.addProperty("actualArrivalDate", FORMAT.format(arr));
            item.add("equipment", flight.get("equipment"));
            item.addProperty("statusUpdate", FORMAT.format(update.atZone(dep.getZone())));
            item.addProperty("statusCode", code);
            item.addProperty("statusName", StandInServer.local(DATA.getAsJsonObject("statuses").getAsJsonObject(code), language));
            items.add(item);
            if (lastUpdate == null || update.isAfter(lastUpdate)) lastUpdate = update;
        }
        JsonArray legs = flight.getAsJsonArray("legs");
        JsonObject status = new JsonObject();
        status.addProperty("lastUpdate", FORMAT.format(lastUpdate.atZone(first.getZone())));
        status.addProperty("departureDate", FORMAT.format(first));
        status.addProperty("arrivalDate", FORMAT.format(last));
        status.addProperty("flightNumber", number);
        status.add("plannedDepartureAirport", airport(legs.get(0).getAsJsonArray().get(0).getAsString(), language));
        status.add("plannedDestinationAirport", airport(legs.get(legs.size() - 1).getAsJsonArray().get(2).getAsString(), language));
        status.add("status", items);
        return status;
    }

    /** The local time at the airport on the day, a day later when it would come before the previous time. */
    private static ZonedDateTime at(LocalDate day, String time, String airport, ZonedDateTime after) {
        ZonedDateTime t = ZonedDateTime.of(day, LocalTime.parse(time), ZoneId.of(DATA.getAsJsonObject("zones").get(airport).getAsString()));
        return after != null && t.isBefore(after) ? t.plusDays(1) : t;
    }

    /** A ConnectionAirport with the city's name in the language. */
    private static JsonObject airport(String code, String language) {
        JsonObject city = AirportRoutes.airport(code, language);
        JsonObject airport = new JsonObject();
        airport.addProperty("airportCode", code);
        airport.add("shortName", city.get("cityName"));
        airport.add("fullName", city.get("cityName"));
        return airport;
    }
}
