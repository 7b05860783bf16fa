package com.qualaro.robin.kotlin.strings

/** Translation keys of relative dates. */
object LocalizationHelper {
    fun todayKey() = "date_label_today"
    fun yesterdayKey() = "date_label_yesterday"
    val noVariantsAvailableLabel = "product_page_label_no_variants_available"
}
