// Stand-in for the static host of the flight-status banner: its settings, pictures and pages, for tests and the start.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Data: "banner" in flight-status.json, a phone and a tablet item, each with the paths of its
 * picture (a solid rectangle of the width and colour) and of its destination page.
 */
public class FlightStatusBannerRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer server) {
        JsonObject items = FlightStatusRoutes.DATA.getAsJsonObject("banner");
        // The FlightStatusBanner, its addresses absolute on this server.
        server.route("GET", "/pre-test-static/inspiracje/img/FlightStatusBannerConfig.json", false, call -> {
            JsonObject banner = new JsonObject();
            for (Map.Entry<String, JsonElement> e : items.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("imageUrl", server.root() + e.getValue().getAsJsonObject().get("imageUrl").getAsString());
                item.addProperty("destinationUrl", server.root() + e.getValue().getAsJsonObject().get("destinationUrl").getAsString());
                banner.add(e.getKey(), item);
            }
            call.json(banner);
        });
        for (Map.Entry<String, JsonElement> e : items.entrySet()) {
            JsonObject item = e.getValue().getAsJsonObject();
            byte[] picture = StandInServer.png(item.get("width").getAsInt(), 16, Integer.parseInt(item.get("color").getAsString(), 16));
            server.route("GET", item.get("imageUrl").getAsString(), false, call -> call.send(200, "image/png", picture));
            server.route("GET", item.get("destinationUrl").getAsString(), false, call -> call.html(
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Offers</title></head>"
                    + "<body><h1>Offers for your " + e.getKey() + "</h1></body></html>"));
        }
    }
}
