/*
 * Wraps the "onboarding_config" JSON object, which stays null when that key is absent.
 */
package com.qualaro.robin.kotlin.onboarding.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OnboardingPageModel(
    @SerializedName("onboarding_config")
    val onboardingConfig: OnboardingConfig? = null
) : Serializable
{
}
