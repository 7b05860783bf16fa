package com.qualaro.robin.kotlin.data.model.response.livevideo

// A value of a product's last option as the variant list shows it: its price and stock
data class ProductOption(val name: String?, val price: String, val compareAtPrice: String?, val quantity: Int?)
