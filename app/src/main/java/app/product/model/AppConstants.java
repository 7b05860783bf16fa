/*
 * Holds app-wide settings as public static fields. The server addresses, app id, app name and
 * signing key are read once from botella.properties on the class path when the class first loads.
 * The rest start from the defaults here and can be reassigned at runtime, since none of the public
 * fields is final. The multiple-geo-location helpers keep an app id and a display name in a
 * private SharedPreferences file.
 */
package app.product.model;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The app's constants; the server addresses, the app id and the token signing key come from botella.properties. */
public class AppConstants {
    private static final Properties SETTINGS = new Properties();

    static {
        // This block sits above the fields that read SETTINGS, and static initialisers run in
        // textual order, so the file is loaded before those reads. Placed below them, the fields
        // would read an empty Properties and get null.
        try (InputStream in = AppConstants.class.getResourceAsStream("/botella.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            // A read failure makes class initialisation fail, so the first use of AppConstants
            // throws ExceptionInInitializerError instead of running with unset values.
            throw new IllegalStateException(e);
        }
    }

    /**
     * getProperty returns null for a missing key, so BASE_API_URL, APP_ID, APP_NAME and
     * JWT_SIGNING_KEY are null when absent; only DYNAMIC_BASE_API_URL falls back to "".
     */
    public static String BASE_API_URL = SETTINGS.getProperty("base_api_url");
    public static String DYNAMIC_BASE_API_URL = SETTINGS.getProperty("dynamic_base_api_url", "");
    public static String APP_ID = SETTINGS.getProperty("app_id");
    public static String APP_NAME = SETTINGS.getProperty("app_name");
    public static String JWT_SIGNING_KEY = SETTINGS.getProperty("jwt_signing_key");
    public static String PACKAGE_NAME = "com.spoonstream.botella";
    public static String QUALARO_VERSION = "";
    public static String STORE_PLATFORM = "Shopify";
    public static String collectionId = "";
    public static String SHOPIFY_STOREFRONT_ACCESSTOKEN = "";
    public static String APP_LOGO_URL = "";
    public static String PRIMARY_COLOR = "#000000", PRIMARY_TEXT_COLOR = "#000000", ACCENT_COLOR = "#000000";
    public static String TOOLBAR_COLOR = "#FFFFFF", TOOLBAR_CONTENT_COLOR = "#000000", SYSTEM_BAR_COLOR = "#FFFFFF";
    public static Typeface TYPEFACE_DEFAULT = Typeface.DEFAULT, TYPEFACE_BOLD = Typeface.DEFAULT_BOLD;
    public static boolean IS_INITIAL_FILTER, MULTIPLE_GEO_LOCATION_ENABLED, SHOULD_USE_STORE_ADDRESS;
    public static boolean PRODUCT_IMG_ASPECT_FILL, PRODUCT_VIDEO_ASPECT_FILL;
    /**
     * The cart limit starts at 10 and, not being final, can be changed at runtime.
     */
    public static int MAX_CART_QUANTITY = 10;
    // the checkout: the zero-discount coupon, and the checkout attributes' keys
    public static boolean ZERO_DISCOUNT_COUPON;
    public static String ZERO_DISCOUNT_COUPON_CODE = "";
    public static String GROWLYTICS_DEVICE_ID = "growlytics_device_id";
    /**
     * The custom and private delivery key sets share the strings "Service-Option" and
     * "Delivery-Date", so both write the same attribute names for those two values.
     */
    public static String CUSTOM_DELIVERY_CHECKOUT_SERVICE_OPTION = "Service-Option", CUSTOM_DELIVERY_CHECKOUT_SELECT_BARANGAY = "Barangay",
            CUSTOM_DELIVERY_CHECKOUT_DATE = "Delivery-Date", CUSTOM_DELIVERY_CHECKOUT_PICKUP_TIME = "Pickup-Time",
            CUSTOM_DELIVERY_CHECKOUT_OUT_OF_STOCK = "Out-Of-Stock";
    public static String PRIVATE_DELIVERY_CHECKOUT_SERVICE_OPTION = "Service-Option", PRIVATE_DELIVERY_CHECKOUT_DELIVERY_DATE = "Delivery-Date",
            PRIVATE_DELIVERY_CHECKOUT_DATE = "Slot-Date", PRIVATE_DELIVERY_CHECKOUT_TIME = "Slot-Time",
            PRIVATE_DELIVERY_LANG = "Language", PRIVATE_DELIVERY_INVOICE_LANG = "Invoice-Language";

    /**
     * Every geo helper opens this same private file, "multiple_geo_location".
     */
    private static android.content.SharedPreferences geoPrefs(Context context) {
        return context.getSharedPreferences("multiple_geo_location", Context.MODE_PRIVATE);
    }

    public static String getlocalMultipleGeoAppId(Context context) {
        // Gives "" when no app id has been stored yet.
        return geoPrefs(context).getString("app_id", "");
    }

    public static void setlocalMultipleGeoAppId(Context context, String appId) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getlocalMultipleGeoAppId already sees the new id.
        geoPrefs(context).edit().putString("app_id", appId).apply();
    }

    public static void setlocalMultipleGeoDisplayName(Context context, String name) {
        geoPrefs(context).edit().putString("display_name", name).apply();
    }
}
