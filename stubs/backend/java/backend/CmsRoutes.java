// Stand-in for the airline's CMS: the list of its pages and the pages, for tests and the start.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Data: cms.json, the page types that the app's web view screens ask for, with their titles. */
public class CmsRoutes implements StandInServer.Routes {

    static final JsonObject DATA = StandInServer.data("cms.json").getAsJsonObject();

    @Override
    public void register(StandInServer server) {
        // SiteVersion[]: each page type in every market and language at /pages/{market}/{lang}/{type}.html.
        server.route("GET", "/cms/public-resources.json", true, call -> {
            JsonArray sites = new JsonArray();
            for (Map.Entry<String, JsonElement> page : DATA.getAsJsonObject("pages").entrySet()) {
                JsonArray versions = new JsonArray();
                for (JsonElement e : MarketRoutes.DATA.getAsJsonArray("markets")) {
                    String market = e.getAsJsonObject().get("marketCode").getAsString();
                    for (JsonElement language : e.getAsJsonObject().getAsJsonArray("languages")) {
                        JsonObject version = new JsonObject();
                        version.add("lang", language);
                        version.addProperty("market", market);
                        version.addProperty("path", "/pages/" + market.toLowerCase() + "/" + language.getAsString() + "/" + page.getKey() + ".html");
                        versions.add(version);
                    }
                }
                JsonObject site = new JsonObject();
                site.addProperty("type", page.getKey());
                site.add("versions", versions);
                sites.add(site);
            }
            call.json(sites);
        });
        server.route("GET", "/cms/pages/*", false, call -> {
            String name = call.var("*").replaceAll(".*/|\\.html$", "");
            JsonElement title = DATA.getAsJsonObject("pages").get(name);
            String heading = title != null ? title.getAsString() : name;
            call.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + heading + "</title></head><body>"
                    + "<div class=\"header\">Site header</div><div class=\"main\"><h1>" + heading + "</h1>"
                    + "<p>Page " + call.var("*") + "</p></div></body></html>");
        });
    }
}
