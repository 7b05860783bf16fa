// Stand-in for the shop's Storefront API (Shopify), which cannot be had: customer login by password
// or multipass token, issuing access tokens it remembers, sign-up, password recovery, and the
// customer of a token with its addresses.
package com.spoonstream.botella.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.UUID;

import static com.spoonstream.botella.backend.Backend.*;

/**
 * Unlike Shopify's Storefront API, which parses a GraphQL query, the route dispatches on an
 * operation name and an arguments object in the JSON body, and each operation returns a fixed set
 * of fields whatever the request selects.
 */
final class ShopifyRoutes {
    private ShopifyRoutes() {}

    static void install() {
        route("/shopify/graphql", r -> {
            JsonObject out = new JsonObject(), data = new JsonObject(), a = r.body.getAsJsonObject("arguments");
            if (!s(db.getAsJsonObject("store"), "shopify_storefront_accesstoken").equals(r.headers.getOrDefault("x-shopify-storefront-access-token", "")))
                return errors("Invalid storefront access token");
            if (r.body.has("fields")) return CheckoutRoutes.run(r.body.getAsJsonArray("fields"));
            String op = s(r.body, "operation");
            if (op.equals("customerAccessTokenCreate")) {
                JsonObject u = ExtraRoutes.user(s(a, "email"));
                data.add(op, token(u != null && s(u, "password").equals(s(a, "password")) ? u : null));
            } else if (op.equals("customerAccessTokenCreateWithMultipass")) {
                JsonArray hit = where(arr("users"), u -> multipass(u).equals(s(a, "multipassToken")));
                data.add(op, token(hit.isEmpty() ? null : hit.get(0).getAsJsonObject()));
            } else if (op.equals("customerCreate")) {
                JsonObject in = a.getAsJsonObject("input"), body = new JsonObject();
                if (ExtraRoutes.user(s(in, "email")) != null) data.add(op, payload("customer", null, "Email has already been taken"));
                else {
                    for (String[] k : new String[][]{{"email", "email"}, {"password", "password"}, {"firstName", "first_name"}, {"lastName", "last_name"}, {"phone", "phone_number"}})
                        body.addProperty(k[1], s(in, k[0]));
                    data.add(op, payload("customer", customer(ExtraRoutes.register(body)), null));
                }
            } else if (op.equals("customerRecover")) {
                JsonObject u = ExtraRoutes.user(s(a, "email"));
                // Shopify emails a reset link; this stub only prints one, with a random id, to
                // standard output.
                if (u != null) System.out.println("Password reset link for " + s(u, "email") + ": " + ExtraRoutes.base() + "/account/reset/" + UUID.randomUUID());
                data.add(op, payload("customer", null, u == null ? "Could not find customer" : null));
            } else if (op.equals("customer")) {
                JsonObject u = customerOf(a);
                data.add(op, u == null ? JsonNull.INSTANCE : customer(u));
            } else if (op.startsWith("customerAddress")) {
                JsonObject u = customerOf(a);
                if (u == null) return errors("Unidentified customer");
                data.add(op, address(op, s(u, "id"), a));
            } else return errors("unknown operation " + op);
            out.add("data", data);
            return out;
        });
    }

    /** The multipass token the OTP login gives a user, taken here in place of Shopify's encrypted one. */
    static String multipass(JsonObject u) { return "multipass-" + s(u, "id"); }

    static JsonObject tokens() {
        if (!db.has("customer_tokens")) db.add("customer_tokens", new JsonObject());
        return db.getAsJsonObject("customer_tokens");
    }

    /** A CustomerAccessTokenCreatePayload: a new token for the user, or the error for no user. */
    static JsonObject token(JsonObject u) {
        if (u == null) return payload("customerAccessToken", null, "Unidentified customer");
        JsonObject token = new JsonObject();
        String value = UUID.randomUUID().toString().replace("-", "");
        tokens().addProperty(value, s(u, "id"));
        // The token has no expiresAt field, unlike Shopify's CustomerAccessToken.
        token.addProperty("accessToken", value);
        return payload("customerAccessToken", token, null);
    }

