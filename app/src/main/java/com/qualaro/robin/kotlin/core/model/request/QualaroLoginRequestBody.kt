/*
 * Login body for email and password sign-in to one app id.
 */
package com.qualaro.robin.kotlin.core.model.request

import com.google.gson.annotations.SerializedName

data class QualaroLoginRequestBody(
    @SerializedName("appid") val appId: String,
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String
)
