package com.qualaro.utils

import app.product.model.Product
import com.qualaro.robin.kotlin.MyApplicationKt

/** Keeps the app's in-memory cart list in step with the device's cart. */
object AppSetup {
    @JvmStatic
    fun removeCartProduct(product: Product) {
        MyApplicationKt.session.cartItems.removeAll { it.productID == product.productID && it.optionString == product.optionString }
    }

    /** Forgets the in-memory cart of the store being left. */
    @JvmStatic
    fun resetSetup() = MyApplicationKt.session.cartItems.clear()
}
