/*
 * Gson shape of the country-code answer: a status and a list of countries, each with name, code
 * and dial code, and any field may be null.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

data class CountryCodeResponse(
    @SerializedName("status") val status: String?,
    @SerializedName("data") val data: List<CountryCode>?
) {
    data class CountryCode(
        @SerializedName("name") val name: String?,
        @SerializedName("code") val code: String?,
        @SerializedName("dial_code") val dialCode: String?
    )
}
