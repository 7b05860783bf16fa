/*
 * Keeps string and boolean settings by key in one private SharedPreferences file, "feature_flags".
 * Writes use apply, so reads see them at once while the disk write finishes later.
 */
package com.qualaro.robin.storage

import android.content.Context
import android.content.SharedPreferences
import com.qualaro.robin.kotlin.MyApplicationKt

/** The customer's settings (language, saved sign-in) and the control-panel flags. */
object FeatureFlags {
    private val preferences: SharedPreferences
        get() = MyApplicationKt.instance.getSharedPreferences("feature_flags", Context.MODE_PRIVATE)

    /**
     * A missing key and a stored null both come back as "".
     */
    fun fetchValue(key: String): String = preferences.getString(key, "") ?: ""

    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun remove(key: String) = preferences.edit().remove(key).apply()

    fun setFlag(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun isEnabledinCPanel(key: String): Boolean = preferences.getBoolean(key, false)
}
