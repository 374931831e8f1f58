// Stand-in for the airline's CMS: the list of its pages and the pages, for tests and the start.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Data: cms.json, the page types that the app's web view screens ask for, with their titles; pages.json, their content. */
public class CmsRoutes implements StandInServer.Routes {

    static final JsonObject DATA = StandInServer.data("cms.json").getAsJsonObject();
    static final JsonObject PAGES = StandInServer.data("pages.json").getAsJsonObject();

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
        // A page in a language of the market: its content in div.main (data: pages.json) between
        // the site's header and footer, linking to the other pages.
        server.route("GET", "/cms/pages/{market}/{lang}/{page}", false, call -> {
            String name = call.var("page").replaceAll("\\.html$", "");
            JsonObject market = MarketRoutes.market(call.var("market"));
            JsonElement title = DATA.getAsJsonObject("pages").get(name);
            if (market == null || !market.getAsJsonArray("languages").contains(new JsonPrimitive(call.var("lang")))
                    || title == null || !PAGES.has(name)) {
                call.send(404, "text/html;charset=UTF-8", "<html><body><h1>Not found</h1></body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            call.html("<!DOCTYPE html><html lang=\"" + call.var("lang") + "\"><head><meta charset=\"utf-8\"><title>" + title.getAsString()
                    + "</title></head><body><div class=\"header\">Site header</div><div class=\"main\"><div id=\"back-button\">"
                    + "<a href=\"javascript:history.back()\">Back</a></div><h1>" + title.getAsString() + "</h1>" + PAGES.get(name).getAsString()
                    + "</div><div class=\"footer\">Site footer</div></body></html>");
        });
    }
}
