package com.qualaro.robin.kotlin.checkout

import com.shopify.buy3.RetryHandler
import com.shopify.buy3.Storefront

/**
 * Same policy as ExponentialRetryConfig: backoff factor 1.2, at most 12 attempts per mutation.
 */
internal object ExponentialRetryConfig2 : (RetryHandler.Builder<Storefront.Mutation>) -> Unit {
    override fun invoke(builder: RetryHandler.Builder<Storefront.Mutation>) {
        configure(builder)
    }

    fun configure(builder: RetryHandler.Builder<Storefront.Mutation>) {
        builder.exponentialBackoff(1.2f)
        builder.maxAttempts(12)
        // The built handler is discarded; the settings take effect through the builder passed in.
        builder.build()
    }
}
