/*
 * Writes debug-level log lines under a tag built as "#name...", and passes any exception thrown
 * while logging to the application's exception logger.
 */
package com.qualaro.robin.kotlin.layout

import android.util.Log
import com.qualaro.robin.kotlin.MyApplicationKt

public class DebugLog {
    companion object {
        public fun log(name: String, content: String) {
            try {
                Log.d("#${name}...", content)
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
                e.printStackTrace()
            }
        }
    }
}
