// Stand-in for the airline's REST API: newsletter subscriptions kept in memory, for tests and the start.
package backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A Subscription per e-mail; signing up an e-mail again is refused with 2056. */
public class NewsletterRoutes implements StandInServer.Routes {

    private final Map<String, JsonObject> subscriptions = new ConcurrentHashMap<>();

    @Override
    public void register(StandInServer server) {
        server.route("POST", "/rest/contact", true, call -> {
            JsonObject s = call.body(JsonObject.class);
            String email = s == null ? null : AccountRoutes.str(s, "email");
            if (email == null || !email.matches(AccountRoutes.EMAIL) || AccountRoutes.str(s, "firstName") == null
                    || MarketRoutes.market(AccountRoutes.str(s, "marketCode")) == null) {
                call.error(400, "400", "An e-mail, a first name and a known market are required");
            } else if (subscriptions.putIfAbsent(email.toLowerCase(), s) != null) {
                call.error(409, "2056", email + " is signed up already");
            } else {
                call.json(new JsonObject());
            }
        });
    }
}
