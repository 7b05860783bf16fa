/*
 * One notification entry: id, body and head parts, send date, campaign name and totals.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

/**
 * Device, open and ctr figures are strings, so parse them before any arithmetic.
 */
data class NotificationDatas(
    @SerializedName("id")
    val id: String,
    @SerializedName("body")
    val body: BodyDatas,
    @SerializedName("head")
    val head: HeadDatas,
    @SerializedName("sent_date")
    val sent_date: String,
    @SerializedName("campaign_name")
    val campaign_name: String,
    @SerializedName("total_device")
    val total_device: String,
    @SerializedName("total_open")
    val total_open: String,
    @SerializedName("ctr")
    val ctr: String
)
