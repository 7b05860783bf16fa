/*
 * Turns the server's product JSON into a Product that stands for a cart line of one variant,
 * carrying the product's own fields, its image gallery, its full variant list and its options.
 * fromJson finds the variant named by the JSON's "optionString" with variant, then copies that
 * variant's id, prices and stock onto the product with setVariant. OrderJsonParser reuses these
 * two methods to point a product at its chosen variant. An absent required key stops the parse
 * with a JSONException thrown to the caller.
 */
package com.qualaro.robin.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.product.model.Product;
import app.product.model.ProductCustomOption;
import app.product.model.ProductOption;
import app.product.model.ProductVariant;

/** Reads the server's product JSON into a Product: a cart line of one of its variants. */
public class ProductParser {

    /** The product under "product" in the server's answer. */
    public static Product parse(JSONObject json) throws JSONException {
        return fromJson(json.getJSONObject("product"));
    }

    /** The product as a line of the variant the server sells it as ("optionString"). */
    static Product fromJson(JSONObject json) throws JSONException {
        Product product = new Product();
        product.productID = json.getString("id");
        product.handle = json.optString("handle");
        product.name = json.optString("title");
        product.vendor = json.optString("vendor");
        product.productType = json.optString("product_type");
        product.tags = json.optString("tags");
        product.description = json.optString("description");
        // Unlike the optString fields, the main image is required: getJSONObject and getString
        // throw when "image" or its "src" is missing.
        product.imageUrl = json.getJSONObject("image").getString("src");
        JSONArray images = json.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            Product.ProductImage productImage = new Product.ProductImage(image.getString("src"));
            productImage.altString = image.optString("alt");
            productImage.video_src = image.optString("video_src");
            productImage.youtube_id = image.optString("youtube_id");
            product.extraImages.add(productImage);
        }
        JSONArray variants = json.getJSONArray("variants");
        // The line's price and stock come from the variant whose "id" equals the product-level
        // "optionString", not from the first variant in the array.
        setVariant(product, variant(variants, json.getString("optionString")));
        product.variants = new ArrayList<>();
        for (int i = 0; i < variants.length(); i++) {
            ProductVariant variant = new ProductVariant();
            variant.id = variants.getJSONObject(i).getString("id");
            variant.title = variants.getJSONObject(i).optString("title");
            // Every variant must carry "price" and "inventoryQuantity"; getDouble and getInt throw
            // when either one is missing.
            variant.sellingPrice = variants.getJSONObject(i).getDouble("price");
            variant.availableQuantity = variants.getJSONObject(i).getInt("inventoryQuantity");
            product.variants.add(variant);
        }
        // the options that pick the variant, then the item customizer's
        for (String key : new String[]{"options", "custom_options"}) {
            JSONArray options = json.optJSONArray(key);
            // optJSONArray gives null for an absent key, so a product without "options" or
            // "custom_options" simply adds none.
            for (int i = 0; options != null && i < options.length(); i++) {
                ProductOption option = new ProductOption();
                option.name = options.getJSONObject(i).getString("name");
                // Only entries from "custom_options" are marked custom, and they follow the
                // variant-picking "options" in product.options.
                option.customOption = key.equals("custom_options");
                JSONArray values = options.getJSONObject(i).getJSONArray("values");
                for (int j = 0; j < values.length(); j++) {
                    ProductCustomOption value = new ProductCustomOption();
                    value.name = values.getString(j);
                    option.values.add(value);
                }
                product.options.add(option);
            }
        }
        // This depends on the variant count, not on the options: one variant gives false even when
        // "options" has entries, and two or more give true.
        product.setHasOptions(variants.length() > 1);
        return product;
    }

    /** The variant of that id, or null. */
    static JSONObject variant(JSONArray variants, String id) throws JSONException {
        for (int i = 0; i < variants.length(); i++) {
            // Returns the first variant whose "id" equals id exactly; a null id matches none, so
            // the result is then null.
            if (variants.getJSONObject(i).getString("id").equals(id)) return variants.getJSONObject(i);
        }
        return null;
    }

    /** Makes the product a line of the given variant: id, title, price and stock. */
    static void setVariant(Product product, JSONObject variant) throws JSONException {
        product.optionString = variant.getString("id");
        product.optionTitle = variant.optString("title");
        product.sku = variant.optString("sku");
        product.barcode = variant.optString("barcode");
        product.weight = variant.optDouble("weight", 0);
        product.sellingPrice = (float) variant.getDouble("price");
        product.setOriginalSellingPrice(product.sellingPrice);
        product.retailPrice = (float) variant.getDouble("compareAtPrice");
        product.availableQuantity = variant.getInt("inventoryQuantity");
        // A count of zero or below marks the line out of stock; for example, 3 gives true and 0
        // gives false.
        product.isStockAvailable = product.availableQuantity > 0;
    }
}
