// Stand-in for the airline's REST API: anonymous customers kept in memory, for tests and the start.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class CustomerRoutes implements StandInServer.Routes {

    @Override
    public void register(final StandInServer server) {
        server.route("GET", "/rest/customers/new/market/{marketCode}/language/{languageCode}", true, call -> {
            if (MarketRoutes.market(call.var("marketCode")) == null) {
                call.error(404, "404", "Unknown market " + call.var("marketCode"));
                return;
            }
            long id = server.nextId();
            JsonObject customer = new JsonObject();
            customer.addProperty("id", id);
            customer.addProperty("marketCode", call.var("marketCode").toUpperCase());
            customer.addProperty("languageCode", call.var("languageCode").toLowerCase());
            server.customers.put(id, customer);
            JsonObject answer = new JsonObject();
            answer.addProperty("customerId", id);
            call.json(answer);
        });
        // Stores the fields sent (a CustomerUpdateRequestModel) on the customer of its id.
        server.route("POST", "/rest/customers/update", true, call -> {
            JsonObject update = call.body(JsonObject.class);
            JsonObject customer = update == null || !update.has("id") ? null : server.customers.get(update.get("id").getAsLong());
            String profileId = call.query("profileId");
            if (customer == null) {
                call.error(404, "404", "Unknown customer");
            } else if (profileId != null && AccountRoutes.profile(server, call, profileId, update.get("id").getAsString()) == null) {
                call.error(401, "401", "Not signed in");
            } else {
                synchronized (customer) {
                    for (Map.Entry<String, JsonElement> e : update.entrySet()) customer.add(e.getKey(), e.getValue());
                    if (profileId != null) customer.addProperty("profileId", Long.valueOf(profileId));
                }
                call.json(new JsonObject());
            }
        });
    }
}
