/*
 * Turns the result of a discount-code removal mutation into an update of the shared order from
 * AppConfig.getCurrentOrder(). When the payload is clean, it copies the checkout's id, web URL,
 * total, tax, tax-inclusion flag and note onto that order, then hands the same order to the
 * ResultCallback. Storefront calls it as a plain function, so invoke only forwards to
 * handleResult.
 */
package com.qualaro.robin.kotlin.checkout

import app.product.model.AppConfig
import app.product.model.Order
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.network.ResultCallback

/**
 * Applies the checkoutDiscountCodeRemove result to the current order; a missing payload is reported
 * like a user error.
 */
class CheckoutDiscountRemoveCallback(private val callback: ResultCallback<Order>) : (GraphCallResult<Storefront.Mutation>) -> Unit {
    override fun invoke(result: GraphCallResult<Storefront.Mutation>) {
        handleResult(result)
    }

    fun handleResult(result: GraphCallResult<Storefront.Mutation>) {
        if (result is GraphCallResult.Success) {
            // GraphQL-level errors are not checked here; a payload with no checkoutUserErrors is success.
            val payload = result.response.data?.checkoutDiscountCodeRemove
            // If data is null, the safe calls leave payload null, so this falls to the else
            // branch, which logs the text null and reports invalid_coupon.
            if (payload != null && payload.checkoutUserErrors.isNullOrEmpty()) {
                val checkout: Storefront.Checkout = payload.checkout
                AppConfig.getCurrentOrder().checkoutID = checkout.id.toString()
                AppConfig.getCurrentOrder().shopifyCheckoutURL = checkout.webUrl
                AppConfig.getCurrentOrder().totalPrice = checkout.totalPriceV2.amount.toFloat()
                AppConfig.getCurrentOrder().tax = checkout.totalTaxV2.amount.toFloat()
                AppConfig.getCurrentOrder().inclusiveTax = checkout.taxesIncluded
                // A null note, or the literal text null, keeps the order's earlier note.
                if (checkout.note != null && checkout.note != "null") {
                    AppConfig.getCurrentOrder().note = checkout.note
                }
                callback.onSuccess(AppConfig.getCurrentOrder())
            } else {
                MyApplicationKt.logException(Throwable(result.response.data.toString()),true)
                callback.onError("invalid_coupon")
            }
        } else if (result is GraphCallResult.Failure) {
            callback.onError(result.error.message)
        }
    }
}
