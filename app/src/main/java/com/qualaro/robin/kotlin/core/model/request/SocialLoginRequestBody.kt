/*
 * Social login body: the provider's name, its token and the user's email.
 */
package com.qualaro.robin.kotlin.core.model.request

import com.google.gson.annotations.SerializedName

data class SocialLoginRequestBody(
    @SerializedName("provider") val provider: String,
    @SerializedName("token") val token: String,
    @SerializedName("email") val email: String
)
