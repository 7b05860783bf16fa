package com.qualaro.robin.kotlin.checkout

import com.shopify.buy3.RetryHandler
import com.shopify.buy3.Storefront

/**
 * Retry policy for checkout mutations: a 1.2 backoff factor with at most 12 attempts. The private
 * constructor leaves instance as the only object.
 */
internal class CheckoutRetryConfig private constructor() :
    Function1<RetryHandler.Builder<Storefront.Mutation>, Unit> {
    fun configure(configuration: RetryHandler.Builder<Storefront.Mutation>) {
        // Each retry waits 1.2 times longer than the one before, for up to 12 attempts in total.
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
