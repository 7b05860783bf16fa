/*
 * Logs "Add To Cart" through Analytics with the added product's id.
 */
package com.qualaro.utils

import app.product.model.Product
import com.qualaro.robin.kotlin.data.analytics.Analytics

/** The cart's analytics events. */
object CartEvents {
    fun productAdded(product: Product) = Analytics.logEvent("Add To Cart", product.productID)
}
