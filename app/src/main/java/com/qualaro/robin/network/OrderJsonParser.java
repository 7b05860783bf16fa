package com.qualaro.robin.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.product.model.Order;
import app.product.model.Product;

/** Reads the server's orders and product lists. */
public class OrderJsonParser {

    /** The customer's orders under "orders"; an unreadable order ends the list there. */
    public static List<Order> parseOrders(JSONObject json) {
        List<Order> orders = new ArrayList<>();
        // The try encloses the loop, so orders read before an unreadable one are kept. A missing
        // "orders" array gives an empty list.
        try {
            JSONArray array = json.getJSONArray("orders");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Order order = new Order();
                // id and line_items are required on each order. Each line needs product_id and
                // variant_id.
                order.orderID = o.getString("id");
                order.randomOrderID = o.optString("name");
                order.orderStatus = o.optString("status");
                order.orderStatusUrl = o.optString("order_status_url");
                order.note = o.optString("note");
                order.createdAt = o.optString("created_at");
                // An absent total counts as 0.
                order.totalPrice = (float) o.optDouble("total_price", 0);
                JSONArray lines = o.getJSONArray("line_items");
                for (int j = 0; j < lines.length(); j++) order.orderedItems.add(parseLine(lines.getJSONObject(j)));
                orders.add(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orders;
    }

    /** The lines of the order that /v1/reorder answers with ("order", its "line_items"), each a cart line of its variant. */
    public static List<Product> parseReorderLines(JSONObject json) throws JSONException {
        List<Product> products = new ArrayList<>();
        // Throws when "order" or its "line_items" is missing.
        JSONArray lines = json.getJSONObject("order").getJSONArray("line_items");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            Product product = parseLine(line);
            product.sku = line.optString("sku");
            product.vendor = line.optString("vendor");
            JSONObject image = line.optJSONObject("image");
            // Without an image, imageUrl keeps what parseLine left.
            if (image != null) product.imageUrl = image.optString("src");
            products.add(product);
        }
        return products;
    }

    /** An order's line: its product, variant, title, quantity and price. */
    private static Product parseLine(JSONObject line) throws JSONException {
        Product product = new Product();
        product.productID = line.getString("product_id");
        product.optionString = line.getString("variant_id");
        product.optionTitle = line.optString("variant_title");
        product.name = line.optString("title");
        product.quantity = line.optInt("quantity");
        product.sellingPrice = (float) line.optDouble("price", 0);
        return product;
    }

    /** The products under "products" of a live sale's data, each tagged with the sale's campaign. */
    public static List<Product> parseProducts(JSONObject data, String campaignId) throws JSONException {
        return AppConfigSaver.parseProducts(data.getJSONArray("products"), campaignId);
    }

    /** Completes the product with the server's data of it, keeping its chosen variant when there is one. */
    public static Product parseShopifyProduct(JSONObject json, Product product) {
        try {
            JSONObject data = json.getJSONObject("product");
            Product full = ProductParser.fromJson(data);
            // These fields are copied before the variant is set. A failure further on leaves them
            // updated, and the product is still returned.
            product.name = full.name;
            product.handle = full.handle;
            product.vendor = full.vendor;
            product.description = full.description;
            product.imageUrl = full.imageUrl;
            product.extraImages = full.extraImages;
            product.setHasOptions(full.isHasOptions());
            // Keeps the customer's variant while its id is still listed. Otherwise it falls back
            // to the variant the server sells the product as.
            JSONObject chosen = ProductParser.variant(data.getJSONArray("variants"), product.optionString);
            ProductParser.setVariant(product, chosen != null ? chosen : ProductParser.variant(data.getJSONArray("variants"), full.optionString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return product;
    }
}
