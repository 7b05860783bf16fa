/*
 * Body for resending an email code, keyed by app id, action and email only.
 */
package com.qualaro.robin.kotlin.auth.request

import com.google.gson.annotations.SerializedName

data class ResendEmailOTPRequest(
    @SerializedName("appid")
    val appId: String,
    @SerializedName("action")
    val action: String,
    @SerializedName("email")
    val email: String
)
