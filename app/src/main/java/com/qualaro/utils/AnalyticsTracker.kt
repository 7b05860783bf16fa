package com.qualaro.utils

import android.content.Context
import com.qualaro.robin.kotlin.data.analytics.Analytics

/** The app's analytics events. (start helper: only what it uses; the owner extends it.) */
object AnalyticsTracker {
    @JvmStatic
    fun trackOnboardingComplete(context: Context) = Analytics.logEvent("Onboarding Completed", TranslationUtils.currentLanguage())
}
