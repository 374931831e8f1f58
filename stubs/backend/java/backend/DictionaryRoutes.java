// Stand-in for the airline's REST API dictionaries, for tests and the start.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Data: dictionaries.json, each dictionary's entries ({"key", "value"}) by language. */
public class DictionaryRoutes implements StandInServer.Routes {

    static final JsonObject DATA = StandInServer.data("dictionaries.json").getAsJsonObject();

    @Override
    public void register(StandInServer server) {
        // The entries in the language, else in English.
        server.route("GET", "/rest/dictionaries/{dictionaryName}/{languageCode}", true, call -> {
            JsonObject dictionary = DATA.getAsJsonObject(call.var("dictionaryName").toUpperCase());
            if (dictionary == null) {
                call.error(404, "404", "No dictionary " + call.var("dictionaryName"));
                return;
            }
            JsonElement entries = dictionary.get(call.var("languageCode").toLowerCase());
            JsonObject answer = new JsonObject();
            answer.add("dictionary", entries != null ? entries : dictionary.get("en"));
            call.json(answer);
        });
    }
}
