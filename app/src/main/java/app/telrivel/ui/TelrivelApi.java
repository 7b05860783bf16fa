/*
 * Each public validate or fetch method builds a request body with body(), picks an endpoint path
 * and a parser, and passes them to call(). call() posts the JSON, and on success hands the reply
 * to lookup() for location and date queries or to zone() for zone queries. A reply counts as
 * successful only when its success field is true. Parse errors end in a generic failure rather
 * than a partial result.
 */
package app.telrivel.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.qualaro.robin.http.RequestHelper;
import com.qualaro.robin.network.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.product.model.AppConstants;
import app.product.model.DeliveryZone;

/**
 * The Telrivel delivery API on the app's server: delivery zones by zipcode or place, pickup stores and
 * their calendars. Each call runs in the background; its answer, or the server's message ("generic"
 * when there is none), comes back on the main thread.
 */
public class TelrivelApi {
    /**
     * A fixed US locale keeps the four-digit year, month and day text the same whatever the device
     * locale is.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread.
     */
    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    /**
     * Filled by lookup() from one entry of the reply's locations array, where absent optional
     * fields become empty strings.
     */
    public static class PickupStore {
        public String locationId = "", company = "", address1 = "", address2 = "", city = "", state = "", postalCode = "", country = "";
        /** Weekdays ("saturday"...) on which the store hands out no orders. */
        public List<String> blackoutDays = new ArrayList<>();

        public String getId() { return locationId; }
        public String getCompany() { return company; }
        public String getAddress1() { return address1; }
        public String getAddress2() { return address2; }
        public String getCity() { return city; }
        public String getState() { return state; }
        public String getPostalCode() { return postalCode; }
        public String getCountry() { return country; }
    }

    /**
     * One day a location offers, with its time slot strings; lookup() gives every day the reply's
     * top-level location_id.
     */
    public static class DeliveryDay {
        private final String locationId, dayName;
        private final List<String> timeSlots = new ArrayList<>();

        /**
         * Only code in this package builds days; the slot list starts empty and lookup() fills it
         * after construction.
         */
        DeliveryDay(String locationId, String dayName) {
            this.locationId = locationId;
            this.dayName = dayName;
        }

        public String getLocationId() { return locationId; }
        public String getDayName() { return dayName; }
        public List<String> getTimeSlots() { return timeSlots; }
    }

    /**
     * One result type serves every lookup reply, and which lists get filled depends on what the
     * reply carries. dateSettings holds the reply's zone object as is, or null when it is absent;
     * lookup() leaves overrideDay and overrideDate null.
     */
    public static class TelrivelLookupResult {
        public String locationId = "";
        public List<PickupStore> locations = new ArrayList<>();
        public List<DeliveryDay> deliveryDays = new ArrayList<>();
        public JSONObject dateSettings;
        public DeliveryDay overrideDay;
        public Date overrideDate;
    }

    /**
     * Like a function that may throw JSONException, so call() can turn a parse failure into
     * onFailure.
     */
    private interface Parser<T> {
        T parse(JSONObject json) throws JSONException;
    }

    /**
     * Sends the zipcode together with the cart items as given; lookup() parses the reply.
     */
    public static void validateZipcode(Context context, String zipcode, ResultCallback<TelrivelLookupResult> callback, JSONArray cartItems) {
        call("validate_zipcode", body("zipcode", zipcode, "cart_items", cartItems), TelrivelApi::lookup, callback);
    }

    /**
     * The point goes out as two separate numeric fields, latitude and longitude.
     */
    public static void validateLocation(Context context, LatLng latLng, ResultCallback<TelrivelLookupResult> callback, JSONArray cartItems) {
        call("validate_location", body("latitude", latLng.latitude, "longitude", latLng.longitude, "cart_items", cartItems), TelrivelApi::lookup, callback);
    }

    /**
     * Both zone calls require a zone object with a days array; if either is missing, parsing
     * throws and the caller gets onFailure("generic").
     */
    public static void fetchDeliveryZone(ResultCallback<DeliveryZone> callback, String locationId) {
        call("delivery_zone", body("location_id", locationId), json -> zone(json.getJSONObject("zone")), callback);
    }

    public static void fetchPickupZone(ResultCallback<DeliveryZone> callback, String locationId) {
        call("pickup_zone", body("location_id", locationId), json -> zone(json.getJSONObject("zone")), callback);
    }

    public static void fetchPickupDates(Context context, String locationId, ResultCallback<TelrivelLookupResult> callback) {
        call("pickup_dates", body("location_id", locationId), TelrivelApi::lookup, callback);
    }

