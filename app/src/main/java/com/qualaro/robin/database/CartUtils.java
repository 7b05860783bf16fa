/*
 * Stores products on the device as JSON text in the SQLite tables CartHelper creates, and rebuilds
 * them from that JSON. A cart line is identified by its product ID and option string, both passed
 * as text, so a null option string becomes "null" alike in every query. When a line is read back,
 * its count comes from the quantity column, not from the JSON. Methods that take a helper fall
 * back to the application's shared one when it is null, while addToCart opens and closes a helper
 * of its own.
 */
package com.qualaro.robin.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.product.model.AppConfig;
import app.product.model.Product;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads and writes the cart lines, the wishlist and the other lists kept on the device. */
public class CartUtils {
    private static CartHelper store(CartHelper helper) {
        return helper != null ? helper : MyApplicationKt.instance.getCartHelper();
    }

    /**
     * Only these fields survive a round trip through the tables; anything else on the Product is
     * lost when a line is read back.
     */
    private static String toJson(Product p) throws JSONException {
        return new JSONObject().put("productID", p.productID).put("name", p.name).put("handle", p.handle)
                .put("imageUrl", p.imageUrl).put("vendor", p.vendor).put("optionString", p.optionString)
                .put("optionTitle", p.optionTitle).put("sku", p.sku).put("barcode", p.barcode)
                .put("retailPrice", p.retailPrice).put("sellingPrice", p.sellingPrice).put("quantity", p.quantity)
                .put("availableQuantity", p.availableQuantity).put("campaignId", p.campaignId)
                .put("customAttributes", p.customAttributes).toString();
    }

