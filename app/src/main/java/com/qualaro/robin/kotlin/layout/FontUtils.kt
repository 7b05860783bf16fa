package com.qualaro.robin.kotlin.layout

/** Where the app's font lies in assets. */
object FontUtils {
    /**
     * The path is relative to the assets folder and has no leading slash.
     */
    fun getFontPath() = "fonts/app_font.ttf"
}
