package com.qualaro.robin.kotlin.data.model.response.product

// An option group of a product, e.g. Size with its values
data class ProductOption(val name: String? = null, val values: List<String>? = null)
