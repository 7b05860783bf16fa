/*
 * Server model of a sale product. availableQuantity, both prices and adapterPosition are var, so
 * screens can change them after parsing. adapterPosition defaults to 0 rather than null.
 */
package com.qualaro.robin.kotlin.data.model.response.livevideo

import com.qualaro.robin.kotlin.data.model.response.product.ProductOption
import com.qualaro.robin.kotlin.data.model.response.product.ProductVariant

// A product of a live sale or a replay as the server sends it
data class Product(
    val id: String? = null,
    val title: String? = null,
    val vendor: String? = null,
    val handle: String? = null,
    val image: Image? = null,
    val images: List<Image?>? = null,
    val options: List<ProductOption>? = null,
    val variants: List<ProductVariant>? = null,
    val optionString: String? = null,
    val optionTitle: String? = null,
    val sku: String? = null,
    val barcode: String? = null,
    var availableQuantity: Int? = null,
    var retailPrice: String? = null,
    var sellingPrice: String? = null,
    val productStartTime: String? = null,
    var adapterPosition: Int = 0
) {
    /**
     * One picture of the product: its id and its source URL, both optional.
     */
    data class Image(val id: String? = null, val src: String? = null)
}
