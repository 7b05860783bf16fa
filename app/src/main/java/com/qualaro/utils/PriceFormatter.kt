package com.qualaro.utils

import app.product.model.AppConfig
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Prices in the store's currency format, e.g. "${{amount}}" with 2 decimal places. */
object PriceFormatter {
    @JvmStatic
    fun format(price: Float?): String {
        // -1 means no places were set, and falls back to 2.
        val places = if (AppConfig.currencyDecimalPlaces == -1) 2 else AppConfig.currencyDecimalPlaces
        // US symbols keep "," grouping and "." decimals on any device. 1234.56 gives "1,234.56"
        // with 2 places and "1,235" with 0.
        val number = DecimalFormat("#,##0" + (if (places > 0) "." + "0".repeat(places) else ""), DecimalFormatSymbols(Locale.US))
        // A null price is shown as zero.
        return AppConfig.getPriceFormat().replace("{{amount}}", number.format(price ?: 0f))
    }

    /** A discount percentage as "25% OFF", rounded up. */
    @JvmStatic
    fun formatDiscount(percent: Float): String =
        DecimalFormat("#").apply { roundingMode = RoundingMode.CEILING }.format(percent) + "% OFF"
}
