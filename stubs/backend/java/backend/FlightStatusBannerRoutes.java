// Stand-in for the static host of the flight-status banner: its settings, pictures and pages, for tests and the start.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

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
            server.route("GET", item.get("imageUrl").getAsString(), false, call -> {
                BufferedImage picture = new BufferedImage(item.get("width").getAsInt(), 16, BufferedImage.TYPE_INT_RGB);
                Graphics g = picture.getGraphics();
                g.setColor(new Color(Integer.parseInt(item.get("color").getAsString(), 16)));
                g.fillRect(0, 0, picture.getWidth(), 16);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(picture, "png", png);
                call.send(200, "image/png", png.toByteArray());
            });
            server.route("GET", item.get("destinationUrl").getAsString(), false, call -> call.html(
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Offers</title></head>"
                    + "<body><h1>Offers for your " + e.getKey() + "</h1></body></html>"));
        }
    }
}
