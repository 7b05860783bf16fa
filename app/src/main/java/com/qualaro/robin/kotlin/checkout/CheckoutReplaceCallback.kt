/*
 * Turns the result of a Storefront checkout line-items replace mutation into either an updated
 * order or an error message on the supplied ResultCallback. invoke only forwards to handleResult,
 * which splits three ways. A Success without response errors is checked for user errors; if there
 * are none, it is copied into the shared AppConfig.currentOrder and into Analytics before
 * onSuccess. A Success carrying response errors has its first error message mapped to a short
 * message, and a Failure is handed to CheckoutService.reportGraphError.
 */
package com.qualaro.robin.kotlin.checkout

import app.product.model.AppConfig
import app.product.model.Order
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.network.ResultCallback

/**
 * Implements the one-argument function type, so an instance can be passed wherever a mutation
 * completion lambda is expected.
 */
class CheckoutReplaceCallback(private val callback: ResultCallback<Order>) :
    (GraphCallResult<out Storefront.Mutation>) -> Unit {

    override fun invoke(result: GraphCallResult<out Storefront.Mutation>) =
        handleResult(result)

    fun handleResult(result: GraphCallResult<out Storefront.Mutation>) {
        when (result) {
            is GraphCallResult.Success -> if (!result.response.hasErrors) {
                try {
                    val checkoutMutation = result.response.data
                    // The !! throws when the response has no data; the outer catch then logs it
                    // and reports the retry message.
                    val userErrors = checkoutMutation!!.checkoutLineItemsReplace.userErrors
                    if (userErrors != null && !userErrors.isEmpty()) {
                        // Only the first user error decides the outcome: "Checkout does not exist"
                        // is forwarded verbatim, while any other message is logged with the whole
                        // mutation payload and replaced by a retry text.
                        val errorMessage = userErrors[0].message
                        when {
                            errorMessage.equals("Checkout does not exist") -> callback.onError(
                                "Checkout does not exist"
                            )

                            else -> {
                                MyApplicationKt.logException(Throwable("$checkoutMutation"), true)
                                callback.onError("Error while updating the checkout, Please try again.")
                            }
                        }
                    } else {
                        val newCheckout = checkoutMutation.checkoutLineItemsReplace.checkout
                        // AppConfig.currentOrder is shared state changed in place, and that same
                        // object is what onSuccess receives.
                        AppConfig.currentOrder.checkoutID = newCheckout.id.toString()
                        AppConfig.currentOrder.shopifyCheckoutURL = newCheckout.webUrl

                        // Keeps the previous note when the server note is null or the literal text
                        // "null".
                        if (newCheckout.note != null && newCheckout.note != "null") {
                            AppConfig.currentOrder.note = newCheckout.note
                        }

                        // Analytics failures are caught here so they cannot skip onSuccess.
                        try {
                            Analytics.put("CHECKOUT_ID", newCheckout.id.toString())
                            Analytics.put("CHECKOUT_URL", newCheckout.webUrl.toString())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        callback.onSuccess(AppConfig.currentOrder)
                    }
                } catch (e: Exception) {
                    MyApplicationKt.logException(e, true)
                    e.printStackTrace()
                    callback.onError("Error while updating the checkout, Please try again.")
                }
            } else {
                val errors = result.response.errors
                try {
                    MyApplicationKt.logException(Throwable("$errors"), true)
                    // Only the first error is mapped: for example, "Checkout is already completed
                    // for this cart" passes the contains check and yields "Checkout is already
                    // completed", while Timeout and the rate-limit text both become "Connection
                    // lost".
                    if (errors.isNotEmpty()) {
                        when {
                            errors[0].message() == "Timeout" -> callback.onError("Connection lost")
                            errors[0]
                                .message() == "Too many requests. Please try again in a few seconds" -> callback.onError(
                                "Connection lost"
                            )

                            errors[0]
                                .message()
                                .contains("Checkout is already completed") -> callback.onError(
                                "Checkout is already completed"
                            )

                            else -> callback.onError("generic")
                        }
                    }
                } catch (e: Exception) {
                    MyApplicationKt.logException(Throwable("$e"), true)
                }
            }

            is GraphCallResult.Failure -> try {
                // If reporting itself throws, the callback still receives "generic".
                CheckoutService.reportGraphError(result.error, callback)
            } catch (e: Exception) {
                callback.onError("generic")
            }
        }
    }
}
