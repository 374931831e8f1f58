// Stand-in for the airline's REST API: the markets with their languages, for tests and the start.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Data: markets.json, the language names and the markets with their names in each language. */
public class MarketRoutes implements StandInServer.Routes {

    static final JsonObject DATA = StandInServer.data("markets.json").getAsJsonObject();

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/rest/markets/language/{languageCode}", true, call -> {
            String language = call.var("languageCode").toLowerCase();
            if (!DATA.getAsJsonObject("languages").has(language)) {
                call.error(404, "2055", "No market list for language " + language);
            } else {
                call.json(markets(null, language));
            }
        });
        // Names fall back to English for an unknown or empty language.
        server.route("GET", "/rest/markets/market/{marketCode}/language/{languageCode}", true, call -> {
            String language = call.var("languageCode").toLowerCase();
            call.json(markets(call.var("marketCode").toUpperCase(),
                    DATA.getAsJsonObject("languages").has(language) ? language : "en"));
        });
    }

    /** The market with the code, ignoring case, or null. */
    public static JsonObject market(String code) {
        for (JsonElement m : DATA.getAsJsonArray("markets")) {
            if (m.getAsJsonObject().get("marketCode").getAsString().equalsIgnoreCase(code)) return m.getAsJsonObject();
        }
        return null;
    }

    /** A Market: all markets as otherMarkets; without a code, the first whose default language it is. */
    private static JsonObject markets(String marketCode, String language) {
        JsonObject names = DATA.getAsJsonObject("languages");
        JsonArray others = new JsonArray();
        for (JsonElement e : DATA.getAsJsonArray("markets")) {
            JsonObject m = e.getAsJsonObject();
            String defaultLanguage = m.get("defaultLanguageCode").getAsString();
            if (marketCode == null && defaultLanguage.equals(language)) marketCode = m.get("marketCode").getAsString();
            JsonObject other = new JsonObject();
            other.add("marketCode", m.get("marketCode"));
            other.addProperty("marketName", StandInServer.local(m.getAsJsonObject("marketName"), language));
            other.addProperty("defaultLanguageCode", defaultLanguage);
            other.add("defaultLanguageName", names.get(defaultLanguage));
            other.add("defaultAirportCode", m.get("defaultAirportCode"));
            other.add("defaultCurrencyCode", m.get("defaultCurrencyCode"));
            JsonArray languages = new JsonArray();
            for (JsonElement code : m.getAsJsonArray("languages")) {
                JsonObject l = new JsonObject();
                l.add("languageCode", code);
                l.add("languageName", names.get(code.getAsString()));
                languages.add(l);
            }
            other.add("language", languages);
            others.add(other);
        }
        JsonObject market = new JsonObject();
        market.addProperty("marketCode", marketCode);
        market.addProperty("languageCode", language);
        market.add("otherMarkets", others);
        return market;
    }
}
