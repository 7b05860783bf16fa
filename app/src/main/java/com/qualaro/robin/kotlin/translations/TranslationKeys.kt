/*
 * Returns the fixed translation keys of the order-history labels and buttons; each function gives
 * one constant string for the screens to look text up with.
 */
package com.qualaro.robin.kotlin.translations

/** Translation keys of the order history's labels. */
object TranslationKeys {
    fun orderStatusLabelKey() = "myorders_page_label_order_status"
    fun paymentStatusLabelKey() = "myorders_page_label_payment_status"
    fun reorderLabelKey() = "myorders_page_button_reorder"
    fun orderIdLabelKey() = "myorders_page_label_order_id"
    fun dateLabelKey() = "myorders_page_label_date"
    fun totalLabelKey() = "myorders_page_label_total"
    fun trackOrderLabelKey() = "myorders_page_button_track_order"
}
