/*
 * Body of the non-Shopify sign-up call, sent by Gson with snake-case keys; phoneNumber is empty or
 * dial code plus the typed digits.
 */
package com.qualaro.robin.kotlin.request

import com.google.gson.annotations.SerializedName

data class QualaroRegisterRequest(
    @SerializedName("appid") val appId: String,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String,
    @SerializedName("phone_number") val phoneNumber: String
)
