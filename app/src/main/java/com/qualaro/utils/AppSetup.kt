package com.qualaro.utils

import android.content.Context
import app.product.model.Product
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.kotlin.MyApplicationKt

/** Keeps the app's in-memory cart and wishlist in step with the device's store. */
object AppSetup {
    @JvmStatic
    fun removeCartProduct(product: Product) {
        // A cart line is its product and variant together. Every matching line is removed.
        MyApplicationKt.session.cartItems.removeAll { it.productID == product.productID && it.optionString == product.optionString }
    }

    /** Forgets the in-memory cart of the store being left. */
    @JvmStatic
    fun resetSetup() = MyApplicationKt.session.cartItems.clear()

    /** Loads the in-memory cart afresh from the device's store. */
    @JvmStatic
    fun init() {
        // Cleared first so that reloading does not duplicate lines.
        resetSetup()
        MyApplicationKt.session.cartItems.addAll(CartUtils.getCartProducts(null, ""))
    }

    /** The products wishlisted on this device while the app runs. */
    @JvmField
    val wishlistItems = ArrayList<Product>()

    @JvmStatic
    fun onAddedToWishlist(product: Product, context: Context) {
        // Removing first keeps a product in the list at most once; a re-added one moves to the
        // end.
        onRemovedFromWishlist(product, context)
        wishlistItems.add(product)
    }

    @JvmStatic
    fun onRemovedFromWishlist(product: Product, context: Context) {
        // Matches by product only, so every variant of it goes.
        wishlistItems.removeAll { it.productID == product.productID }
    }
}
