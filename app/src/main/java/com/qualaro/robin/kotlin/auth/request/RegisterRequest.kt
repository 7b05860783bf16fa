/*
 * Registration body; @SerializedName maps firstName, lastName and phoneNumber to snake_case keys,
 * and as a data class its equals compares all seven fields, password included.
 */
package com.qualaro.robin.kotlin.auth.request

import com.google.gson.annotations.SerializedName

data class RegisterRequest(
    @SerializedName("appid")
    val appId: String,
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("last_name")
    val lastName: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("phone_number")
    val phoneNumber: String,
    @SerializedName("action")
    val action: String
)
