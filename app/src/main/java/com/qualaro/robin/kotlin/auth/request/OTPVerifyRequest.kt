/*
 * Phone login keys plus otp_code; because each key comes from @SerializedName, renaming a property
 * leaves the JSON unchanged.
 */
package com.qualaro.robin.kotlin.auth.request

import com.google.gson.annotations.SerializedName

data class OTPVerifyRequest(
    @SerializedName("appid")
    val appId: String,
    @SerializedName("action")
    val action: String,
    @SerializedName("phone_number")
    val phoneNumber: String,
    @SerializedName("otp_code")
    val otpCode: String
)
