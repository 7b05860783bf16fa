/*
 * Keeps the current store's settings in static fields shared by the whole app: translations, price
 * format, limit messages, feature flags and the current order. Values are assigned from outside
 * and read everywhere. clearInstance replaces only the JSON objects, the current order and
 * boxProduct with fresh ones.
 */
package app.product.model;

import org.json.JSONObject;

/** The store's settings, filled from the store data. */
public class AppConfig {
    public static JSONObject translations = new JSONObject();
    /**
     * The default "{{amount}}" shows the bare number with no currency text around it.
     */
    private static String priceFormat = "{{amount}}";
    public static int currencyDecimalPlaces = -1;
    public static Order currentOrder = new Order();
    public static JSONObject addonConfigJson = new JSONObject();
    public static JSONObject onBoardPage = new JSONObject();
    /**
     * blynk has no initial object, so it is null until assigned, and clearInstance leaves it as it
     * is.
     */
    public static JSONObject blynk;
    public static JSONObject minMaxifyGeneralLimits = new JSONObject();
    public static String minMaxifyCombineProductMultipleAlertMsg, minMaxifyCombineProductMinimumAlertMsg,
            minMaxifyCombineProductMaximumAlertMsg, minMaxifyMultipleTotalItemsAlertMsg, minMaxifyMinimumSubTotalAlertMsg,
            minMaxifyMaximumSubTotalAlertMsg, minMaxifyMinimumTotalItemsAlertMsg, minMaxifyMaximumTotalItemsAlertMsg,
            minMaxifyMinimumWeightAlertMsg, minMaxifyMaximumWeightAlertMsg, minMaxifyAlertTitleMsg,
            minMaxifyCartAutoUpdatelertMsg, orderNotValidMsg;
    public static boolean minMaxifyCombineProductValid, reachedMinMaxifyMaximumGeneralLimit, minMaxifyEnabled;
    public static boolean customProductOptionsEnabled, telrivelDeliveryOptionsEnabled, instorePickupLocalDeliveryEnabled;
    public static boolean isWishlistEnabled, multiLanguageEnabled, developerModeEnabled, findifyEnabled, checkoutDisabled;
    public static boolean hide_outofstock_variants, hide_instock_status, hideOnBoardingCountryListPage;
    public static boolean liveVideoRealTimeViewerCountEnabled, productVideoEnabled, showLineItemPriceInCart;
    public static boolean privateDeliveryEnabled, customDeliveryEnabled, stackDiscountEnabled;
    public static boolean GrowlyticsEnabled;
    public static String deviceId = "";
    public static String contactForPriceTag = "";
    public static String itemCustomizorName = "", itemCustomizorRetailPrice = "0", itemCustomizorSellingPrice = "0";
    public static Product boxProduct = new Product();

    /**
     * Returns the shared instance itself; after clearInstance, a reference taken earlier still
     * points at the old order.
     */
    public static Order getCurrentOrder() {
        return currentOrder;
    }

    /** The price text with "{{amount}}" where the number goes, e.g. "${{amount}}". */
    public static String getPriceFormat() {
        return priceFormat;
    }

    /**
     * Stores the given format as is, null included, with no check that it contains "{{amount}}".
     */
    public static void setPriceFormat(String format) {
        priceFormat = format;
    }

    /** Forgets the store's settings, e.g. when another store is chosen. */
    public static void clearInstance() {
        // Flags, alert messages, priceFormat, currencyDecimalPlaces, deviceId, onBoardPage and
        // blynk keep their values across this call.
        translations = new JSONObject();
        addonConfigJson = new JSONObject();
        minMaxifyGeneralLimits = new JSONObject();
        currentOrder = new Order();
        boxProduct = new Product();
    }
}