    /**
     * The page number is sent as a plain number beside the cart items; how pages split is up to
     * the server.
     */
    public static void fetchPickupLocations(ResultCallback<TelrivelLookupResult> callback, int page, JSONArray cartItems) {
        call("pickup_locations", body("page", page, "cart_items", cartItems), TelrivelApi::lookup, callback);
    }

    /** The checkout method the delivery note names for a delivery type (0 shipping, 1 local delivery, 2 store pickup). */
    public static String getCheckoutMethod(int deliveryType) {
        // Any value other than 1 or 2, negatives included, gives "shipping"; for example 1 gives
        // "delivery".
        return deliveryType == 2 ? "pickup" : deliveryType == 1 ? "delivery" : "shipping";
    }

    public static boolean isBlackoutDay(PickupStore store, String dayName) {
        // The match is exact and case-sensitive, so the day name must be spelled as the server
        // sends it, e.g. "saturday".
        return store.blackoutDays.contains(dayName);
    }

    /**
     * A new thread is started for each request, and nothing here cancels a request once it is
     * under way.
     */
    private static <T> void call(String path, JSONObject body, Parser<T> parser, ResultCallback<T> callback) {
        new Thread(() -> {
            // The URL is base + "/telrivel/" + path + "?appid=" + app id; a null reply is handled
            // below as a failed request.
            JSONObject json = RequestHelper.postJson(AppConstants.BASE_API_URL + "/telrivel/" + path + "?appid=" + AppConstants.APP_ID, body);
            // Everything after the request, parsing included, runs on the main thread.
            mainThread.post(() -> {
                // A missing or false success flag counts as failure even when the rest of the
                // reply is well formed.
                if (json == null || !json.optBoolean("success")) {
                    callback.onFailure(json == null ? "generic" : json.optString("message", "generic"));
                    return;
                }
                T result;
                try {
                    // Only JSONException is turned into onFailure here, and it reports "generic"
                    // rather than any server message.
                    result = parser.parse(json);
                } catch (JSONException e) {
                    callback.onFailure("generic");
                    return;
                }
                callback.onSuccess(result);
            });
        }).start();
    }

    /**
     * Takes alternating keys and values, e.g. body("page", 2) gives {"page":2}; a null value
     * leaves its key out, and a JSONException such as one for a NaN coordinate is rethrown
     * unchecked.
     */
    private static JSONObject body(Object... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            // An odd argument count overruns the array on its last key, and a non-String key fails
            // the cast.
            for (int i = 0; i < keysAndValues.length; i += 2) body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        // A null array, as optJSONArray gives for a missing key, yields an empty list rather than
        // null.
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.getString(i));
        return list;
    }

    /**
     * delivery_days and locations are both optional, and an absent one leaves its list empty.
     * Inside each entry, day_name or location_id is required, so a missing one throws and fails
     * the whole call.
     */
    private static TelrivelLookupResult lookup(JSONObject json) throws JSONException {
        TelrivelLookupResult result = new TelrivelLookupResult();
        // optString gives "" when location_id is absent, and each day below copies this value.
        result.locationId = json.optString("location_id");
        result.dateSettings = json.optJSONObject("zone");
        JSONArray days = json.optJSONArray("delivery_days");
        for (int i = 0; days != null && i < days.length(); i++) {
            DeliveryDay day = new DeliveryDay(result.locationId, days.getJSONObject(i).getString("day_name"));
            day.timeSlots.addAll(strings(days.getJSONObject(i).optJSONArray("time_slots")));
            result.deliveryDays.add(day);
        }
        JSONArray stores = json.optJSONArray("locations");
        for (int i = 0; stores != null && i < stores.length(); i++) {
            JSONObject s = stores.getJSONObject(i);
            PickupStore store = new PickupStore();
            store.locationId = s.getString("location_id");
            store.company = s.optString("company");
            store.address1 = s.optString("address1");
            store.address2 = s.optString("address2");
            store.city = s.optString("city");
            store.state = s.optString("state");
            store.postalCode = s.optString("postal_code");
            store.country = s.optString("country");
            // Replaces the store's default empty list with the parsed one.
            store.blackoutDays = strings(s.optJSONArray("blackout_days"));
            result.locations.add(store);
        }
        return result;
    }

    /**
     * days is required and throws if missing, while days_ahead defaults to 0.
     */
    private static DeliveryZone zone(JSONObject json) throws JSONException {
        DeliveryZone zone = new DeliveryZone();
        zone.days = strings(json.getJSONArray("days"));
        zone.daysAhead = json.optInt("days_ahead");
        return zone;
    }
}
