/*
 * Sends app events through Analytics.logEvent, with the current language, the product's id or the
 * caller's properties as the event's data; @JvmStatic lets Java call each one directly.
 */
package com.qualaro.utils

import android.content.Context
import app.product.model.Product
import com.qualaro.robin.kotlin.data.analytics.Analytics
import org.json.JSONObject

/** The app's analytics events. */
object AnalyticsTracker {
    @JvmStatic
    fun trackOnboardingComplete(context: Context) = Analytics.logEvent("Onboarding Completed", TranslationUtils.currentLanguage())

    @JvmStatic
    fun trackAddToWishlist(context: Context, product: Product) = Analytics.logEvent("Add To Wishlist", product.productID)

    @JvmStatic
    fun trackEvent(name: String, properties: JSONObject, context: Context) = Analytics.logEvent(name, properties)
}
