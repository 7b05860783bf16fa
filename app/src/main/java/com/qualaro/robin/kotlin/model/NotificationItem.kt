/*
 * Describes one notification record as Gson reads it from JSON, with each property bound to the
 * key in its SerializedName annotation; sentOn is a plain Long and aspectRatio a Float, neither
 * converted here.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

data class NotificationItem(
    @SerializedName("aspect_ratio") val aspectRatio: Float,
    @SerializedName("android") val android: Boolean,
    @SerializedName("nid") val nid: String,
    @SerializedName("ios") val ios: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("sent_on") val sentOn: Long,
    @SerializedName("title") val title: String,
    @SerializedName("type") val type: String,
    @SerializedName("extraValue") val extraValue: String,
    @SerializedName("imageurl") val imageurl: String,
    @SerializedName("name") val name: String,
    @SerializedName("id") val id: String,
    @SerializedName("value") val value: String,
    @SerializedName("campaign_id") val campaignId: String
)
