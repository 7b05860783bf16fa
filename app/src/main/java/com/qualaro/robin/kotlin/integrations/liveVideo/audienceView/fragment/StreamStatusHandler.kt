package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import app.product.model.Product

/**
 * Callback that passes the received product to the fragment to update the stream status.
 */
internal class StreamStatusHandler(
    private val fragment: AudienceLiveVideoFragment
) : (Product) -> Unit {
    override fun invoke(product: Product) {
        handleStreamStatus(product)
    }

    private fun handleStreamStatus(product: Product) {
        fragment.removeProductFromCart(product)
    }
}
