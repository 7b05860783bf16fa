/*
 * Gson reads a rewards reply into reward items, a point total and an optional status and message.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

/**
 * The rewards property maps the JSON key data, and totalPoints is a Double, so fractional totals
 * are kept.
 */
data class GrowaveRewardsResponse (

    @SerializedName( "data") val rewards: List<RewardsDataItem>,
    @SerializedName( "total_points") val totalPoints: Double,
    @SerializedName( "status") val status: String? = null,
    @SerializedName( "message") val message: String? = null,

)
