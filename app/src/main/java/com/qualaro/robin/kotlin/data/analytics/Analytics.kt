package com.qualaro.robin.kotlin.data.analytics

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.qualaro.robin.kotlin.MyApplicationKt

/** The app's stored values (the user, checkout, rating prompt, filters) and its event log. */
object Analytics {
    /**
     * All values share one private file. MyApplicationKt.instance must exist before the first
     * call.
     */
    fun getPreferences(): SharedPreferences =
        MyApplicationKt.instance.getSharedPreferences("analytics", Context.MODE_PRIVATE)

    fun put(key: String, value: Any) {
        val editor = getPreferences().edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply() writes to disk later, but the in-memory values change at once, so a get() right
        // after already sees the new value.
        editor.apply()
    }

    /** The stored value of [key], or [default] when none is stored. */
    fun get(key: String, default: Any): Any? = getPreferences().all[key] ?: default

    /** Logs an event and keeps its value under its name (the picked client's "APP NAME", "EMAIL"...). */
    fun logEvent(name: String, value: Any?) {
        Log.i("Analytics", "$name: $value")
        // A null value is only logged, so the earlier stored value stays.
        if (value != null) put(name, value)
    }
}
