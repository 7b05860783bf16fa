package com.qualaro.robin.kotlin.strings

/** Translation keys of the no-internet dialog. */
object QuantityLabels {
    val noInternetTitle = "no_internet_alert_title"
    val internetMessage = "no_internet_alert_message"
    val retryLabel = "no_internet_alert_button_retry"
}
