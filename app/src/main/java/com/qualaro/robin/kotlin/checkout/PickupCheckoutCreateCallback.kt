/*
 * Handles a checkout-creation result by checking transport failure, then top-level GraphQL errors,
 * then the mutation's user errors. On success it fills the shared order from
 * AppConfig.getCurrentOrder() with the new checkout's id, URL, totals and note, recomputes the
 * cart total, records the id and URL for analytics and calls onSuccess. A user error's own message
 * is passed to the callback rather than a fixed code.
 */
package com.qualaro.robin.kotlin.checkout

import app.product.model.AppConfig
import app.product.model.Order
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.network.ResultCallback

// Applies the checkoutCreate result to the current order and reports the outcome to the callback.
class PickupCheckoutCreateCallback(private val callback: ResultCallback<Order>, private val order: Order) : (GraphCallResult<Storefront.Mutation>) -> Unit {
    override fun invoke(result: GraphCallResult<Storefront.Mutation>) {
        handleResult(result)
    }

    fun handleResult(result: GraphCallResult<Storefront.Mutation>) {
        if (result is GraphCallResult.Success) {
            try {
                // Data is read only when there are no top-level errors, as it may be absent
                // otherwise.
                if (!result.response.hasErrors) {
                    if (result.response.data!!.checkoutCreate.checkoutUserErrors.isNullOrEmpty()) {
                        val checkout: Storefront.Checkout = result.response.data!!.checkoutCreate.checkout
                        AppConfig.getCurrentOrder().checkoutID = checkout.id.toString()
                        AppConfig.getCurrentOrder().shopifyCheckoutURL = checkout.webUrl
                        AppConfig.getCurrentOrder().totalPrice = checkout.totalPriceV2.amount.toFloat()
                        AppConfig.getCurrentOrder().tax = checkout.totalTaxV2.amount.toFloat()
                        AppConfig.getCurrentOrder().inclusiveTax = checkout.taxesIncluded
                        // Custom attributes are taken from the constructor's order, not from the
                        // checkout.
                        AppConfig.getCurrentOrder().customAttributes = order.customAttributes
                        // Recomputed after all copies and before onSuccess, so the listener gets
                        // the recalculated order.
                        AppConfig.getCurrentOrder().calculateCartTotal()
                        if (checkout.note != null && checkout.note != "null") {
                            AppConfig.getCurrentOrder().note = checkout.note
                        }
                        try {
                            Analytics.put("CHECKOUT_ID", checkout.id.toString())
                            // Analytics also gets the web URL; a failure in either put is
                            // swallowed, so success is still reported.
                            Analytics.put("CHECKOUT_URL", checkout.webUrl.toString())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        callback.onSuccess(AppConfig.getCurrentOrder())

                    } else {
                        MyApplicationKt.logException(Throwable(result.response.data.toString()),true)
                        if (result.response.data!!.checkoutCreate.checkoutUserErrors.size > 0) {
                            // Only the first user error's message is forwarded, unchanged, so
                            // callers may see server text rather than a fixed code.
                            callback.onError(result.response.data!!.checkoutCreate.checkoutUserErrors[0].message)
                        } else {
                            callback.onError("generic")
                        }
                    }
                } else {
                    try {
                        MyApplicationKt.logException(Throwable(result.response.errors.toString()), true)
                        // An empty error list is only logged, the callback is not notified.
                        if (!result.response.errors.isEmpty()) {
                            // A timeout and the rate-limit message both become Connection lost;
                            // any other first message becomes generic, and an exception here is
                            // only logged.
                            if (result.response.errors[0].message() == "Timeout") {
                                callback.onError("Connection lost")
                            } else if (result.response.errors[0].message() == "Too many requests. Please try again in a few seconds") {
                                callback.onError("Connection lost")
                            } else {
                                callback.onError("generic")
                            }
                        }
                    } catch (e: Exception) {
                        MyApplicationKt.logException(Throwable(e.toString()), true)
                    }
                }
            } catch (e: Exception) {
                // Reached, for example, when data is null and the !! above throws; the callback
                // then gets generic.
                MyApplicationKt.logException(e,true)
                e.printStackTrace()
                callback.onError("generic")
            }
        } else if (result is GraphCallResult.Failure) {
            try {
                // Transport failures are translated by CheckoutService.reportGraphError, with
                // generic as the fallback if it throws.
                CheckoutService.reportGraphError(result.error, callback)
            } catch (e: Exception) {
                callback.onError("generic")
            }
        }
    }
}
