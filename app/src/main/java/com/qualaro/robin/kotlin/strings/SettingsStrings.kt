/*
 * Exposes three identifiers, two prefixed static_key_ and one prefixed def_key_, through read-only
 * properties that return the private constants.
 */
package com.qualaro.robin.kotlin.strings

object SettingsStrings {
    private val viewInCartText = "static_key_view_in_cart_text"
    private val contactPageTitle = "static_key_contact_page_title"
    private val discountFormatKey = "def_key_discount_format"

    val contactPageTitleVal: String
        get() = contactPageTitle

    val discountFormatKeyVal: String
        get() = discountFormatKey

    val viewInCartText_val: String
        get() = viewInCartText
}
