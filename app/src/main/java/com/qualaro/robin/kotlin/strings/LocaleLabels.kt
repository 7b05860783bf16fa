package com.qualaro.robin.kotlin.strings

/** Translation key of a product line's out-of-stock label. */
object LocaleLabels {
    /**
     * A function that returns a fixed key, not the label itself.
     */
    fun outOfStockKey() = "product_page_label_out_of_stock"
}
