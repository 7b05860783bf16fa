package com.qualaro.utils

import android.content.Context
import app.product.model.AppConfig
import com.qualaro.robin.storage.FeatureFlags

/** Texts in the store's current language, from the store data's translations. */
object TranslationUtils {
    /** The translation of [key], or "" when the store has none. */
    @JvmStatic
    fun translate(key: String): String = AppConfig.translations.optString(key, "")

    /** The translation of [key], or [default] when the store has none. */
    @JvmStatic
    fun translate(key: String, default: String): String = translate(key).ifEmpty { default }

    /** [html] with each named text of [items] ({name, translate_key}) in the store's language. */
    @JvmStatic
    fun translateHtml(html: String, items: org.json.JSONArray): String {
        // Items apply in array order over the running result, so a later item's name can match
        // text an earlier translation put in.
        var out = html
        for (i in 0 until items.length()) {
            val item = items.optJSONObject(i) ?: continue
            val text = translate(item.optString("translate_key"))
            // An empty name is skipped because replacing "" would insert the text between every
            // character; an item without a translation leaves its name as it was.
            if (text.isNotEmpty() && item.optString("name").isNotEmpty()) out = out.replace(item.optString("name"), text)
        }
        return out
    }

    /** The language code the customer chose, or "" before any choice. */
    @JvmStatic
    fun currentLanguage(): String = FeatureFlags.fetchValue("selected_language")

    /** Puts the chosen language into the app's resources (texts, layout direction). */
    @JvmStatic
    fun applyTranslations(context: Context) {
        // Before any choice, English is used.
        val locale = java.util.Locale(currentLanguage().ifEmpty { "en" })
        // The JVM default changes for the whole process, so date and number formatting follow the
        // chosen language too.
        java.util.Locale.setDefault(locale)
        val config = context.resources.configuration
        config.setLocale(locale)
        // Only resources loaded after this see the new language; views already on screen keep
        // their texts.
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }

    /** Nothing to show here: the caller's own progress dialog is the loader. */
    @JvmStatic
    fun showLoader() {}
}
