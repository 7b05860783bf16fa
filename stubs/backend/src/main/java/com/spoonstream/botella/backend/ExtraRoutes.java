// Stand-in for the app's own server API, which cannot be had: the endpoints of the app's Retrofit
// interfaces (accounts, OTP, Q&A and reviews, replays, preview app, delivery slots) and of the
// Telrivel, Growave and leaflet APIs.
package com.spoonstream.botella.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import static com.spoonstream.botella.backend.Backend.*;
import static com.spoonstream.botella.backend.Routes.*;

final class ExtraRoutes {
    private ExtraRoutes() {}

    private static final Random random = new Random();

    static void install() {
        // accounts
        route("/v1/login", r -> {
            JsonObject u = user(r.q("email"));
            return u != null && s(u, "password").equals(r.q("password")) ? account(u) : fail("Invalid email or password");
        });
        route("/v1/social_login", r -> account(user(r.q("email")) != null ? user(r.q("email")) : register(r.body)));
        route("/v1/register|/otp/register", r -> {
            if (user(r.q("email")) != null) return fail("This email is already registered");
            JsonObject out = account(register(r.body));
            out.addProperty("action", "registered");
            return out;
        });
        route("/v1/tag_customer", r -> {
            JsonObject u = find("users", "id", r.q("customer_id"));
            if (u == null) return fail("customer not found");
            u.addProperty("tags", "app-user,app-version:" + r.q("version"));
            return ok();
        });
        route("/v1/countries|/v1/country_codes", r -> ok("data", arr("countries")));
        // OTP login: the code goes to the phone or mailbox, which here is the server's console
        route("/otp/(login_phone|login_email|resend_email)", r -> {
            String to = r.q("email").isEmpty() ? r.q("phone_number") : r.q("email"), code = String.format("%06d", random.nextInt(1_000_000));
            if (!db.has("otps")) db.add("otps", new JsonObject());
            db.getAsJsonObject("otps").addProperty(to, code);
            System.out.println("OTP for " + to + ": " + code);
            JsonObject out = otp(r, "verify");
            out.addProperty("resend_time", 30);
            out.addProperty("message", "A code was sent to " + to);
            return out;
        });
        route("/otp/verify_(phone|email)", r -> {
            String to = r.q("email").isEmpty() ? r.q("phone_number") : r.q("email");
            JsonObject otps = db.has("otps") ? db.getAsJsonObject("otps") : new JsonObject();
            if (!s(otps, to).equals(r.q("otp_code")) || r.q("otp_code").isEmpty()) return fail("The code is not valid");
            otps.remove(to);
            JsonArray byPhone = where(arr("users"), u -> s(u, "phone").equals(r.q("phone_number")));
            JsonObject u = !r.q("email").isEmpty() ? user(r.q("email")) : byPhone.isEmpty() ? null : byPhone.get(0).getAsJsonObject();
            JsonObject out = otp(r, u == null ? "register" : "login");
            if (u != null) {
                out.addProperty("email", s(u, "email"));
                out.addProperty("password", s(u, "password"));
                out.addProperty("multipass_token", ShopifyRoutes.multipass(u));
            }
            return out;
        });
        // orders
        route("/v1/reorder", r -> {
            JsonObject order = find("orders", "id", r.q("order_id"));
            if (order == null) return fail("order not found");
            JsonObject out = order.deepCopy();
            for (JsonElement e : out.getAsJsonArray("line_items")) {
                JsonObject l = e.getAsJsonObject(), p = find("products", "id", s(l, "product_id")), v = variant(s(l, "product_id"), s(l, "variant_id"));
                l.addProperty("name", s(l, "title") + (s(l, "variant_title").isEmpty() ? "" : " - " + s(l, "variant_title")));
                l.addProperty("sku", v == null ? "" : s(v, "sku"));
                l.addProperty("vendor", p == null ? "" : s(p, "vendor"));
                l.addProperty("total_discount", 0);
                l.add("fulfillable_quantity", s(order, "status").equals("delivered") ? new JsonPrimitive(0) : l.get("quantity"));
                if (p != null && p.has("image")) l.add("image", p.get("image"));
            }
            return ok("order", out);
        });
        route("/orders/(?<id>[^/]+)/status", r -> {
            JsonObject order = find("orders", "id", r.g("id"));
            if (order == null) return "<html><body><h1>Order not found</h1></body></html>";
            StringBuilder lines = new StringBuilder();
            for (JsonElement e : order.getAsJsonArray("line_items"))
                lines.append("<li>").append(s(e.getAsJsonObject(), "quantity")).append(" x ").append(s(e.getAsJsonObject(), "title")).append(" ").append(s(e.getAsJsonObject(), "variant_title")).append("</li>");
            return "<html><body><h1>Order " + s(order, "name") + "</h1><p>Status: " + s(order, "status") + "</p><ul>" + lines + "</ul></body></html>";
        });
        // preview (merchant) app
        route("/v1/clients", r -> {
            String q = r.q("query").toLowerCase(Locale.ROOT), id = r.q("appid");
            return ok("apps", where(arr("clients"), c -> id.isEmpty()
                    ? (s(c, "name") + " " + s(c, "appid")).toLowerCase(Locale.ROOT).contains(q) : s(c, "appid").equals(id)));
        });
        route("/v1/send_push_notification", r -> {
            JsonObject n = r.body.deepCopy();
            n.addProperty("nid", String.valueOf(arr("notifications").size() + 1));
            n.addProperty("sent_on", System.currentTimeMillis() / 1000);
            n.addProperty("imageurl", s(n, "imageurl"));
            n.addProperty("type", s(n, "type"));
            n.addProperty("value", s(n, "value"));
            add("notifications", n);
            JsonObject out = ok();
            out.addProperty("message", "Notification sent to " + arr("users").size() + " devices");
            return out;
        });
        route("/v1/push_analytics", r -> {
            JsonArray all = arr("notifications"), page = new JsonArray();
            int from = r.q("page").isEmpty() ? 0 : Integer.parseInt(r.q("page")) * PAGE_SIZE;
            for (int i = from; i < Math.min(all.size(), from + PAGE_SIZE); i++) {
                JsonObject n = all.get(i).getAsJsonObject(), out = new JsonObject();
                int opens = where(arr("events"), e -> s(e, "event_type").equals("notification_open") && s(e, "nid").equals(s(n, "nid"))).size();
                out.add("id", n.get("nid"));
                out.add("body", en(s(n, "message")));
                out.add("head", en(s(n, "title")));
                out.addProperty("sent_date", java.time.Instant.ofEpochSecond(n.get("sent_on").getAsLong()).atZone(java.time.ZoneOffset.UTC)
                        .format(DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", Locale.ENGLISH)));
                out.addProperty("campaign_name", s(n, "campaign_id"));
                out.addProperty("total_device", arr("users").size());
                out.addProperty("total_open", opens);
                out.addProperty("ctr", arr("users").size() == 0 ? 0 : opens * 100 / arr("users").size());
                page.add(out);
            }
            JsonObject res = ok("notifications", page);
            res.addProperty("offset", from + page.size() < all.size() ? from / PAGE_SIZE + 1 : -1);
            return res;
        });
        route("/v1/app_analytics", r -> ok("data", analytics()));
        // delivery slots and discounts
        route("/v1/private_delivery_slots", r -> {
            JsonObject pd = db.getAsJsonObject("private_delivery");
            JsonArray slots = new JsonArray();
            for (int d = 0; d < 7 * num(pd, "days_ahead"); d++) {
                String date = LocalDate.now().plusDays(d).format(SLOT_DATE);
                if (slots.size() >= num(pd, "days_ahead") * pd.getAsJsonArray("time_slots").size()) break;
                if (!deliveryDay(date)) continue;
                for (JsonElement t : pd.getAsJsonArray("time_slots")) {
                    JsonObject slot = new JsonObject();
                    slot.addProperty("date", date);
                    slot.add("time_slot", t);
                    slots.add(slot);
                }
            }
            return ok("data", slots);
        });
        route("/v1/validate_delivery_slot", r -> deliveryDay(r.q("date")) ? ok() : fail("Delivery is not possible on " + r.q("date")));
        route("/v1/validate_pickup_slot", r -> deliveryDay(r.q("date")) && db.getAsJsonObject("custom_delivery").getAsJsonObject("pickup")
                .getAsJsonArray("pickup_times").contains(new JsonPrimitive(r.q("pickup_time"))) ? ok() : fail("Pickup is not possible then"));
        route("/v1/custom_delivery", r -> ok("data", db.getAsJsonObject("custom_delivery").get(r.q("method_name"))));
        route("/v1/stack_discount", r -> {
            double subtotal = num(r.body, "subtotal"), discount = 0;
            JsonArray applied = new JsonArray();
            StringBuilder errors = new StringBuilder();
            for (JsonElement c : r.body.has("discount_codes") ? r.body.getAsJsonArray("discount_codes") : new JsonArray()) {
                JsonObject code = find("discount_codes", "code", c.getAsString().toUpperCase(Locale.ROOT));
                if (code == null) { errors.append("Unknown code ").append(c.getAsString()).append(". "); continue; }
                if (subtotal < num(code, "minimum_subtotal")) { errors.append(CheckoutRoutes.underMinimum(code)).append(" "); continue; }
                discount += s(code, "type").equals("percentage") ? subtotal * num(code, "value") / 100 : num(code, "value");
                applied.add(c);
            }
            JsonObject data = new JsonObject();
            data.add("applied_discounts", applied);
            data.add("automatic_discounts", new JsonArray());
            data.addProperty("checkout_url", base() + "/checkout/web?total=" + Math.max(0, subtotal - discount));
            data.addProperty("discount_value", Math.min(discount, subtotal));
            data.addProperty("error_message", errors.toString().trim());
            data.addProperty("subtotal_value", subtotal);
            data.addProperty("total_value", Math.max(0, subtotal - discount));
            return ok("data", data);
        });
        route("/checkout/web", r -> "<html><body><h1>Checkout</h1><p>Total: " + r.q("total") + "</p></body></html>");
        // Growave rewards
        route("/growave/redeem_earn_points", r -> {
            JsonArray rules = where(reward("earning_rules"), x -> s(x, "rule_type").equals(r.q("rule_type")));
            return points(rules.isEmpty() ? 0 : num(rules.get(0).getAsJsonObject(), "points"));
        });
        route("/growave/redeem_rewards", r -> {
            JsonObject u = user(r.q("email"));
            JsonArray hit = where(reward("rewards"), x -> s(x, "rule_id").equals(r.q("reference_id")));
            if (u == null || hit.isEmpty()) return fail("reward not found");
            JsonObject rule = hit.get(0).getAsJsonObject();
            if (num(u, "reward_points") < num(rule, "points")) return fail("Not enough points");
            u.addProperty("reward_points", String.valueOf(num(u, "reward_points") - num(rule, "points")));
            if (!u.has("discounts")) u.add("discounts", new JsonObject());
            u.getAsJsonObject("discounts").addProperty(s(rule, "rule_id"), "GW" + s(rule, "rule_id") + "-" + (100000 + random.nextInt(900000)));
            JsonObject out = points(num(u, "reward_points"));
            out.getAsJsonObject("data").add("discount_code", u.getAsJsonObject("discounts").get(s(rule, "rule_id")));
            return out;
        });
        route("/growave/earn_rules", r -> {
            JsonObject u = user(r.q("email"));
            JsonArray rules = reward("earning_rules").deepCopy();
            for (JsonElement e : rules) if (u != null) e.getAsJsonObject().add("referal_link", u.get("referral_link"));
            return ok("data", rules);
        });
        route("/growave/rewards|/growave/birthday", r -> {
            JsonObject u = user(r.q("email"));
            if (u == null) return fail("customer not found");
            if (!r.q("birthdate").isEmpty()) u.addProperty("birthdate", r.q("birthdate"));
            JsonArray rewards = reward("rewards").deepCopy();
            for (JsonElement e : rewards) {
                JsonObject d = u.has("discounts") ? u.getAsJsonObject("discounts") : new JsonObject();
                if (d.has(s(e.getAsJsonObject(), "rule_id"))) e.getAsJsonObject().add("discount_code", d.get(s(e.getAsJsonObject(), "rule_id")));
            }
            JsonObject out = ok("data", rewards);
            out.addProperty("total_points", num(u, "reward_points"));
            out.addProperty("message", r.q("birthdate").isEmpty() ? "" : "Birthday saved");
            return out;
        });
        // product Q&A and reviews
        route("/v1/questions", r -> {
            if (r.method.equals("POST")) {
                JsonObject q = new JsonObject();
                q.addProperty("id", arr("questions").size() + 1);
                q.addProperty("product_id", r.q("productid"));
                q.addProperty("body", r.q("question"));
                q.addProperty("name", r.q("name"));
                q.addProperty("email", r.q("email"));
                q.add("answers", new JsonArray());
                arr("questions").add(q);
                return ok();
            }
            return questions(r.q("productid"));
        });
        route("/v1/answers/(?<id>[^/]+)/vote", r -> {
            for (JsonElement q : arr("questions"))
                for (JsonElement a : q.getAsJsonObject().getAsJsonArray("answers"))
                    if (s(a.getAsJsonObject(), "id").equals(r.g("id"))) {
                        vote(a.getAsJsonObject(), r.q("vote"), r.q("email"));
                        JsonObject out = questions(s(q.getAsJsonObject(), "product_id")).deepCopy();
                        marked(out.getAsJsonArray("data"), r.q("email"));
                        return out;
                    }
            return fail("answer not found");
        });
        route("/v1/reviews/(?<id>[^/]+)/vote", r -> {
            JsonObject review = find("reviews", "id", r.g("id"));
            if (review == null) return fail("review not found");
            vote(review, r.q("vote"), r.q("email"));
            JsonObject out = reviews(s(review, "product_id"), "").deepCopy();
            marked(out.getAsJsonArray("reviews"), r.q("email"));
            return out;
        });
        route("/v1/review_detail", r -> {
            JsonObject review = find("reviews", "id", r.q("review_id"));
            return review == null ? fail("review not found") : ok("review", review);
        });
        route("/v1/write_review", r -> {
            JsonObject review = new JsonObject();
            review.addProperty("product_id", r.q("productid"));
            review.addProperty("customer_name", r.q("name"));
            review.addProperty("email", r.q("email"));
            review.addProperty("rating", num(r.body, "rating"));
            review.addProperty("content", (r.q("title") + "\n" + r.q("content")).trim());
            review.addProperty("date", LocalDate.now().toString());
            review.addProperty("location", "");
            JsonObject buyer = user(r.q("email"));
            review.addProperty("isVerifiedBuyer", buyer != null && bought(s(buyer, "id"), r.q("productid")));
            review.addProperty("votes_up", 0);
            review.addProperty("votes_down", 0);
            review.add("images", r.body.has("images") ? r.body.get("images") : new JsonArray());
            review.add("videos", new JsonArray());
            add("reviews", review);
            return reviews(r.q("productid"), "");
        });
        // live sale and replays
        route("/v1/live_video", r -> {
            JsonArray live = where(arr("live_sales"), x -> s(x, "status").equals("live"));
            if (live.isEmpty()) return fail("no live sale");
            JsonObject sale = live.get(0).getAsJsonObject(), data = new JsonObject(), video = new JsonObject();
            video.add("agoraAppid", sale.get("agora_appid"));
            video.add("currentIndex", sale.get("current_index"));
            video.add("campaignId", sale.get("campaign_id"));
            video.add("startedAt", sale.get("started_at"));
            video.add("fbPageAccessToken", sale.get("fb_page_access_token"));
            data.add("id", sale.get("id"));
            data.add("liveVideoSaleName", sale.get("title"));
            data.add("products", liveSale("live").getAsJsonObject("data").get("products"));
            data.add("liveVideo", video);
            JsonObject out = ok("data", data);
            out.add("merchanttoken", sale.get("merchanttoken"));
            return out;
        });
        // the signed-in customer's wishlist
        route("/v1/wishlist/(?<action>add|remove)", r -> {
            if (r.q("customer_id").isEmpty()) return fail("sign in to keep a wishlist");
            arr("wishlists").remove(find("wishlists", "key", r.q("customer_id") + "/" + r.q("product_id")));
            if (r.g("action").equals("add")) {
                JsonObject entry = r.body.deepCopy();
                entry.addProperty("key", r.q("customer_id") + "/" + r.q("product_id"));
                add("wishlists", entry);
            }
            return ok("items", where(arr("wishlists"), w -> s(w, "customer_id").equals(r.q("customer_id"))));
        });
        route("/v1/replay_collection", r -> {
            String category = r.q("category"), before = r.q("start_time");
            TreeMap<Long, JsonObject> newestFirst = new TreeMap<>(java.util.Comparator.reverseOrder());
            for (JsonElement e : arr("replays")) {
                JsonObject v = e.getAsJsonObject();
                if ((category.isEmpty() || category.equals("all") || s(v, "category").equals(category)) && !s(v, "value").equals(r.q("video_id"))
                        && (before.isEmpty() || Long.parseLong(s(v, "start_time")) < Long.parseLong(before))) newestFirst.put(Long.parseLong(s(v, "start_time")), v);
            }
            JsonArray videos = new JsonArray();
            newestFirst.values().stream().limit(r.q("limit").isEmpty() ? 20 : Integer.parseInt(r.q("limit"))).forEach(videos::add);
            return videos.isEmpty() ? fail("No more replays") : ok("videos", videos);
        });
        route("/v1/replay_video", r -> {
            JsonObject replay = find("replays", "value", r.q("id"));
            if (replay == null) return fail("replay not found");
            if (replay.has("disabled")) return fail("Video disabled");
            JsonObject out = ok();
            out.add("hdUrl", replay.get("hdUrl"));
            out.add("campaignId", replay.get("campaignId"));
            out.add("startTime", replay.get("start_time"));
            out.add("endTime", replay.get("end_time"));
            JsonArray products = new JsonArray();
            for (JsonElement e : replay.getAsJsonArray("products")) {
                JsonObject p = find("products", "id", s(e.getAsJsonObject(), "product_id"));
                if (p == null) continue;
                JsonObject v = view(p);
                v.add("productStartTime", e.getAsJsonObject().get("productStartTime"));
                products.add(v);
            }
            out.add("products", products);
            return out;
        });
        // leaflet price tests
        route("/leaflet/price_testing", r -> {
            JsonObject test = r.body.deepCopy();
            test.addProperty("sessionToken", "leaflet-" + (arr("leaflet_tests").size() + 1) + "-" + random.nextInt(1_000_000));
            test.addProperty("deviceId", arr("leaflet_tests").size() + 1);
            arr("leaflet_tests").add(test);
            return leaflet(test);
        });
        route("/leaflet/price_testing/update", r -> {
            JsonObject test = find("leaflet_tests", "sessionToken", r.headers.getOrDefault("authorization", ""));
            if (test == null) return fail("unknown leaflet session");
            test.add("products", r.body.get("products"));
            test.add("leaflet_id", r.body.get("leaflet_id"));
            return leaflet(test);
        });
        // Telrivel delivery: zones by zipcode (or "latitude,longitude" of a zone), pickup stores and their dates
        route("/telrivel/validate_zipcode|/telrivel/validate_location", r -> {
            JsonObject zone = zone(r.q("zipcode"));
            if (zone == null && !r.q("latitude").isEmpty()) {
                JsonArray near = where(arr("delivery_zones"), z -> z.get("enabled").getAsBoolean() && z.has("latitude")
                        && Math.abs(num(z, "latitude") - Double.parseDouble(r.q("latitude"))) < 0.05 && Math.abs(num(z, "longitude") - Double.parseDouble(r.q("longitude"))) < 0.05);
                zone = near.isEmpty() ? null : near.get(0).getAsJsonObject();
            }
            if (zone == null) return fail(r.q("zipcode").isEmpty() ? "We do not deliver to this place" : "We do not deliver to " + r.q("zipcode"));
            for (JsonElement e : r.body.has("cart_items") ? r.body.getAsJsonArray("cart_items") : new JsonArray()) {
                JsonObject item = e.getAsJsonObject(), v = variant(s(item, "product_id"), s(item, "variant_id"));
                if (v == null || num(v, "inventoryQuantity") < num(item, "quantity")) return fail("Some products of the cart are out of stock for delivery");
            }
            return telrivelDays(zone);
        });
        route("/telrivel/delivery_zone|/telrivel/pickup_zone", r -> {
            JsonObject zone = find(r.path.endsWith("pickup_zone") ? "pickup_stores" : "delivery_zones", "location_id", r.q("location_id"));
            return zone == null ? fail("zone not found") : ok("zone", zone);
        });
        route("/telrivel/pickup_locations", r -> ok("locations", arr("pickup_stores")));
        route("/telrivel/pickup_dates", r -> {
            JsonObject store = find("pickup_stores", "location_id", r.q("location_id"));
            return store == null ? fail("store not found") : telrivelDays(store);
        });
    }

    static JsonObject user(String email) {
        JsonArray hit = where(arr("users"), u -> s(u, "email").equalsIgnoreCase(email));
        return hit.isEmpty() ? null : hit.get(0).getAsJsonObject();
    }

    static JsonObject register(JsonObject body) {
        JsonObject u = new JsonObject();
        u.addProperty("id", "u" + (arr("users").size() + 1));
        for (String k : new String[]{"email", "password", "first_name", "last_name"}) u.addProperty(k, s(body, k));
        u.addProperty("phone", s(body, "phone_number"));
        u.addProperty("reward_points", "0");
        u.addProperty("referral_link", base() + "/r/" + s(u, "id"));
        arr("users").add(u);
        return u;
    }

    static JsonObject account(JsonObject u) {
        JsonObject out = u.deepCopy();
        out.remove("password");
        out.addProperty("status", "success");
        out.addProperty("customer_id", s(u, "id"));
        return out;
    }

    static JsonObject otp(Backend.Req r, String action) {
        JsonObject out = ok();
        out.addProperty("action", action);
        out.addProperty("email", r.q("email"));
        return out;
    }

    static JsonObject en(String text) { JsonObject o = new JsonObject(); o.addProperty("en", text); return o; }

    static JsonArray reward(String list) { return db.getAsJsonObject("reward_rules").getAsJsonArray(list); }

    static JsonObject points(double points) {
        JsonObject data = new JsonObject();
        data.addProperty("points", (int) points);
        return ok("data", data);
    }

    static JsonObject leaflet(JsonObject test) {
        JsonObject out = new JsonObject();
        out.add("session_token", test.get("sessionToken"));
        out.add("device_id", test.get("deviceId"));
        return out;
    }

    static String base() { return "http://127.0.0.1:" + Backend.port(); }

    /** Private delivery's slot dates, as in "14/Dec/2026". */
    static final DateTimeFormatter SLOT_DATE = DateTimeFormatter.ofPattern("dd/MMM/yyyy", Locale.ENGLISH);

    static boolean deliveryDay(String date) {
        if (date.isEmpty()) return false;
        LocalDate day = LocalDate.parse(date, SLOT_DATE);
        return !day.isBefore(LocalDate.now()) && db.getAsJsonObject("private_delivery").getAsJsonArray("days")
                .contains(new JsonPrimitive(day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH).toLowerCase(Locale.ROOT)));
    }

    /**
     * "upvote", "downvote", their "-cancel" and "swap-to-" forms set what this customer says of the item
     * (kept under "voters"); the counts follow, so a customer counts once whatever they send.
     */
    static void vote(JsonObject item, String vote, String email) {
        if (!item.has("voters")) item.add("voters", new JsonObject());
        JsonObject voters = item.getAsJsonObject("voters");
        String before = s(voters, email), after = vote.endsWith("-cancel") ? "" : vote.contains("upvote") ? "up" : "down";
        item.addProperty("votes_up", (int) num(item, "votes_up") + (after.equals("up") ? 1 : 0) - (before.equals("up") ? 1 : 0));
        item.addProperty("votes_down", (int) num(item, "votes_down") + (after.equals("down") ? 1 : 0) - (before.equals("down") ? 1 : 0));
        voters.addProperty(email, after);
    }

    /** Marks this customer's votes on the items (and their answers) and drops the voters; callers pass copies. */
    static void marked(JsonArray items, String email) {
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject(), voters = item.has("voters") ? item.getAsJsonObject("voters") : new JsonObject();
            item.addProperty("isUpVoted", s(voters, email).equals("up"));
            item.addProperty("isDownVoted", s(voters, email).equals("down"));
            item.remove("voters");
            if (item.has("answers")) marked(item.getAsJsonArray("answers"), email);
        }
    }

