package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import app.product.model.Product

/**
 * Callback that passes the received cart line to the fragment to remove it from the cart.
 */
internal class CartProductRemover(
    private val fragment: AudienceLiveVideoFragment
) : (Product) -> Unit {
    /**
     * Being a function type, this can be handed to code that expects a (Product) -> Unit. It keeps
     * the fragment for as long as it lives.
     */
    override fun invoke(product: Product) {
        removeFromCart(product)
    }

    private fun removeFromCart(product: Product) {
        fragment.removeProductFromCart(product)
    }
}
