package app.product.limits.agora.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import java.io.File

/** Where the engine writes its log: a file in the app's own files. */
object LogUtils {
    @JvmStatic
    fun getLogFile(context: Context): String = File(context.filesDir, "agora-rtc.log").absolutePath
}

/** The host's stream preferences (profile index, statistics). */
object PreferenceUtils {
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
}
