/*
 * Exposes the filters page reset button identifier through a read-only property backed by a
 * private constant.
 */
package com.qualaro.robin.kotlin.strings

object FiltersStrings {
    private val resetButtonText = "filters_page_button_reset"

    val resetButtonTextVal: String
        get() = resetButtonText
}
