/*
 * Exposes one Rewynd widget identifier through a property that returns its private constant.
 */
package com.qualaro.robin.kotlin.strings

object RewyndStrings {
    private val rewyndViewAllText = "module_rewynd_widget_text_view_all"

    val rewyndViewAllTextVal: String
        get() = rewyndViewAllText
}
