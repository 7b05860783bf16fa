package com.qualaro.robin.kotlin.onboarding.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 *Data class for "onboarding_config"
 */
data class OnboardingConfig(

    @SerializedName("supported_languages")
    val supportedLanguages: List<SupportedLanguage>?,

    ) : Serializable
