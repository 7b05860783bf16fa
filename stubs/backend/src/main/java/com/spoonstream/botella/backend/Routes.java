// Stand-in for the app's own server API, which cannot be had: the endpoints the app calls, each
// computing its answer from the request and the stand-in's data and state.
package com.spoonstream.botella.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.spoonstream.botella.backend.Backend.*;

final class Routes {
    private Routes() {}

    static void install() {
        // store data (ApiClient.fetchStoreData, the splash's Retrofit call)
        route("(/api)?/v2/storedata", Routes::storeData);
        // catalogue
        route("/v3/products", Routes::products);
        route("/v1/fetchProducts/withID", r -> ok("products", byIds(r.q("ids"))));
        route("/v2/product|/shopifyProduct", r -> {
            JsonObject p = r.q("handle").isEmpty() ? find("products", "id", r.q("productid")) : find("products", "handle", r.q("handle"));
            return p == null ? fail("product not found") : ok("product", view(p));
        });
        route("/v0.6/pincodecheck", r -> {
            JsonObject zone = zone(r.q("pincode"));
            JsonObject out = zone == null ? fail("We do not deliver to " + r.q("pincode")) : ok();
            out.addProperty("deliverable", zone != null);
            if (zone != null) out.addProperty("message", "Delivers to " + s(zone, "name"));
            return out;
        });
        // cart and delivery
        route("/checkout/availability", Routes::availability);
        route("/zipcode_validator", r -> {
            JsonObject zone = zone(r.q("zipcode"));
            JsonObject out = zone == null ? fail("invalid zipcode") : ok("zone", zone);
            out.addProperty("valid", zone != null);
            return out;
        });
        route("/deliveryareas", r -> {
            JsonArray areas = where(arr("delivery_zones"), z -> r.q("country").isEmpty() || s(z, "country").equalsIgnoreCase(r.q("country")));
            JsonObject config = new JsonObject();
            config.addProperty("checkout_attribute_key", "Delivery-Area");
            JsonObject out = ok("areas", areas);
            out.add("config", config);
            return out;
        });
        route("/deliveryslots", r -> {
            JsonObject zone = r.q("zipcode").isEmpty() ? null : zone(r.q("zipcode"));
            String day = r.q("day").toLowerCase(Locale.ROOT);
            JsonArray slots = new JsonArray();
            if (zone != null && zone.getAsJsonArray("days").contains(new JsonPrimitive(weekday(day)))) slots = zone.getAsJsonArray("time_slots");
            return ok("slots", slots);
        });
        // notifications, credits, orders, reviews
        route("/getNotifications", r -> ok("data", arr("notifications")));
        route("/v1/get_store_credits", r -> {
            JsonObject user = find("users", "id", r.q("customer_id"));
            if (user == null) return fail("customer not found");
            JsonObject out = ok();
            out.addProperty("current_points", s(user, "reward_points"));
            return out;
        });
        route("/add_tags_to_order", r -> {
            JsonObject order = find("orders", "id", r.q("order_id"));
            if (order == null) return fail("order not found");
            order.addProperty("tags", "app-order,device:" + r.q("device_id"));
            return ok("order", order);
        });
        route("/v3/get_orders", r -> {
            JsonArray own = where(arr("orders"), o -> s(o, "customer_id").equals(r.q("customer_id")));
            own.asList().sort(Comparator.comparing((JsonElement o) -> s(o.getAsJsonObject(), "created_at")).reversed());
            return ok("orders", own);
        });
        route("/v1/reviews", r -> reviews(r.q("productid"), r.q("page")));
        route("/v1/write_review_eligible", r -> {
            JsonObject out = ok();
            out.addProperty("eligible", bought(r.q("customerid"), r.q("productid")));
            return out;
        });
        // live sale (AgoraLiveBroadcastActivity)
        route("/qualaro/live_video/(?<status>start|stop)", r -> {
            JsonObject sale = find("live_sales", "id", r.q("live_id"));
            if (sale == null) return fail("live sale not found");
            // a sale starts when its host goes live, and a host who leaves before that leaves it pending
            boolean start = r.g("status").equals("start");
            if (start) sale.addProperty("started_at", System.currentTimeMillis() / 1000);
            if (start || s(sale, "status").equals("live")) sale.addProperty("status", start ? "live" : "ended");
            sale.addProperty("agora_uid", r.q("agora_uid"));
            return ok("live_video", sale);
        });
        route("/v1/live_video/current_pending", r -> liveSale("pending"));
        route("/v1/live_video/current_live", r -> liveSale("live"));
        // Blynk analytics (AnalyticsEvents and the Blynk Retrofit interface)
        route("/v4/blynk/analytics/.*", r -> {
            JsonObject event = r.body.deepCopy();
            event.addProperty("event_id", r.q("id"));
            return ok("event", add("events", event));
        });
        ExtraRoutes.install();
        ShopifyRoutes.install();
        CheckoutRoutes.install();
        // the replays' video: one hour of a plain colour
        route("/media/.+\\.mp4", r -> {
            try (java.io.InputStream in = Backend.class.getResourceAsStream("/replay.mp4")) { return in.readAllBytes(); }
            catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        });
        // the data's images: a plain picture in a colour of its own per name
        route("/media/.+\\.png", r -> {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(320, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(new java.awt.Color(r.path.hashCode() & 0x7F7F7F | 0x404040));
            g.fillRect(0, 0, 320, 320);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            try { javax.imageio.ImageIO.write(image, "png", png); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
            return png.toByteArray();
        });
        // any list of the data (addresses, users, orders...): read with field filters, add, change, remove
        route("/data/(?<list>[a-z_]+)(/(?<id>[^/]+))?", r -> {
            String id = r.g("id");
            if (id == null) {
                if (r.method.equals("POST")) return ok("item", add(r.g("list"), r.body));
                return ok("items", where(arr(r.g("list")), o -> r.q.entrySet().stream().allMatch(f -> f.getKey().equals("appid") || s(o, f.getKey()).equals(f.getValue()))));
            }
            JsonObject item = find(r.g("list"), "id", id);
            if (item == null) return fail("not found");
            if (r.method.equals("DELETE")) arr(r.g("list")).remove(item);
            else r.body.entrySet().forEach(f -> item.add(f.getKey(), f.getValue()));
            return ok("item", item);
        });
    }

    /** The store of the app id asked, under the name its clients or geo_locations entry gives it, with that entry's config. */
    static Object storeData(Backend.Req r) {
        JsonObject store = db.getAsJsonObject("store").deepCopy(), client = find("clients", "appid", r.q("appid"));
        JsonArray geo = where(store.getAsJsonArray("geo_locations"), g -> s(g, "appid").equals(r.q("appid")));
        JsonObject entry = client != null ? client : geo.isEmpty() ? null : geo.get(0).getAsJsonObject();
        if (entry == null) throw new IllegalArgumentException("No store has the app id " + r.q("appid"));
        store.addProperty("app_name", s(entry, client != null ? "name" : "display_name"));
        if (entry.has("config")) entry.getAsJsonObject("config").entrySet().forEach(f -> store.getAsJsonObject("config").add(f.getKey(), f.getValue()));
        JsonObject all = store.getAsJsonObject("translations");
        String lang = all.has(r.q("language_code")) ? r.q("language_code") : "en";
        store.add("translations", all.get(lang));
        store.addProperty("language_code", lang);
        store.addProperty("version", r.q("version"));
        JsonArray live = where(arr("live_sales"), x -> s(x, "status").equals("live"));
        store.add("live_sale", live.isEmpty() ? null : live.get(0));
        return ok("data", store);
    }

    /** Search, collection, handle and vendor queries over the catalogue, sorted and paged. */
    static Object products(Backend.Req r) {
        String q = r.q("q").toLowerCase(Locale.ROOT), vendor = r.q("vendor"), collection = r.q("collectionid"), handle = r.q("handle");
        if (!handle.isEmpty()) { JsonObject c = find("collections", "handle", handle); collection = c == null ? "-" : s(c, "id"); }
        String coll = collection;
        JsonObject filter = r.q("filter").startsWith("{") ? com.google.gson.JsonParser.parseString(r.q("filter")).getAsJsonObject() : new JsonObject();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : where(arr("products"), p ->
                (q.isEmpty() || (s(p, "title") + " " + s(p, "tags") + " " + s(p, "vendor") + " " + s(p, "product_type")).toLowerCase(Locale.ROOT).contains(q))
                        && (vendor.isEmpty() || s(p, "vendor").equalsIgnoreCase(vendor))
                        && (coll.isEmpty() || p.getAsJsonArray("collections").contains(new JsonPrimitive(coll)))
                        && filter.entrySet().stream().allMatch(f -> f.getValue().getAsJsonArray().contains(p.get(f.getKey())))))
            hits.add(e.getAsJsonObject());
        Comparator<JsonObject> byPrice = Comparator.comparingDouble(p -> num(line(p), "price"));
        switch (r.q("sort")) {
            case "price-ascending": hits.sort(byPrice); break;
            case "price-descending": hits.sort(byPrice.reversed()); break;
            case "title-ascending": hits.sort(Comparator.comparing(p -> s(p, "title"))); break;
            case "title-descending": hits.sort(Comparator.comparing((JsonObject p) -> s(p, "title")).reversed()); break;
            default:
        }
        int page = r.q("cursor").isEmpty() ? Math.max(1, r.q("page").isEmpty() ? 1 : Integer.parseInt(r.q("page"))) : Integer.parseInt(r.q("cursor"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(hits.size(), page * PAGE_SIZE); i++) out.add(view(hits.get(i)));
        JsonObject res = ok("products", out);
        res.addProperty("total", hits.size());
        res.addProperty("page", page);
        res.addProperty("has_next_page", page * PAGE_SIZE < hits.size());
        res.addProperty("cursor", page * PAGE_SIZE < hits.size() ? String.valueOf(page + 1) : "");
        if (r.q("suggestion_call").equals("true")) {
            JsonArray words = new JsonArray();
            hits.forEach(p -> words.add(s(p, "title")));
            res.add("suggestions", words);
        }
        return res;
    }

    /** Whether the customer has an order holding the product. */
    static boolean bought(String customerId, String productId) {
        return !where(arr("orders"), o -> s(o, "customer_id").equals(customerId)
                && !where(o.getAsJsonArray("line_items"), l -> s(l, "product_id").equals(productId)).isEmpty()).isEmpty();
    }

    static JsonArray byIds(String ids) {
        JsonArray out = new JsonArray();
        for (String id : ids.split(",")) { JsonObject p = find("products", "id", id.trim()); if (p != null) out.add(view(p)); }
        return out;
    }

    /** The variant a product is sold as by default: its first in stock, else its first. */
    static JsonObject line(JsonObject p) {
        JsonArray inStock = where(p.getAsJsonArray("variants"), v -> num(v, "inventoryQuantity") > 0);
        return (inStock.isEmpty() ? p.getAsJsonArray("variants") : inStock).get(0).getAsJsonObject();
    }

    /** The product as the app reads it: with the fields of its default variant as a cart line. */
    static JsonObject view(JsonObject p) {
        JsonObject out = p.deepCopy(), v = line(p);
        out.add("optionString", v.get("id"));
        out.add("optionTitle", v.get("title"));
        out.add("sku", v.get("sku"));
        out.add("barcode", v.get("barcode"));
        out.add("availableQuantity", v.get("inventoryQuantity"));
        out.add("sellingPrice", v.get("price"));
        out.add("retailPrice", v.get("compareAtPrice"));
        return out;
    }

    static JsonObject variant(String productId, String variantId) {
        JsonObject p = find("products", "id", productId);
        if (p == null) return null;
        JsonArray v = where(p.getAsJsonArray("variants"), x -> variantId.isEmpty() || s(x, "id").equals(variantId));
        return v.isEmpty() ? null : v.get(0).getAsJsonObject();
    }

    /** Stock of each cart line ({"products":[{product_id, variant_id, quantity}]}); minmaxify limits and messages, or Telrivel delivery flags, when asked. */
    static Object availability(Backend.Req r) {
        JsonArray lines = r.body.getAsJsonArray("products");
        boolean minmax = r.q("minmaxify").equals("true"), telrivel = r.q("availabilty").equals("telrivel");
        JsonObject limits = db.getAsJsonObject("minmaxify");
        JsonArray data = new JsonArray();
        boolean disabled = false;
        double subtotal = 0;
        int items = 0;
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject(), out = line.deepCopy();
            JsonObject v = variant(s(line, "product_id"), s(line, "variant_id"));
            int stock = v == null ? 0 : (int) num(v, "inventoryQuantity"), qty = (int) num(line, "quantity");
            JsonObject p = find("products", "id", s(line, "product_id"));
            out.addProperty("title", p == null ? "" : s(p, "title"));
            out.addProperty("available_quantity", stock);
            out.addProperty("price", v == null ? 0 : num(v, "price"));
            out.addProperty("weight", v == null ? 0 : num(v, "weight"));
            out.addProperty("available", stock >= qty && qty > 0);
            disabled |= stock < qty;
            subtotal += qty * (v == null ? 0 : num(v, "price"));
            items += qty;
            if (minmax && limits.getAsJsonObject("product_limits").has(s(line, "product_id"))) {
                JsonObject l = limits.getAsJsonObject("product_limits").getAsJsonObject(s(line, "product_id"));
                out.add("min_inventory_quantity", l.get("min"));
                out.add("max_inventory_quantity", l.get("max"));
                if (l.has("multiple")) out.add("multiple", l.get("multiple"));
                disabled |= qty > num(l, "max") || qty < num(l, "min");
            }
            if (telrivel) {
                boolean inStock = stock >= qty;
                out.addProperty("telrivel_conditional_delivery", inStock && v != null && num(v, "weight") < 5);
                out.addProperty("telrivel_conditional_pickup", inStock && arr("pickup_stores").size() > 0);
                out.addProperty("telrivel_conditional_shipping", inStock);
            }
            data.add(out);
        }
        JsonObject res = ok("data", data);
        if (minmax) {
            JsonObject g = limits.getAsJsonObject("general");
            disabled |= subtotal < num(g, "minorder") || (g.has("maxorder") && subtotal > num(g, "maxorder")) || (g.has("maxtotalitems") && items > num(g, "maxtotalitems"));
            res.add("custom_messages", limits.get("custom_messages"));
            res.add("general", g);
        }
        res.addProperty("checkout_disabled", disabled);
        res.addProperty("subtotal", subtotal);
        return res;
    }

    /** A product's reviews (a page of 10 when asked for one) with its average rating. */
    static JsonObject reviews(String productId, String page) {
        JsonArray list = where(arr("reviews"), x -> s(x, "product_id").equals(productId)), shown = new JsonArray();
        double sum = 0;
        for (JsonElement e : list) sum += num(e.getAsJsonObject(), "rating");
        int from = page.isEmpty() ? 0 : (Integer.parseInt(page) - 1) * PAGE_SIZE, to = page.isEmpty() ? list.size() : Math.min(list.size(), from + PAGE_SIZE);
        for (int i = from; i < to; i++) shown.add(list.get(i));
        JsonObject out = ok("reviews", shown), p = find("products", "id", productId);
        out.addProperty("id", productId);
        out.addProperty("name", p == null ? "" : s(p, "title"));
        out.addProperty("review_count", list.size());
        out.addProperty("rating", list.isEmpty() ? 0 : Math.round(sum / list.size() * 10) / 10.0);
        out.add("store", db.getAsJsonObject("store").get("app_name"));
        out.add("platform", db.getAsJsonObject("store").get("store_platform"));
        return out;
    }

    static JsonObject liveSale(String status) {
        JsonArray sales = where(arr("live_sales"), x -> s(x, "status").equals(status));
        if (sales.isEmpty()) {
            JsonObject out = fail("no " + status + " live sale");
            out.addProperty("error_title", "No live sale");
            out.addProperty("error_message", "There is no " + status + " live sale.");
            return out;
        }
        JsonObject sale = sales.get(0).getAsJsonObject(), data = new JsonObject();
        data.addProperty("id", s(sale, "id"));
        data.add("live_video", sale);
        List<String> ids = new ArrayList<>();
        sale.getAsJsonArray("product_ids").forEach(i -> ids.add(i.getAsString()));
        data.add("products", byIds(String.join(",", ids)));
        JsonObject currency = db.getAsJsonObject("store").getAsJsonObject("currency");
        data.add("priceFormat", currency.get("currency_code"));
        data.add("currency_decimal_places", currency.get("currency_decimal_places"));
        JsonObject out = ok("data", data);
        out.add("merchanttoken", sale.get("merchanttoken"));
        return out;
    }

    static JsonObject zone(String zipcode) {
        JsonArray z = where(arr("delivery_zones"), x -> s(x, "zipcode").equals(zipcode) && x.get("enabled").getAsBoolean());
        return z.isEmpty() ? null : z.get(0).getAsJsonObject();
    }

    /** "monday", "mon", or a date (yyyy-MM-dd) to the weekday name the data uses. */
    static String weekday(String day) {
        if (day.matches("\\d{4}-\\d{2}-\\d{2}")) return LocalDate.parse(day).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH).toLowerCase(Locale.ROOT);
        for (String d : new String[]{"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"}) if (d.startsWith(day) && !day.isEmpty()) return d;
        return day;
    }
}