    static JsonObject questions(String productId) {
        JsonArray list = where(arr("questions"), q -> s(q, "product_id").equals(productId));
        JsonObject out = ok("data", list);
        out.addProperty("questionCount", list.size());
        return out;
    }

    static JsonObject telrivelDays(JsonObject place) {
        JsonObject out = ok("zone", place);
        JsonArray days = new JsonArray();
        for (JsonElement d : place.getAsJsonArray("days")) {
            JsonObject day = new JsonObject();
            day.add("day_name", d);
            day.add("time_slots", place.get("time_slots"));
            days.add(day);
        }
        out.add("location_id", place.get("location_id"));
        out.add("delivery_days", days);
        out.add("blackout_days", place.has("blackout_days") ? place.get("blackout_days") : new JsonArray());
        return out;
    }

    /** The merchant dashboard, counted from the orders and the analytics events the app sent. */
    static JsonObject analytics() {
        JsonObject d = new JsonObject(), funnel = new JsonObject();
        double sales = 0;
        for (JsonElement o : arr("orders")) sales += num(o.getAsJsonObject(), "total_price");
        int orders = arr("orders").size();
        d.addProperty("total_orders", orders);
        d.addProperty("total_sales", (int) sales);
        d.addProperty("average_order_value", orders == 0 ? 0 : sales / orders);
        double abandoned = 0, fromPush = 0, fromCampaign = 0;
        for (JsonElement c : arr("checkouts")) if (!c.getAsJsonObject().has("order_id")) abandoned += CheckoutRoutes.total(c.getAsJsonObject());
        // the products of the live sales' and replays' campaigns, and each customer's count of orders
        Set<String> campaignProducts = new HashSet<>();
        arr("live_sales").forEach(x -> x.getAsJsonObject().getAsJsonArray("product_ids").forEach(p -> campaignProducts.add(p.getAsString())));
        arr("replays").forEach(x -> x.getAsJsonObject().getAsJsonArray("products").forEach(p -> campaignProducts.add(s(p.getAsJsonObject(), "product_id"))));
        Map<String, Integer> perCustomer = new HashMap<>();
        for (JsonElement e : arr("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!s(o, "customer_id").isEmpty()) perCustomer.merge(s(o, "customer_id"), 1, Integer::sum);
            if (!s(o, "financial_status").equals("paid")) continue;
            if (!where(arr("events"), ev -> s(ev, "event_type").equals("notification_open") && s(ev, "customer_id").equals(s(o, "customer_id"))
                    && Instant.parse(s(ev, "created_at")).isBefore(Instant.parse(s(o, "created_at")))).isEmpty()) fromPush += num(o, "total_price");
            if (!where(o.getAsJsonArray("line_items"), l -> campaignProducts.contains(s(l, "product_id"))).isEmpty()) fromCampaign += num(o, "total_price");
        }
        d.addProperty("abandoned_cart_value", abandoned);
        d.addProperty("mobile_session_count", arr("events").size());
        d.addProperty("total_installs", arr("users").size());
        d.addProperty("return_customer_rate", perCustomer.isEmpty() ? 0 : perCustomer.values().stream().filter(n -> n > 1).count() * 100 / perCustomer.size());
        d.addProperty("total_sales_from_push_notifications", fromPush);
        d.addProperty("total_sales_from_campaign", (int) fromCampaign);
        d.addProperty("total_wishlist_count", where(arr("events"), e -> s(e, "event_type").contains("wishlist")).size());
        d.add("currency_format", db.getAsJsonObject("store").getAsJsonObject("currency").get("price_format"));
        d.add("most_added_cart_products", counts("cart", "key", "doc_count"));
        d.add("most_favorite_product", counts("wishlist", "key", "doc_count"));
        d.add("top_sold_products", counts("payment", "key", "doc_count"));
        d.add("products_by_keyword_chart", counts("search", "key", "doc_count"));
        d.add("most_visited_products", counts("view", "label", "label_doc_count"));
        d.add("top_sales_from_live_campaign", new JsonArray());
        funnel.addProperty("checkout_click_count", where(arr("events"), e -> s(e, "event_type").contains("checkout")).size());
        funnel.addProperty("add_to_cart_products_count", where(arr("events"), e -> s(e, "event_type").contains("cart")).size());
        funnel.addProperty("most_product_visited_count", where(arr("events"), e -> s(e, "event_type").contains("view")).size());
        funnel.addProperty("order_data_count", orders);
        d.add("app_funnel", funnel);
        return d;
    }

    /** Events whose type contains the word, counted per product title. */
    static JsonArray counts(String word, String keyName, String countName) {
        TreeMap<String, Integer> byTitle = new TreeMap<>();
        for (JsonElement e : where(arr("events"), e -> s(e, "event_type").toLowerCase(Locale.ROOT).contains(word))) {
            JsonObject ev = e.getAsJsonObject();
            String title = !s(ev, "product_title").isEmpty() ? s(ev, "product_title") : s(ev, "product_name");
            if (!title.isEmpty()) byTitle.merge(title, 1, Integer::sum);
            if (ev.has("products")) for (JsonElement p : ev.getAsJsonArray("products")) byTitle.merge(s(p.getAsJsonObject(), "title"), 1, Integer::sum);
        }
        JsonArray out = new JsonArray();
        byTitle.forEach((k, v) -> {
            JsonObject o = new JsonObject();
            o.addProperty(keyName, k);
            o.addProperty(countName, v);
            if (keyName.equals("label")) { o.addProperty("handle", k); o.addProperty("handle_doc_count", v); }
            out.add(o);
        });
        return out;
    }
}
