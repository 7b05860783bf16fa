/*
 * Each of the four top-level bodies carries an event_type and a platform. AnalyticsApi and
 * BlynkMakePaymentRequest report a batch of products as id and title pairs, while
 * BlynkAnalyticsRequest and BlynkRemoveCartRequest each describe a single product together with
 * its campaign.
 */
package com.qualaro.robin.kotlin.data.model.request.analytics

import com.google.gson.annotations.SerializedName

// Bodies of the shoppable-video analytics events
data class AnalyticsItem(@SerializedName("productid") var productid: String?, @SerializedName("title") var title: String?)

/**
 * Same shape as AnalyticsItem; this is the item type of BlynkMakePaymentRequest's products.
 */
data class CartAnalyticsItem(@SerializedName("productid") var productid: String?, @SerializedName("title") var title: String?)

/**
 * products is an Array, so the data class's equals and hashCode compare it by reference rather
 * than by contents.
 */
data class AnalyticsApi(
    @SerializedName("event_type") val eventType: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("source") val source: String,
    @SerializedName("video_type") val videoType: String,
    @SerializedName("products") val products: Array<AnalyticsItem>?
)

/**
 * Every field is nullable. video_start_time is a Long, so it goes out as a JSON number, unlike the
 * string ids.
 */
data class BlynkAnalyticsRequest(
    @SerializedName("productid") val productId: String?,
    @SerializedName("product_title") val productTitle: String?,
    @SerializedName("product_handle") val productHandle: String?,
    @SerializedName("video_id") val videoId: String?,
    @SerializedName("video_title") val videoTitle: String?,
    @SerializedName("video_start_time") val videoStartTime: Long?,
    @SerializedName("campaign_id") val campaignId: String?,
    @SerializedName("source") val source: String?,
    @SerializedName("live_source") val liveSource: String?,
    @SerializedName("event_type") val eventType: String?,
    @SerializedName("platform") val platform: String?
)

/**
 * Unlike the other event bodies, every field here is required and products cannot be null.
 */
data class BlynkMakePaymentRequest(
    @SerializedName("event_type") val eventType: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("source") val source: String,
    @SerializedName("video_type") val videoType: String,
    @SerializedName("campaign_id") val campaignId: String,
    @SerializedName("products") val products: Array<CartAnalyticsItem>
)

data class BlynkRemoveCartRequest(
    @SerializedName("productid") val productId: String?,
    @SerializedName("product_name") val productName: String?,
    @SerializedName("campaign_id") val campaignId: String?,
    @SerializedName("event_type") val eventType: String?,
    @SerializedName("platform") val platform: String?
)
