/*
 * Request body carrying an email beside the phone number; appId is serialized under the key appid,
 * with no underscore.
 */
package com.qualaro.robin.kotlin.auth.request

import com.google.gson.annotations.SerializedName

data class LoginWithEmailRequest(
    @SerializedName("appid")
    val appId: String,
    @SerializedName("action")
    val action: String,
    @SerializedName("phone_number")
    val phoneNumber: String,
    @SerializedName("email")
    val email: String
)