    /**
     * Missing keys give empty strings, zero numbers and a null campaignId and customAttributes, so
     * partial JSON still loads.
     */
    private static Product fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        Product p = new Product();
        p.productID = o.optString("productID");
        p.name = o.optString("name");
        p.handle = o.optString("handle");
        p.imageUrl = o.optString("imageUrl");
        p.vendor = o.optString("vendor");
        p.optionString = o.optString("optionString");
        p.optionTitle = o.optString("optionTitle");
        p.sku = o.optString("sku");
        p.barcode = o.optString("barcode");
        p.retailPrice = (float) o.optDouble("retailPrice", 0);
        p.sellingPrice = (float) o.optDouble("sellingPrice", 0);
        p.quantity = o.optInt("quantity");
        p.availableQuantity = o.optInt("availableQuantity");
        p.campaignId = o.optString("campaignId", null);
        p.customAttributes = o.optJSONObject("customAttributes");
        return p;
    }

    /**
     * Gives the same text addToCart stores in custom_attributes, so the result can serve as the
     * filter of getCartProducts or getLiveVideoCartCount.
     */
    public static String toCustomAttrString(JSONObject customAttributes) {
        return customAttributes.toString();
    }

    /** The cart lines whose custom attributes are [customAttrFilter], or all of them when it is "". */
    public static List<Product> getCartProducts(CartHelper helper, String customAttrFilter) throws JSONException {
        List<Product> products = new ArrayList<>();
        SQLiteDatabase db = store(helper).getReadableDatabase();
        // An empty filter reads every line; any other filter reads only the lines whose stored
        // attribute text equals it exactly.
        try (Cursor c = customAttrFilter.isEmpty() ? db.rawQuery("SELECT product, quantity FROM cart", null)
                : db.rawQuery("SELECT product, quantity FROM cart WHERE custom_attributes = ?", new String[]{customAttrFilter})) {
            while (c.moveToNext()) {
                Product p = fromJson(c.getString(0));
                // The column's count replaces the one in the JSON, since updateCartProduct changes
                // only the column.
                p.quantity = c.getInt(1);
                products.add(p);
            }
        }
        return products;
    }

    /** How many items the lines with these custom attributes hold. */
    public static int getLiveVideoCartCount(CartHelper helper, String customAttrFilter) {
        try (Cursor c = store(helper).getReadableDatabase().rawQuery(
                "SELECT TOTAL(quantity) FROM cart WHERE custom_attributes = ?", new String[]{customAttrFilter})) {
            // TOTAL gives 0.0 when no line matches, and getInt drops any fraction.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public static boolean isProductInCart(Product product) {
        try (Cursor c = store(null).getReadableDatabase().rawQuery("SELECT 1 FROM cart WHERE product_id = ? AND option_string = ?",
                new String[]{product.productID, String.valueOf(product.optionString)})) {
            return c.moveToFirst();
        }
    }

    /**
     * Adds the product to the cart, or adds its quantity to the line already there (up to the stock),
     * and refreshes [cartItems]. Returns false when the line is already at the stock.
     */
    public static boolean addToCart(Product product, List<Product> cartItems, Context context) throws JSONException {
        CartHelper helper = new CartHelper(context);
        try {
            String[] key = {product.productID, String.valueOf(product.optionString)};
            SQLiteDatabase db = helper.getWritableDatabase();
            int inCart = 0;
            try (Cursor c = db.rawQuery("SELECT quantity FROM cart WHERE product_id = ? AND option_string = ?", key)) {
                if (c.moveToFirst()) inCart = c.getInt(0);
            }
            // Example: 3 in the cart, 2 requested and 4 in stock give min(5, 4) = 4, so the line
            // rises to 4. With 4 already in the cart, the cap gives 4 again and the call returns
            // false. A null or non-positive stock count sets no cap.
            int quantity = inCart + product.quantity;
            if (product.availableQuantity != null && product.availableQuantity > 0) quantity = Math.min(quantity, product.availableQuantity);
            if (quantity <= inCart) return false;
            ContentValues values = new ContentValues();
            values.put("product_id", product.productID);
            values.put("option_string", key[1]);
            // String.valueOf stores "null" for a product without attributes, and a filter must
            // match that text.
            values.put("custom_attributes", String.valueOf(product.customAttributes));
            values.put("quantity", quantity);
            values.put("product", toJson(product));
            // Updating when a line was found keeps one row per product and option string.
            if (inCart > 0) db.update("cart", values, "product_id = ? AND option_string = ?", key);
            else db.insert("cart", null, values);
            // The caller's list is refilled with every line, not only this product's, so it
            // mirrors the whole table.
            if (cartItems != null) {
                cartItems.clear();
                cartItems.addAll(getCartProducts(helper, ""));
            }
            return true;
        } finally {
            helper.close();
        }
    }

    /**
     * Writes only the quantity column; the stored JSON keeps the count it had when the line was
     * added.
     */
    public static void updateCartProduct(Product product) {
        ContentValues values = new ContentValues();
        values.put("quantity", product.quantity);
        store(null).getWritableDatabase().update("cart", values, "product_id = ? AND option_string = ?",
                new String[]{product.productID, String.valueOf(product.optionString)});
    }

    public static void deleteCartProduct(Product product) {
        store(null).getWritableDatabase().delete("cart", "product_id = ? AND option_string = ?",
                new String[]{product.productID, String.valueOf(product.optionString)});
    }

    /**
     * Whether one unit less keeps the line at or above its minimum. When it would not, the minimum
     * message shows unless it was shown for the last refused tap (isQuantityValid).
     */
    public static boolean isDecreaseAllowed(Product product, boolean isQuantityValid, Activity activity) {
        Integer min = product.getMin_inventory_quantity();
        // Example: a minimum of 2 with quantity 2 gives 1, which is below the minimum, so the tap
        // is refused; a product with no minimum is always allowed.
        if (min == null || product.quantity - 1 >= min) return true;
        if (!isQuantityValid) StringUtils.showMinimumAlert(AppConfig.minMaxifyCombineProductMinimumAlertMsg, product.getName(), min.toString(), activity, activity);
        return false;
    }

    /** Whether one unit more keeps the line at or below its maximum; when not, the maximum message shows. */
    public static boolean isIncreaseAllowed(Product product, Activity activity) {
        Integer max = product.getMax_inventory_quantity();
        // With a maximum of 5, quantity 5 is refused and quantity 4 may go to 5; the alert shows
        // on every refusal.
        if (max == null || product.quantity + 1 <= max) return true;
        StringUtils.showMaximumAlert(AppConfig.minMaxifyCombineProductMaximumAlertMsg, product.getName(), max.toString(), activity, activity);
        return false;
    }

    public static boolean isInWishlist(String productId, CartHelper helper) {
        try (Cursor c = store(helper).getReadableDatabase().rawQuery("SELECT 1 FROM wishlist WHERE product_id = ?", new String[]{productId})) {
            return c.moveToFirst();
        }
    }

    public static void addToWishlist(Product product, CartHelper helper) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("product_id", product.productID);
        values.put("product", toJson(product));
        // Replacing on the product_id key keeps one wishlist row per product and refreshes its
        // JSON.
        store(helper).getWritableDatabase().insertWithOnConflict("wishlist", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void removeFromWishlist(String productId, CartHelper helper) {
        store(helper).getWritableDatabase().delete("wishlist", "product_id = ?", new String[]{productId});
    }

    public static void removeAddress(String addressId, CartHelper helper) {
        store(helper).getWritableDatabase().delete("addresses", "address_id = ?", new String[]{addressId});
    }

    public static void clearCartData(CartHelper helper) {
        // Deletes every row but keeps the table.
        store(helper).getWritableDatabase().delete("cart", null, null);
    }

    public static void clearWishlistData(CartHelper helper) {
        store(helper).getWritableDatabase().delete("wishlist", null, null);
    }

    public static void clearSearchHistory(CartHelper helper) {
        store(helper).getWritableDatabase().delete("search_history", null, null);
    }

    public static void clearRecentlyViewed(CartHelper helper) {
        store(helper).getWritableDatabase().delete("recently_viewed", null, null);
    }
}
