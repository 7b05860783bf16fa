/*
 * Login body with only app id, action and phone number, each a non-null String.
 */
package com.qualaro.robin.kotlin.auth.request

import com.google.gson.annotations.SerializedName

data class LoginWithPhoneRequest(
    @SerializedName("appid")
    val appId: String,
    @SerializedName("action")
    val action: String,
    @SerializedName("phone_number")
    val phoneNumber: String
)
