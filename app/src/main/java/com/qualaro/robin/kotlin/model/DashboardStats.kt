/*
 * Holds the dashboard statistics that Gson builds from a JSON object. Each constructor property is
 * bound to its snake_case key through @SerializedName. The product lists and the app funnel arrive
 * as their own model types. toString turns the whole set of values, nested ones included, into one
 * string.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

/**
 * The Kotlin type of each property decides how Gson reads the matching JSON number. total_orders
 * is read as Double, total_sales_from_push_notifications as Float and total_sales as Int, so a
 * value such as 12.5 under total_sales fails parsing while the same value under total_orders is
 * accepted. total_sales_from_campaign is the only var among the eighteen properties, so it alone
 * can be reassigned after parsing.
 */
data class DashboardStats (

    @SerializedName("abandoned_cart_value")
    val abandoned_cart_value : Double,
    @SerializedName("most_favorite_product")
    val most_favorite_product : List<MostFavoriteProduct>,
    @SerializedName("average_order_value")
    val average_order_value : Double,
    @SerializedName("mobile_session_count")
    val mobile_session_count : Int,
    @SerializedName("total_orders")
    val total_orders : Double,
    @SerializedName("total_sales_from_push_notifications")
    val total_sales_from_push_notifications : Float,
    @SerializedName("total_sales")
    val total_sales : Int,
    @SerializedName("total_sales_from_campaign")
    var total_sales_from_campaign : Int,
    @SerializedName("total_wishlist_count")
    val total_wishlist_count : Int,
    @SerializedName("top_sold_products")
    val top_sold_products : List<TopSoldProducts>,
    @SerializedName("top_sales_from_live_campaign")
    val top_sales_from_live_campaign : List<String>,
    @SerializedName("most_added_cart_products")
    val most_added_cart_products : List<MostAddedCartProducts>,
    @SerializedName("app_funnel")
    val app_funnel : AppFunnel,
    @SerializedName("return_customer_rate")
    val return_customer_rate : Int,
    @SerializedName("products_by_keyword_chart")
    val productsByKeywordChart : List<ProductsByKeywordChart>,
    @SerializedName("most_visited_products")
    val most_visited_products : List<MostVisitedProducts>,
    @SerializedName("currency_format")
    val currency_format : String,
    @SerializedName("total_installs")
    val total_installs : Int

) {
    // Replaces the generated data-class string with a hand-built one. It starts with Data( instead
    // of the class name and labels the keyword chart by its Kotlin name, productsByKeywordChart,
    // rather than its JSON key. It lists all eighteen properties in declaration order, and the
    // nested lists and app_funnel print through their own toString.
    override fun toString(): String =
        "Data(abandoned_cart_value=$abandoned_cart_value, most_favorite_product=$most_favorite_product" +
            ", average_order_value=$average_order_value, mobile_session_count=$mobile_session_count" +
            ", total_orders=$total_orders, total_sales_from_push_notifications=" +
            "$total_sales_from_push_notifications, total_sales=$total_sales, total_sales_from_campaign=" +
            "$total_sales_from_campaign, total_wishlist_count=$total_wishlist_count, top_sold_products=" +
            "$top_sold_products, top_sales_from_live_campaign=$top_sales_from_live_campaign" +
            ", most_added_cart_products=$most_added_cart_products, app_funnel=$app_funnel" +
            ", return_customer_rate=$return_customer_rate, productsByKeywordChart=" +
            "$productsByKeywordChart, most_visited_products=$most_visited_products, currency_format=" +
            "$currency_format, total_installs=$total_installs)"
}
