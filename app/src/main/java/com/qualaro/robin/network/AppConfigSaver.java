/*
 * saveAppConfig copies the storefront answer into static fields of AppConstants, AppConfig and
 * AppSettings, and keeps the whole answer in the "app_config" preferences under "store_data". The
 * parse methods turn server JSON into Product, AppNotification and ProductReview models, and
 * parseTelrivelProducts builds on parseCartProducts by adding flags at the same indices. Failures
 * are handled differently: the catalogue, cart, Telrivel and eligibility parsers throw
 * JSONException to the caller, while saveAppConfig, parseNotifications and parseProduct catch and
 * print it, and the latter two then return null.
 */
package com.qualaro.robin.network;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.product.model.AppConfig;
import app.product.model.AppConstants;
import app.product.model.AppNotification;
import app.product.model.Product;
import app.product.model.ProductReview;

/** Reads the store data into AppConfig and AppConstants, and the server's lists into models. */
public class AppConfigSaver {

    /** Applies the store data (the answer of /v2/storedata) and keeps it for the next start. */
    public static void saveAppConfig(JSONObject json, Context context) {
        try {
            // data and its config, theme and currency objects are required; if one is missing, the
            // call throws before any field is set, so every old value stays and nothing is saved.
            JSONObject data = json.getJSONObject("data");
            JSONObject config = data.getJSONObject("config"), theme = data.getJSONObject("theme"), currency = data.getJSONObject("currency");
            // Keys read with a fallback keep the current value when absent, while optString,
            // optBoolean and optInt without one give "", false and 0; so a missing app_name keeps
            // the old name, and a missing collection_id becomes "".
            AppConstants.APP_NAME = data.optString("app_name", AppConstants.APP_NAME);
            AppConstants.STORE_PLATFORM = data.optString("store_platform", AppConstants.STORE_PLATFORM);
            AppConstants.collectionId = data.optString("collection_id");
            AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = data.optString("shopify_storefront_accesstoken");
            // The six theme colours are required; a missing one throws midway, so fields above
            // keep their new values while later ones and the saved copy stay unchanged.
            AppConstants.PRIMARY_COLOR = theme.getString("primary_color");
            AppConstants.ACCENT_COLOR = theme.getString("accent_color");
            AppConstants.PRIMARY_TEXT_COLOR = theme.getString("primary_text_color");
            AppConstants.TOOLBAR_COLOR = theme.getString("toolbar_color");
            AppConstants.TOOLBAR_CONTENT_COLOR = theme.getString("toolbar_content_color");
            AppConstants.SYSTEM_BAR_COLOR = theme.getString("system_bar_color");
            AppConstants.APP_LOGO_URL = theme.optString("app_logo_url");
            // For example, a current limit of 10 stays 10 when max_cart_quantity is absent.
            AppConstants.MAX_CART_QUANTITY = config.optInt("max_cart_quantity", AppConstants.MAX_CART_QUANTITY);
            AppConstants.PRODUCT_IMG_ASPECT_FILL = config.optBoolean("product_img_aspect_fill");
            AppConstants.PRODUCT_VIDEO_ASPECT_FILL = config.optBoolean("product_video_aspect_fill");
            AppConstants.MULTIPLE_GEO_LOCATION_ENABLED = config.optBoolean("multiple_geo_location_enabled");
            AppConfig.multiLanguageEnabled = config.optBoolean("multi_language_enabled");
            AppConfig.isWishlistEnabled = config.optBoolean("wishlist_enabled");
            AppConfig.productVideoEnabled = config.optBoolean("product_video_enabled");
            AppConfig.telrivelDeliveryOptionsEnabled = config.optBoolean("telrivel_delivery_options_enabled");
            AppConfig.instorePickupLocalDeliveryEnabled = config.optBoolean("instore_pickup_local_delivery_enabled");
            AppConfig.minMaxifyEnabled = config.optBoolean("minmaxify_enabled");
            AppConfig.privateDeliveryEnabled = config.optBoolean("private_delivery_enabled");
            AppConfig.customDeliveryEnabled = config.optBoolean("custom_delivery_enabled");
            AppConfig.stackDiscountEnabled = config.optBoolean("stack_discount_enabled");
            AppConfig.findifyEnabled = config.optBoolean("findify_enabled");
            AppConfig.liveVideoRealTimeViewerCountEnabled = config.optBoolean("live_video_realtime_viewer_count_enabled");
            AppConfig.customProductOptionsEnabled = config.optBoolean("custom_product_options_enabled");
            // The item customizer object is optional, but when present its name, retail_price and
            // selling_price are all required.
            JSONObject customizer = config.optJSONObject("item_customizor");
            // Without the object, the three customizer fields keep whatever they held before.
            if (customizer != null) {
                AppConfig.itemCustomizorName = customizer.getString("name");
                AppConfig.itemCustomizorRetailPrice = customizer.getString("retail_price");
                AppConfig.itemCustomizorSellingPrice = customizer.getString("selling_price");
            }
            AppConfig.hide_outofstock_variants = config.optBoolean("hide_outofstock_variants");
            AppConfig.hide_instock_status = config.optBoolean("hide_instock_status");
            AppConfig.showLineItemPriceInCart = config.optBoolean("show_line_item_price_in_cart");
            domain.models.store.AppSettings.reorderEnabled = config.optBoolean("reorder_enabled");
            AppConfig.hideOnBoardingCountryListPage = config.optBoolean("hide_onboarding_country_list_page");
            AppConfig.contactForPriceTag = config.optString("contact_for_price_tag");
            // optJSONObject gives null when blynk is absent, and that null is stored.
            AppConfig.blynk = config.optJSONObject("blynk");
            // price_format goes through AppConfig's setter, and currency_decimal_places is
            // required.
            AppConfig.setPriceFormat(currency.getString("price_format"));
            AppConfig.currencyDecimalPlaces = currency.getInt("currency_decimal_places");
            // add_on_config, onboarding_config and translations are required; SplashActivity reads
            // onBoardPage right after this call.
            AppConfig.addonConfigJson = data.getJSONObject("add_on_config");
            AppConfig.onBoardPage = data.getJSONObject("onboarding_config");
            AppConfig.translations = data.getJSONObject("translations");
            // Written only after every required read above has succeeded; apply() stores the
            // answer in the background.
            context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString("store_data", json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Catalogue products, each tagged with the campaign (a live sale's) when one is given. */
    public static List<Product> parseProducts(JSONArray array, String campaignId) throws JSONException {
        // Each product gets the given campaignId, which is null when none is passed.
        List<Product> products = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Product product = ProductParser.fromJson(array.getJSONObject(i));
            product.campaignId = campaignId;
            products.add(product);
        }
        return products;
    }

    /** The cart lines of /checkout/availability with their stock and limits. */
    public static List<Product> parseCartProducts(JSONArray array) throws JSONException {
        // Each line needs product_id, variant_id, available_quantity and available; title,
        // quantity, price and weight default to "", 0, 0 and 0. The variant id is kept in
        // optionString, which ReOrderActivity sends back as variant_id.
        List<Product> products = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject line = array.getJSONObject(i);
            Product product = new Product();
            product.productID = line.getString("product_id");
            product.optionString = line.getString("variant_id");
            product.name = line.optString("title");
            product.quantity = line.optInt("quantity");
            product.sellingPrice = (float) line.optDouble("price", 0);
            product.availableQuantity = line.getInt("available_quantity");
            product.isStockAvailable = line.getBoolean("available");
            product.weight = line.optDouble("weight", 0);
            // Limits are set only when present, and the IsNull flags record absence so that a 0
            // limit differs from no limit; for example, {"max_inventory_quantity": 5} gives max 5,
            // max-null false and min-null true.
            if (line.has("min_inventory_quantity")) product.setMin_inventory_quantity(line.getInt("min_inventory_quantity"));
            if (line.has("max_inventory_quantity")) product.setMax_inventory_quantity(line.getInt("max_inventory_quantity"));
            product.setMinInventoryQuantityIsNull(!line.has("min_inventory_quantity"));
            product.setMaxInventoryQuantityIsNull(!line.has("max_inventory_quantity"));
            // Without a multiple key, Product keeps its own default.
            if (line.has("multiple")) product.setMultiple(line.getInt("multiple"));
            products.add(product);
        }
        return products;
    }

    /** The cart lines of the Telrivel availability check, with the delivery methods each allows. */
    public static List<Product> parseTelrivelProducts(JSONArray array) throws JSONException {
        // parseCartProducts yields one product per array entry in order, so products.get(i) is
        // line i; each of the three Telrivel booleans is required.
        List<Product> products = parseCartProducts(array);
        for (int i = 0; i < array.length(); i++) {
            JSONObject line = array.getJSONObject(i);
            products.get(i).setTelrivelConditionalDelivery(line.getBoolean("telrivel_conditional_delivery"));
            products.get(i).setTelrivelConditionalPickup(line.getBoolean("telrivel_conditional_pickup"));
            products.get(i).setTelrivelConditionalShipping(line.getBoolean("telrivel_conditional_shipping"));
        }
        return products;
    }

    /** The inbox under "data"; null when the answer has none. */
    public static List<AppNotification> parseNotifications(JSONObject json) {
        try {
            // A missing data array is caught and gives null, while an empty array gives an empty
            // list.
            JSONArray array = json.getJSONArray("data");
            List<AppNotification> notifications = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject n = array.getJSONObject(i);
                AppNotification notification = new AppNotification();
                notification.id = n.optString("id");
                notification.title = n.optString("title");
                notification.message = n.optString("message");
                notification.imageUrl = n.optString("imageurl");
                notification.type = n.optString("type");
                notification.value = n.optString("value");
                // The notification's date comes from sent_on.
                notification.date = n.optString("sent_on");
                notifications.add(notification);
            }
            return notifications;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A product holding its reviews and rating (the answer of /v1/reviews); null when unreadable. */
    public static Product parseProduct(JSONObject json) {
        try {
            Product product = new Product();
            product.productID = json.getString("id");
            product.name = json.optString("name");
            // Both the review count and the rating count come from review_count.
            product.setReviewCount(json.getInt("review_count"));
            product.setRatingCount(json.getInt("review_count"));
            // id, review_count, rating and reviews are required; any failure, JSON or otherwise,
            // is caught and returns null.
            product.setAverageRating((float) json.getDouble("rating"));
            JSONArray array = json.getJSONArray("reviews");
            List<ProductReview> reviews = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject r = array.getJSONObject(i);
                ProductReview review = new ProductReview();
                review.id = r.optString("id");
                review.customerName = r.optString("customer_name");
                // A review's content goes into body and its date into createdAt; a missing rating
                // becomes 0.
                review.body = r.optString("content");
                review.rating = (float) r.optDouble("rating", 0);
                review.createdAt = r.optString("date");
                reviews.add(review);
            }
            product.setReviews(reviews);
            return product;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The eligible key is required; org.json's getBoolean also accepts the strings "true" and
     * "false", and anything else throws JSONException to the caller.
     */
    public static boolean parseEligibility(JSONObject json) throws JSONException {
        return json.getBoolean("eligible");
    }
}
