/*
 * Request body pairing an OTP code with phone and email; Gson writes each property under its
 * @SerializedName key, so otpCode becomes otp_code.
 */
package com.qualaro.robin.kotlin.auth.request

import com.google.gson.annotations.SerializedName

data class EmailOTPVerifyRequest(
    @SerializedName("appid")
    val appId: String,
    @SerializedName("action")
    val action: String,
    @SerializedName("phone_number")
    val phoneNumber: String,
    @SerializedName("otp_code")
    val otpCode: String,
    @SerializedName("email")
    val email: String
)
