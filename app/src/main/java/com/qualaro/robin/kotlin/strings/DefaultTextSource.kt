package com.qualaro.robin.kotlin.strings

/** Translation key of the label on the default address. */
object DefaultTextSource {
    /**
     * A key, not display text; it must match the translation data's name exactly.
     */
    val defaultAddressText = "address_page_label_default_address"
}
