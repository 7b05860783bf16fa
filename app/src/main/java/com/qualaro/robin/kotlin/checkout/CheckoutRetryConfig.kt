package com.qualaro.robin.kotlin.checkout

import com.shopify.buy3.RetryHandler
import com.shopify.buy3.Storefront

/**
 * Retry policy for checkout mutations, the same as CouponRetryConfig: a 1.2 backoff factor with at
 * most 12 attempts.
 */
internal class CheckoutRetryConfig private constructor() :
    Function1<RetryHandler.Builder<Storefront.Mutation>, Unit> {
    fun configure(configuration: RetryHandler.Builder<Storefront.Mutation>) {
        configuration.exponentialBackoff(1.2f)
        configuration.maxAttempts(12)
        configuration.build()
    }

    override fun invoke(builder: RetryHandler.Builder<Storefront.Mutation>) {
        configure(builder)
    }

    companion object {
        val instance = CheckoutRetryConfig()
    }
}
