package com.qualaro.robin.kotlin.translation

/** Translation keys shared by the screens' alerts. */
object CommonStrings {
    /**
     * A separate entry from generic_alert_button_ok, with its own translation.
     */
    val alertPositiveOk = "common_alert_button_ok"
}
