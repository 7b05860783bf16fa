/*
 * Handles the result of a discount-code apply mutation and reports one outcome to the given
 * ResultCallback. With no checkout user errors, the checkout's ID, web URL, total, tax,
 * tax-inclusion flag and note are copied into the shared order from AppConfig.getCurrentOrder(),
 * which then goes to onSuccess. User errors and exceptions are logged and reported as an empty
 * message. A transport Failure passes its error's message through.
 */
package com.qualaro.robin.kotlin.checkout

import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.network.ResultCallback
import com.qualaro.robin.kotlin.data.analytics.Analytics
import app.product.model.AppConfig
import app.product.model.Order

class CouponApplyCallback(private val callback: ResultCallback<Order>) :
    Function1<GraphCallResult<out Storefront.Mutation>, Unit> {
    override fun invoke(response: GraphCallResult<out Storefront.Mutation>) {
        if (response is GraphCallResult.Success) {
            try {
                val mutationResponse = response.response.data
                // A null data payload makes !! throw, and the catch turns that into onError with
                // an empty message.
                val checkoutUserErrors = mutationResponse!!
                    .checkoutDiscountCodeApplyV2.checkoutUserErrors
                if (checkoutUserErrors.isNullOrEmpty()) {
                    val checkout = mutationResponse.checkoutDiscountCodeApplyV2.checkout

                    AppConfig.getCurrentOrder().checkoutID = checkout.id.toString()
                    AppConfig.getCurrentOrder().shopifyCheckoutURL = checkout.webUrl
                    AppConfig.getCurrentOrder().totalPrice = checkout.totalPriceV2.amount.toFloat()
                    AppConfig.getCurrentOrder().tax = checkout.totalTaxV2.amount.toFloat()
                    AppConfig.getCurrentOrder().inclusiveTax = checkout.taxesIncluded
                    if (checkout.note != null && checkout.note != "null") AppConfig.getCurrentOrder().note =
                        checkout.note
                    // Analytics exceptions are caught here, so the updated order is still
                    // delivered.
                    try {
                        Analytics.put("CHECKOUT_ID", checkout.id.toString())
                        Analytics.put("CHECKOUT_URL", checkout.webUrl.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    callback.onSuccess(AppConfig.getCurrentOrder())
                } else {
                    MyApplicationKt.logException(Throwable("${response.response.data}"), true)
                    callback.onError("")
                }
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
                e.printStackTrace()
                callback.onError("")
            }
        } else if (response is GraphCallResult.Failure) {
            // Nothing is logged on this path, and the library's error message is forwarded as it
            // is.
            callback.onError(response.error.message)
        }
    }
}
