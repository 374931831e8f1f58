// Stand-in for the airline's REST API: profiles (logins) and their customers' details kept in memory, for tests and the start.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Data: profiles.json, profiles to start with (one not yet activated). Codes: 2056 the user name is
 * taken, 2079 the account is not activated, 2057 no such user, 2058 wrong user name or password.
 */
public class AccountRoutes implements StandInServer.Routes {

    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    /** Per section of a customer: the path word, the field of the details, two required fields. */
    private static final String[][] SECTIONS = {{"address", "address", "city", "postalCode"},
            {"phonenumber", "phone", "countryPrefix", "phoneNumber"}, {"b2ccard", "frequentFlyer", "cardPrefix", "cardNumber"}};

    @Override
    public void register(final StandInServer server) {
        for (JsonElement e : StandInServer.data("profiles.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            JsonObject customer = p.getAsJsonObject("customer");
            customer.addProperty("id", server.nextId());
            server.customers.put(customer.get("id").getAsLong(), customer);
            create(server, str(p, "userName"), str(p, "password"), p.get("active").getAsBoolean(), customer);
        }
        server.route("POST", "/rest/profiles/authenticate", true, call -> {
            JsonObject login = call.body(JsonObject.class);
            JsonObject p = login == null ? null : byName(server, str(login, "userName"));
            if (p == null || !str(p, "password").equals(str(login, "password"))) {
                call.error(403, "2058", "Wrong user name or password");
            } else if (!p.get("active").getAsBoolean()) {
                call.error(403, "2079", "The account is not activated");
            } else {
                p.addProperty("token", UUID.randomUUID().toString());
                JsonObject user = new JsonObject();
                user.add("token", p.get("token"));
                user.add("customerId", p.get("customerId"));
                user.add("profileId", p.get("profileId"));
                call.json(user);
            }
        });
        // Turns the customer sent (the anonymous one of the app) into the profile's customer.
        server.route("POST", "/rest/profiles/new/market/{marketCode}/language/{languageCode}", true, call -> {
            JsonObject request = call.body(JsonObject.class);
            String name = request == null ? null : str(request, "userName");
            String password = name == null ? null : str(request, "password");
            if (MarketRoutes.market(call.var("marketCode")) == null) {
                call.error(404, "404", "Unknown market " + call.var("marketCode"));
                return;
            } else if (name == null || !name.matches(EMAIL) || password == null || password.length() < 6) {
                call.error(400, "400", "A user name (e-mail) and a password of 6 characters or more are required");
                return;
            }
            synchronized (server.profiles) {
                JsonObject old = byName(server, name);
                if (old != null) {
                    call.error(409, old.get("active").getAsBoolean() ? "2056" : "2079", "The user name is taken");
                    return;
                }
                JsonObject customer = request.has("customerId") ? server.customers.get(request.get("customerId").getAsLong()) : null;
                if (customer == null || customer.has("profileId")) {
                    customer = new JsonObject();
                    customer.addProperty("id", server.nextId());
                    server.customers.put(customer.get("id").getAsLong(), customer);
                }
                customer.addProperty("marketCode", call.var("marketCode").toUpperCase());
                customer.addProperty("languageCode", call.var("languageCode").toLowerCase());
                customer.add("permissions", request.get("permission"));
                create(server, name, password, true, customer);
                JsonObject answer = new JsonObject();
                answer.add("customerId", customer.get("id"));
                call.json(answer);
            }
        });
        server.route("GET", "/rest/profiles/password/reset/user/{user}/service/PORTAL", true, call -> {
            JsonObject p = byName(server, call.var("user"));
            if (p == null) {
                call.error(404, "2057", "No such user");
            } else if (!p.get("active").getAsBoolean()) {
                call.error(403, "2079", "The account is not activated");
            } else {
                call.json(new JsonObject());
            }
        });
        server.route("POST", "/rest/profiles/password/change", true, call -> {
            JsonObject change = call.body(JsonObject.class);
            JsonObject p = change == null ? null : profile(server, call, str(change, "profileId"), null);
            String password = p == null ? null : str(change, "password");
            if (p == null) {
                call.error(401, "401", "Not signed in");
            } else if (!str(p, "password").equals(str(change, "oldPassword"))) {
                call.error(403, "2058", "Wrong password");
            } else if (password == null || password.length() < 6) {
                call.error(400, "400", "The new password is too short");
            } else {
                p.addProperty("password", password);
                call.json(new JsonObject());
            }
        });
        server.route("GET", "/rest/customers/id/{customerId}/profileId/{profileId}", true, call -> {
            JsonObject p = profile(server, call, call.var("profileId"), call.var("customerId"));
            if (p == null) {
                call.error(401, "401", "Not signed in");
                return;
            }
            JsonObject customer = server.customers.get(p.get("customerId").getAsLong());
            synchronized (customer) {
                JsonObject details = customer.deepCopy();
                details.add("permission", details.remove("permissions"));
                call.json(details);
            }
        });
        server.route("GET", "/rest/customers/delete/profileId/{profileId}/id/{customerId}", true, call -> {
            JsonObject p = profile(server, call, call.var("profileId"), call.var("customerId"));
            if (p == null) {
                call.error(401, "401", "Not signed in");
            } else {
                server.profiles.remove(p.get("profileId").getAsLong());
                server.customers.remove(p.get("customerId").getAsLong());
                call.json(new JsonObject());
            }
        });
        for (final String[] section : SECTIONS) {
            // Stores the one (primary) entry of the section, keeping its id when it has one.
            server.route("POST", "/rest/customers/" + section[0] + "/profileId/{profileId}", true, call -> {
                JsonObject item = call.body(JsonObject.class);
                JsonObject p = item == null ? null : profile(server, call, call.var("profileId"), str(item, "customerId"));
                if (p == null) {
                    call.error(401, "401", "Not signed in");
                } else if (str(item, section[2]) == null || str(item, section[3]) == null) {
                    call.error(400, "400", "Missing " + section[2] + " or " + section[3]);
                } else {
                    JsonObject customer = server.customers.get(p.get("customerId").getAsLong());
                    synchronized (customer) {
                        JsonObject old = customer.getAsJsonObject(section[1]);
                        item.addProperty("id", old != null ? old.get("id").getAsLong() : server.nextId());
                        customer.add(section[1], item);
                    }
                    call.json(new JsonObject());
                }
            });
            server.route("GET", "/rest/customers/" + section[0] + "/profileId/{profileId}/customerId/{customerId}/id/{id}", true, call -> {
                JsonObject p = profile(server, call, call.var("profileId"), call.var("customerId"));
                JsonObject customer = p == null ? null : server.customers.get(p.get("customerId").getAsLong());
                if (p == null) {
                    call.error(401, "401", "Not signed in");
                    return;
                }
                synchronized (customer) {
                    JsonObject old = customer.getAsJsonObject(section[1]);
                    if (old == null || !str(old, "id").equals(call.var("id"))) {
                        call.error(404, "404", "No " + section[1] + " " + call.var("id"));
                    } else {
                        customer.remove(section[1]);
                        call.json(new JsonObject());
                    }
                }
            });
        }
    }

    /** A text field, or null when absent or empty. */
    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    /**
     * The profile of the id when the call carries the token of its last login and, given a
     * customer id, the profile is that customer's; else null.
     */
    static JsonObject profile(StandInServer server, Call call, String profileId, String customerId) {
        JsonObject p = profileId != null && profileId.matches("\\d+") ? server.profiles.get(Long.valueOf(profileId)) : null;
        String token = call.header("access_token");
        if (p == null || token == null || !token.equals(str(p, "token"))
                || customerId != null && !customerId.equals(str(p, "customerId"))) {
            return null;
        }
        return p;
    }

    private static JsonObject byName(StandInServer server, String userName) {
        for (JsonObject p : server.profiles.values()) {
            if (str(p, "userName").equalsIgnoreCase(userName)) return p;
        }
        return null;
    }

    private static void create(StandInServer server, String userName, String password, boolean active, JsonObject customer) {
        long id = server.nextId();
        JsonObject email = new JsonObject();
        email.addProperty("emailAddress", userName);
        customer.add("email", email);
        customer.addProperty("profileId", id);
        JsonObject p = new JsonObject();
        p.addProperty("profileId", id);
        p.add("customerId", customer.get("id"));
        p.addProperty("userName", userName);
        p.addProperty("password", password);
        p.addProperty("active", active);
        server.profiles.put(id, p);
    }
}
