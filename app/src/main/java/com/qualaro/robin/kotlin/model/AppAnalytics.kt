/*
 * Wraps a status string and a DashboardStats object that Gson reads from the keys status and data.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

data class AppAnalytics (
    @SerializedName("status")
    val status: String,
    @SerializedName("data")
    val data: DashboardStats
)
