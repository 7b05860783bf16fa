// Stand-in for the shop's Storefront API (Shopify), which cannot be had: its checkouts, kept in
// memory and computed from the catalogue (line prices of the variants sent, subtotal, included tax),
// the shipping rates of the data file for the address's country, its discount codes (percentage or
// fixed, with a minimum subtotal) and gift cards (with a balance), and the payment page at the
// checkout's webUrl, whose Pay button marks the checkout paid and adds it to its customer's orders.
package com.spoonstream.botella.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Locale;

import static com.spoonstream.botella.backend.Backend.*;

final class CheckoutRoutes {
    private CheckoutRoutes() {}

    static void install() {
        route("/checkout/(?<id>[^/]+)", r -> {
            JsonObject c = find("checkouts", "id", r.g("id"));
            if (c == null) return null;
            if (r.method.equals("POST") && !c.has("order_id")) pay(c);
            return page(c);
        });
    }

    /** Runs the fields of a request in their order: the checkout mutations and the node query. */
    static JsonObject run(JsonArray fields) {
        JsonObject out = new JsonObject(), data = new JsonObject();
        for (JsonElement f : fields) {
            String op = s(f.getAsJsonObject(), "operation");
            JsonObject a = f.getAsJsonObject().getAsJsonObject("arguments");
            if (op.equals("node")) {
                JsonObject c = find("checkouts", "id", s(a, "id"));
                data.add(op, c == null ? JsonNull.INSTANCE : checkout(c));
            } else data.add(op, mutate(op, a));
        }
        out.add("data", data);
        return out;
    }

    static JsonObject mutate(String op, JsonObject a) {
        JsonObject c;
        if (op.equals("checkoutCreate")) {
            JsonObject in = a.getAsJsonObject("input");
            c = new JsonObject();
            c.addProperty("email", s(in, "email"));
            c.addProperty("note", s(in, "note"));
            c.add("shipping_address", in.has("shippingAddress") ? in.get("shippingAddress") : JsonNull.INSTANCE);
            c.add("attributes", in.has("customAttributes") ? in.get("customAttributes") : new JsonArray());
            c.add("gift_cards", new JsonArray());
            String error = lines(c, in.has("lineItems") ? in.getAsJsonArray("lineItems") : new JsonArray());
            if (error != null) return payload(op, null, error);
            c = add("checkouts", c);
            c.addProperty("web_url", ExtraRoutes.base() + "/checkout/" + s(c, "id"));
            return payload(op, c, null);
        }
        c = find("checkouts", "id", s(a, "checkoutId"));
        if (c == null) return payload(op, null, "Checkout does not exist");
        if (c.has("order_id")) return payload(op, null, "Checkout is already completed");
        String error = null;
        switch (op) {
            case "checkoutEmailUpdateV2" -> c.addProperty("email", s(a, "email"));
            case "checkoutShippingAddressUpdateV2" -> {
                c.add("shipping_address", a.get("shippingAddress"));
                c.remove("shipping_line");
            }
            case "checkoutAttributesUpdateV2" -> {
                JsonObject in = a.getAsJsonObject("input");
                if (in.has("note")) c.addProperty("note", s(in, "note"));
                if (in.has("customAttributes")) c.add("attributes", in.get("customAttributes"));
            }
            case "checkoutLineItemsReplace" -> error = lines(c, a.getAsJsonArray("lineItems"));
            case "checkoutShippingLineUpdate" -> {
                JsonArray hit = where(rates(c), x -> s(x, "handle").equals(s(a, "shippingRateHandle")));
                if (hit.isEmpty()) error = "Shipping rate is not available for this checkout";
                else c.add("shipping_line", hit.get(0));
            }
            case "checkoutDiscountCodeApplyV2" -> {
                JsonObject code = find("discount_codes", "code", s(a, "discountCode").trim().toUpperCase(Locale.ROOT));
                if (code == null) error = "Discount code Unable to find a valid discount matching the code entered";
                else if (subtotal(c) < num(code, "minimum_subtotal")) error = underMinimum(code);
                else c.add("discount", code);
            }
            case "checkoutDiscountCodeRemove" -> c.remove("discount");
            case "checkoutGiftCardsAppend" -> {
                for (JsonElement code : a.getAsJsonArray("giftCardCodes")) {
                    JsonObject card = find("gift_cards", "code", code.getAsString().trim().toUpperCase(Locale.ROOT));
                    if (card == null || num(card, "balance") <= 0) { error = "Gift card code is invalid"; break; }
                    if (where(c.getAsJsonArray("gift_cards"), x -> s(x, "code").equals(s(card, "code"))).isEmpty()) {
                        JsonObject applied = new JsonObject();
                        applied.addProperty("id", "agc-" + s(c, "id") + "-" + s(card, "code"));
                        applied.addProperty("code", s(card, "code"));
                        c.getAsJsonArray("gift_cards").add(applied);
                    }
                }
            }
            case "checkoutGiftCardRemoveV2" -> {
                JsonArray hit = where(c.getAsJsonArray("gift_cards"), x -> s(x, "id").equals(s(a, "appliedGiftCardId")));
                if (hit.isEmpty()) error = "Applied gift card does not exist";
                else c.getAsJsonArray("gift_cards").remove(hit.get(0));
            }
            default -> throw new IllegalArgumentException("unknown operation " + op);
        }
        return payload(op, error == null ? c : null, error);
    }

