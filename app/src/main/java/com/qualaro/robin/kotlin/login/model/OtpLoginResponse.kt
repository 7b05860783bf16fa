/*
 * Holds the reply to an OTP login request: Gson maps each snake_case JSON key, named by
 * @SerializedName, onto a nullable String property.
 */
package com.qualaro.robin.kotlin.login.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, and resendTime is a String defaulting to "0" rather than a number,
 * so callers must parse it themselves.
 */
data class OtpLoginResponse(
        @SerializedName("status")
        val status: String? = "",
        @SerializedName("action")
        val action: String? = "",
        @SerializedName("resend_time")
        val resendTime: String? = "0",
        @SerializedName("email")
        val email: String? = "",
        @SerializedName("password")
        val password: String? = "",
        @SerializedName("multipass_token")
        val multiPassToken: String? = "",
        @SerializedName("message_translate_key")
        val messageTranslationKey: String? = "",
        @SerializedName("message")
        val message: String? = ""
)
