package com.qualaro.robin.kotlin.onboarding.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 *Data class for each entry inside the list of "supported_languages"
 */
data class SupportedLanguage(
    @SerializedName("country_code")
    val countryCode: String? = null,

    @SerializedName("country_list")
    val countryList: List<Country>? = null,

    @SerializedName("language_code")
    val languageCode: String? = null,

    @SerializedName("language_code_android")
    val languageCodeAndroid: String? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("font_size")
    val font_size: Int? = null

    ) : Serializable
