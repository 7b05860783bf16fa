/*
 * A variant of a product. price, compareAtPrice and inventoryQuantity are mutable, and
 * inventoryPolicy defaults to an empty string rather than null.
 */
package com.qualaro.robin.kotlin.data.model.response.product

data class ProductVariant(
    val id: String? = null,
    val title: String? = null,
    var price: String? = null,
    var compareAtPrice: String? = null,
    var inventoryQuantity: Int? = null,
    val inventoryManagement: String? = null,
    val inventoryPolicy: String = "",
    val sku: String? = null,
    val barcode: String? = null,
    val imageId: String? = null
)