    /** Sets the checkout's lines from line item inputs, priced from the catalogue; the error for an unknown variant. */
    static String lines(JsonObject c, JsonArray items) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject in = e.getAsJsonObject(), line = null;
            String gid = new String(Base64.getMimeDecoder().decode(s(in, "variantId")), StandardCharsets.UTF_8);
            String variantId = gid.substring(gid.lastIndexOf('/') + 1);
            for (JsonElement p : arr("products"))
                for (JsonElement v : p.getAsJsonObject().getAsJsonArray("variants"))
                    if (s(v.getAsJsonObject(), "id").equals(variantId)) {
                        line = new JsonObject();
                        line.addProperty("product_id", s(p.getAsJsonObject(), "id"));
                        line.addProperty("variant_id", variantId);
                        line.addProperty("title", s(p.getAsJsonObject(), "title"));
                        line.addProperty("variant_title", s(v.getAsJsonObject(), "title"));
                        line.addProperty("quantity", in.get("quantity").getAsInt());
                        line.addProperty("price", num(v.getAsJsonObject(), "price"));
                    }
            if (line == null) return "Variant " + variantId + " does not exist";
            out.add(line);
        }
        c.add("line_items", out);
        return null;
    }

    /** The data file's shipping rates for the country of the checkout's address (those without countries go everywhere). */
    static JsonArray rates(JsonObject c) {
        String country = c.get("shipping_address").isJsonObject() ? s(c.getAsJsonObject("shipping_address"), "country") : "";
        return where(arr("shipping_rates"), x -> !x.has("countries") || x.getAsJsonArray("countries").toString().contains("\"" + country + "\""));
    }

    static double subtotal(JsonObject c) {
        double sum = 0;
        for (JsonElement l : c.getAsJsonArray("line_items")) sum += num(l.getAsJsonObject(), "price") * num(l.getAsJsonObject(), "quantity");
        return sum;
    }

    static String underMinimum(JsonObject code) {
        return "Code " + s(code, "code") + " needs a subtotal of " + s(code, "minimum_subtotal") + " or more.";
    }

    /** The code's discount on the subtotal; none when the subtotal is under the code's minimum. */
    static double discount(JsonObject c) {
        if (!c.has("discount")) return 0;
        JsonObject code = c.getAsJsonObject("discount");
        double subtotal = subtotal(c);
        if (subtotal < num(code, "minimum_subtotal")) return 0;
        return Math.min(subtotal, s(code, "type").equals("percentage") ? subtotal * num(code, "value") / 100 : num(code, "value"));
    }

    static double total(JsonObject c) {
        return subtotal(c) - discount(c) + (c.has("shipping_line") ? num(c.getAsJsonObject("shipping_line"), "price") : 0);
    }

    static JsonObject money(double amount) {
        JsonObject m = new JsonObject();
        m.addProperty("amount", String.format(Locale.ROOT, "%.2f", amount));
        m.addProperty("currencyCode", s(db.getAsJsonObject("store").getAsJsonObject("currency"), "currency_code"));
        return m;
    }

    /** The Storefront Checkout of the kept one: totals with the tax included at the store's rate, gift cards paying what is due in turn. */
    static JsonObject checkout(JsonObject c) {
        JsonObject out = new JsonObject(), rates = new JsonObject();
        double total = total(c), due = total, taxRate = num(db, "checkout_tax_rate");
        out.addProperty("id", s(c, "id"));
        out.addProperty("webUrl", s(c, "web_url"));
        out.addProperty("note", s(c, "note"));
        // Always true in this stub, unlike Shopify, where requiresShipping is false when no line
        // item's variant needs shipping, as with a purely digital cart.
        out.addProperty("requiresShipping", true);
        // Fixed true here, and totalTaxV2 below backs the tax out of the total at one store-wide
        // rate; Shopify takes taxesIncluded from the store's tax setting and works the tax out
        // from the rates of the shipping address's region.
        out.addProperty("taxesIncluded", true);
        // Fixed false here, while Shopify reports taxExempt from the checkout's customer.
        out.addProperty("taxExempt", false);
        out.add("subtotalPriceV2", money(subtotal(c)));
        out.add("totalPriceV2", money(total));
        out.add("totalTaxV2", money(total * taxRate / (1 + taxRate)));
        out.add("shippingAddress", c.get("shipping_address"));
        JsonArray cards = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("gift_cards")) {
            JsonObject applied = e.getAsJsonObject(), card = find("gift_cards", "code", s(applied, "code")), g = new JsonObject();
            double used = Math.min(due, num(card, "balance"));
            due -= used;
            g.addProperty("id", s(applied, "id"));
            g.add("amountUsedV2", money(used));
            g.add("balanceV2", money(num(card, "balance") - used));
            cards.add(g);
        }
        out.add("appliedGiftCards", cards);
        out.add("paymentDueV2", money(due));
        JsonArray offered = new JsonArray();
        for (JsonElement e : rates(c)) {
            JsonObject rate = new JsonObject();
            rate.addProperty("handle", s(e.getAsJsonObject(), "handle"));
            rate.addProperty("title", s(e.getAsJsonObject(), "title"));
            rate.add("priceV2", money(num(e.getAsJsonObject(), "price")));
            offered.add(rate);
        }
        // Always true here, with the matching rates listed at once, unlike Shopify, where ready
        // can be false while rates are still being computed and clients poll the checkout until it
        // turns true.
        rates.addProperty("ready", true);
        rates.add("shippingRates", offered);
        out.add("availableShippingRates", rates);
        return out;
    }

    static JsonObject payload(String op, JsonObject c, String error) {
        JsonObject payload = new JsonObject(), e = new JsonObject();
        JsonArray errors = new JsonArray();
        if (error != null) {
            e.addProperty("message", error);
            errors.add(e);
        }
        payload.add("checkout", c == null ? JsonNull.INSTANCE : checkout(c));
        payload.add(op.equals("checkoutLineItemsReplace") ? "userErrors" : "checkoutUserErrors", errors);
        return payload;
    }

    /** Marks the checkout paid: the gift cards give what they paid, and an order of its customer (by email) joins the orders. */
    static void pay(JsonObject c) {
        JsonObject view = checkout(c), user = ExtraRoutes.user(s(c, "email")), order = new JsonObject();
        for (JsonElement e : c.getAsJsonArray("gift_cards")) {
            JsonObject card = find("gift_cards", "code", s(e.getAsJsonObject(), "code"));
            JsonObject used = where(view.getAsJsonArray("appliedGiftCards"), x -> s(x, "id").equals(s(e.getAsJsonObject(), "id"))).get(0).getAsJsonObject();
            card.addProperty("balance", num(card, "balance") - num(used.getAsJsonObject("amountUsedV2"), "amount"));
        }
        order.addProperty("customer_id", user == null ? "" : s(user, "id"));
        order.addProperty("name", "#" + (1001 + arr("orders").size()));
        order.addProperty("status", "unfulfilled");
        order.addProperty("financial_status", "paid");
        order.addProperty("created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        order.addProperty("total_price", total(c));
        order.addProperty("note", s(c, "note"));
        order.add("line_items", c.get("line_items"));
        order = add("orders", order);
        order.addProperty("order_status_url", ExtraRoutes.base() + "/orders/" + s(order, "id") + "/status");
        c.addProperty("order_id", s(order, "id"));
    }

    /** The payment page: the checkout's total and what is still due, with a Pay button; once paid, its order. */
    static String page(JsonObject c) {
        JsonObject view = checkout(c);
        StringBuilder html = new StringBuilder("<html><body><h1>Payment</h1><ul>");
        for (JsonElement e : c.getAsJsonArray("line_items")) {
            JsonObject l = e.getAsJsonObject();
            html.append("<li>").append(s(l, "title")).append(" (").append(s(l, "variant_title")).append(") x ").append(s(l, "quantity")).append("</li>");
        }
        html.append("</ul><p>Total: ").append(s(view.getAsJsonObject("totalPriceV2"), "amount"))
                .append(" ").append(s(view.getAsJsonObject("totalPriceV2"), "currencyCode")).append("</p>");
        if (c.has("order_id")) html.append("<p>Paid: order ").append(s(find("orders", "id", s(c, "order_id")), "name")).append("</p>");
        else html.append("<p>Due: ").append(s(view.getAsJsonObject("paymentDueV2"), "amount")).append("</p><form method=\"post\"><input type=\"hidden\" name=\"pay\" value=\"1\"><button type=\"submit\">Pay</button></form>");
        return html.append("</body></html>").toString();
    }
}
