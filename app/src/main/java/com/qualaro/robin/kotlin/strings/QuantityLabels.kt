package com.qualaro.robin.kotlin.strings

/** Translation keys of the no-internet dialog, of the yes, no and OK of a confirm dialog, and of a line's quantity label. */
object QuantityLabels {
    val noInternetTitle = "no_internet_alert_title"
    val internetMessage = "no_internet_alert_message"
    val retryLabel = "no_internet_alert_button_retry"
    val okLabel = "generic_alert_button_ok"
    val positiveLabel = "generic_alert_button_yes"
    val negativeLabel = "generic_alert_button_no"
    /**
     * The only function here: the cart's quantity key. The others are vals used by dialogs.
     */
    fun quantityKey() = "cart_page_label_quantity"
}
