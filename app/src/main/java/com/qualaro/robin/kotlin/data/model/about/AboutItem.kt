package com.qualaro.robin.kotlin.data.model.about

/** A row of an about page list: its name (or translation key) and the link a tap opens (type, value). */
data class AboutItem(val name: String? = null, val translate_key: String? = null, val value: String? = null, val type: String? = null)
