/*
 * Configures a Storefront mutation retry builder with exponential backoff, passing 1.2f, and a cap
 * of 12 attempts; invoke lets the object stand in as a builder lambda.
 */
package com.qualaro.robin.kotlin.checkout

import com.shopify.buy3.RetryHandler
import com.shopify.buy3.Storefront

internal object ExponentialRetryConfig : (RetryHandler.Builder<Storefront.Mutation>) -> Unit {
    override fun invoke(builder: RetryHandler.Builder<Storefront.Mutation>) {
        configure(builder)
    }

    fun configure(builder: RetryHandler.Builder<Storefront.Mutation>) {
        builder.exponentialBackoff(1.2f)
        builder.maxAttempts(12)
        builder.build()
    }
}
