package com.qualaro.robin.kotlin.strings

/** Translation keys of relative dates, the product sheets and the replay screen. */
object LocalizationHelper {
    fun todayKey() = "date_label_today"
    fun yesterdayKey() = "date_label_yesterday"
    /**
     * Vals and functions alike give fixed keys; callers must use the form each one declares.
     */
    val noVariantsAvailableLabel = "product_page_label_no_variants_available"
    fun replayLabelKey() = "replay_page_label_replay"
    fun replayNotAvailableKey() = "replay_page_alert_video_not_available"
    fun buyKey() = "livevideo_page_button_buy"
    fun playKey() = "replay_page_button_play"
    val languageKey = "replay_page_label_products_went_live"
}
