package com.qualaro.robin.kotlin.data.model.request

import com.google.gson.annotations.SerializedName

// A push notification sent to a client app's users
data class ClientRequest(
    @SerializedName("appid") val appId: String,
    @SerializedName("title") val title: String,
    @SerializedName("message") val message: String,
    @SerializedName("android") val android: Boolean,
    @SerializedName("ios") val ios: Boolean
)
