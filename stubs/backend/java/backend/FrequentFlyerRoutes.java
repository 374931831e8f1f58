// Stand-in for the airline's REST API: the frequent-flyer dictionary the profile's card line is picked from, for tests and the start.
package backend;

import com.google.gson.JsonObject;

/** Data: frequent_flyer.json, the entries (key: the programme's airline code) by dictionary name. */
public class FrequentFlyerRoutes implements StandInServer.Routes {

    static final JsonObject DATA = StandInServer.data("frequent_flyer.json").getAsJsonObject();

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/rest/dictionaries/{dictionaryName}/{languageCode}", true, call -> {
            if (!DATA.has(call.var("dictionaryName"))) {
                call.error(404, "404", "No dictionary " + call.var("dictionaryName"));
                return;
            }
            JsonObject answer = new JsonObject();
            answer.add("dictionary", DATA.get(call.var("dictionaryName")));
            call.json(answer);
        });
    }
}
