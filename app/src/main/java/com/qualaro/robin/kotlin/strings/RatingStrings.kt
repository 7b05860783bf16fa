package com.qualaro.robin.kotlin.strings

/**
 * Key names for the rate-the-app prompt; the message may hold {{APP_NAME}}.
 */
object RatingStrings {
    fun messageKey() = "rate_app_popup_message"
    fun titleKey() = "rate_app_popup_title"
    fun positiveKey() = "rate_app_popup_button_rate"
    fun negativeKey() = "rate_app_popup_button_no_thanks"
    /**
     * Neutral is the remind-later choice, negative the no-thanks one.
     */
    fun neutralKey() = "rate_app_popup_button_remind_later"
}