    static JsonObject customer(JsonObject u) {
        JsonObject c = new JsonObject();
        c.addProperty("id", s(u, "id"));
        c.addProperty("firstName", s(u, "first_name"));
        c.addProperty("lastName", s(u, "last_name"));
        c.addProperty("email", s(u, "email"));
        JsonArray addresses = new JsonArray();
        for (JsonElement e : where(arr("addresses"), x -> s(x, "customer_id").equals(s(u, "id")))) {
            addresses.add(mailing(e.getAsJsonObject()));
            if (e.getAsJsonObject().has("default") && e.getAsJsonObject().get("default").getAsBoolean()) c.add("defaultAddress", mailing(e.getAsJsonObject()));
        }
        // Shopify gives addresses as a paginated connection of edges and nodes; here they are a
        // plain array of every address.
        c.add("addresses", addresses);
        return c;
    }

    static JsonObject customerOf(JsonObject arguments) { return find("users", "id", s(tokens(), s(arguments, "customerAccessToken"))); }

    /** Storefront's MailingAddress fields and the keys of this server's addresses. */
    private static final String[][] ADDRESS_KEYS = {{"firstName", "name"}, {"lastName", "last_name"}, {"company", "company"}, {"address1", "address1"},
            {"address2", "address2"}, {"city", "city"}, {"province", "state"}, {"country", "country"}, {"zip", "zipcode"}, {"phone", "phone"}};

    static JsonObject mailing(JsonObject a) {
        JsonObject m = new JsonObject();
        m.addProperty("id", s(a, "id"));
        for (String[] k : ADDRESS_KEYS) m.addProperty(k[0], s(a, k[1]));
        return m;
    }

    /** Adds, changes or removes an address of the customer; the first one added is the default, and so is the next one left when it goes. */
    static JsonObject address(String op, String customerId, JsonObject arguments) {
        JsonArray own = where(arr("addresses"), x -> s(x, "customer_id").equals(customerId));
        JsonObject a = op.equals("customerAddressCreate") ? null : find("addresses", "id", s(arguments, "id")), in = arguments.getAsJsonObject("address");
        if (!op.equals("customerAddressCreate") && (a == null || !s(a, "customer_id").equals(customerId))) return payload("customerAddress", null, "Address does not exist");
        if (op.equals("customerAddressDelete")) {
            arr("addresses").remove(a);
            if (a.has("default") && a.get("default").getAsBoolean() && own.size() > 1) own.get(own.get(0) == a ? 1 : 0).getAsJsonObject().addProperty("default", true);
            JsonObject out = payload("customerAddress", null, null);
            out.addProperty("deletedCustomerAddressId", s(a, "id"));
            return out;
        }
        for (String required : new String[]{"address1", "city", "country"})
            if (s(in, required).isEmpty()) return payload("customerAddress", null, Character.toUpperCase(required.charAt(0)) + required.substring(1) + " can't be blank");
        if (a == null) {
            JsonObject fresh = new JsonObject();
            fresh.addProperty("customer_id", customerId);
            fresh.addProperty("default", own.isEmpty());
            a = add("addresses", fresh);
        }
        for (String[] k : ADDRESS_KEYS) a.addProperty(k[1], s(in, k[0]));
        return payload("customerAddress", mailing(a), null);
    }

    /** A customer mutation's payload: what it made under [key], or the user error that stopped it. */
    static JsonObject payload(String key, JsonObject made, String error) {
        JsonObject payload = new JsonObject(), e = new JsonObject();
        JsonArray errors = new JsonArray();
        if (error != null) {
            // Shopify's customer user errors also carry code and field; these carry only the
            // message.
            e.addProperty("message", error);
            errors.add(e);
        }
        payload.add(key, made == null ? JsonNull.INSTANCE : made);
        payload.add("customerUserErrors", errors);
        return payload;
    }

    static JsonObject errors(String message) {
        JsonObject out = new JsonObject(), e = new JsonObject();
        JsonArray all = new JsonArray();
        e.addProperty("message", message);
        all.add(e);
        out.add("errors", all);
        return out;
    }
}
