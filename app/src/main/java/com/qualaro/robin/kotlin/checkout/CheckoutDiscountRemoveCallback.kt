package com.qualaro.robin.kotlin.checkout

import app.product.model.AppConfig
import app.product.model.Order
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.robin.kotlin.appState
import com.qualaro.robin.network.ResultCallback

/**
 * Applies the checkoutDiscountCodeRemove result to the current order; unlike the others it has no
 * try block, so a missing payload throws to the caller.
 */
class CheckoutDiscountRemoveCallback(private val callback: ResultCallback<Order>) : (GraphCallResult<Storefront.Mutation>) -> Unit {
    override fun invoke(result: GraphCallResult<Storefront.Mutation>) {
        handleResult(result)
    }

    fun handleResult(result: GraphCallResult<Storefront.Mutation>) {
        if (result is GraphCallResult.Success<*>) {
            // GraphQL-level errors are not checked here; only checkoutUserErrors decides success.
            if ((result.response.data as Storefront.Mutation?)!!.checkoutDiscountCodeRemove.checkoutUserErrors.isNullOrEmpty()) {
                val checkout: Storefront.Checkout = (result.response.data as Storefront.Mutation?)!!.checkoutDiscountCodeRemove.checkout
                AppConfig.getCurrentOrder().checkoutID = checkout.id.toString()
                AppConfig.getCurrentOrder().shopifyCheckoutURL = checkout.webUrl
                AppConfig.getCurrentOrder().totalPrice = checkout.totalPriceV2.amount.toFloat()
                AppConfig.getCurrentOrder().tax = checkout.totalTaxV2.amount.toFloat()
                AppConfig.getCurrentOrder().inclusiveTax = checkout.taxesIncluded
                // The string "null" is ignored so it does not replace the current note.
                if (checkout.note != null && checkout.note != "null") {
                    AppConfig.getCurrentOrder().note = checkout.note
                }
                callback.onSuccess(AppConfig.getCurrentOrder())
            } else {
                appState.logException(Throwable(result.response.data.toString()),true)
                // Every user error is reported as "invalid_coupon", whatever its message.
                callback.onError("invalid_coupon")
            }
        } else if (result is GraphCallResult.Failure) {
            callback.onError(result.error.message)
        }
    }
}
