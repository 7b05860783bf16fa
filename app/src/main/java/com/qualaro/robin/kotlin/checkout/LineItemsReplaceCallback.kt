/*
 * Handles a line-items replace result in three layers: transport failure, top-level GraphQL
 * errors, then mutation user errors. Only when all are clear does it copy the returned checkout
 * onto the shared order from AppConfig.getCurrentOrder(), recompute the cart total, record the
 * checkout id for analytics and call onSuccess. Each error path reduces the server's message to
 * one of a few fixed strings for the callback.
 */
package com.qualaro.robin.kotlin.checkout

import app.product.model.AppConfig
import app.product.model.Order
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.network.ResultCallback

// Applies the checkoutLineItemsReplace result to the current order and reports the outcome to the callback.
class LineItemsReplaceCallback(private val callback: ResultCallback<Order>, private val order: Order) : (GraphCallResult<Storefront.Mutation>) -> Unit {
    override fun invoke(result: GraphCallResult<Storefront.Mutation>) {
        handleResult(result)
    }

    fun handleResult(result: GraphCallResult<Storefront.Mutation>) {
        if (result is GraphCallResult.Success) {
            try {
                // Top-level GraphQL errors are checked before data is touched, since data may be
                // absent when they are present.
                if (!result.response.hasErrors) {
                    if (result.response.data!!.checkoutLineItemsReplace.userErrors.isNullOrEmpty()) {
                        val checkout: Storefront.Checkout = result.response.data!!.checkoutLineItemsReplace.checkout
                        AppConfig.getCurrentOrder().checkoutID = checkout.id.toString()
                        AppConfig.getCurrentOrder().shopifyCheckoutURL = checkout.webUrl
                        AppConfig.getCurrentOrder().totalPrice = checkout.totalPriceV2.amount.toFloat()
                        AppConfig.getCurrentOrder().tax = checkout.totalTaxV2.amount.toFloat()
                        AppConfig.getCurrentOrder().inclusiveTax = checkout.taxesIncluded
                        // Custom attributes come from the order given to the constructor, not from
                        // the returned checkout.
                        AppConfig.getCurrentOrder().customAttributes = order.customAttributes
                        // Runs after the checkout fields are copied and before the callback, so
                        // the listener receives the recomputed order.
                        AppConfig.getCurrentOrder().calculateCartTotal()
                        if (checkout.note != null && checkout.note != "null") {
                            AppConfig.getCurrentOrder().note = checkout.note
                        }
                        try {
                            // An analytics failure is swallowed, so it cannot turn a successful
                            // update into an error.
                            Analytics.put("CHECKOUT_ID", checkout.id.toString())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        callback.onSuccess(AppConfig.getCurrentOrder())

                    } else {
                        // Only the first user error is examined, and only an exact Checkout does
                        // not exist message passes through; any other is logged and replaced by a
                        // generic retry message.
                        if (result.response.data!!.checkoutLineItemsReplace.userErrors[0].message.equals("Checkout does not exist")) {
                            callback.onError("Checkout does not exist")
                        } else {
                            MyApplicationKt.logException(Throwable(result.response.data.toString()),true)
                            callback.onError("Error while updating the checkout, Please try again.")
                        }
                    }
                } else {
                    try {
                        MyApplicationKt.logException(Throwable(result.response.errors.toString()), true)
                        // An empty error list is only logged, the callback is not notified.
                        if (!result.response.errors.isEmpty()) {
                            // A timeout and the rate-limit message both map to Connection lost; a
                            // completed checkout is matched by substring, and everything else
                            // becomes generic.
                            if (result.response.errors[0].message() == "Timeout") {
                                callback.onError("Connection lost")
                            } else if (result.response.errors[0].message() == "Too many requests. Please try again in a few seconds") {
                                callback.onError("Connection lost")
                            } else if (result.response.errors[0].message()
                                    .contains("Checkout is already completed")
                            ) {
                                callback.onError("Checkout is already completed")
                            } else {
                                callback.onError("generic")
                            }
                        }
                    } catch (e: Exception) {
                        // A failure while mapping errors is only logged, so the callback is not
                        // notified in that case.
                        MyApplicationKt.logException(Throwable( e.toString()), true)
                    }
                }
            } catch (e: Exception) {
                // A missing data field makes the !! above throw, which ends here with the retry
                // message.
                MyApplicationKt.logException(e,true)
                e.printStackTrace()
                callback.onError("Error while updating the checkout, Please try again.")
            }
        } else if (result is GraphCallResult.Failure) {
            try {
                // Transport failures are translated by CheckoutService.reportGraphError; if that
                // throws, generic is reported instead.
                CheckoutService.reportGraphError(result.error, callback)
            } catch (e: Exception) {
                callback.onError("generic")
            }
        }
    }
}
