/*
 * Handles the outcome of a checkout-creation mutation and turns it into one call on the given
 * ResultCallback. On a response with no GraphQL errors and no checkout user errors, fields of the
 * returned checkout are copied into the shared order from AppConfig.getCurrentOrder(). That order
 * is changed in place and then passed to onSuccess. From the constructor's order, only
 * customAttributes are taken. User errors, GraphQL errors and exceptions are logged through
 * MyApplicationKt.logException and mapped to short message strings for onError, while transport
 * failures go to CheckoutService.reportGraphError.
 */
package com.qualaro.robin.kotlin.checkout

import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.network.ResultCallback
import com.qualaro.robin.kotlin.data.analytics.Analytics
import app.product.model.AppConfig
import app.product.model.Order

class CheckoutCreateCallback(private val callback: ResultCallback<Order>, private val order: Order) :
    Function1<GraphCallResult<out Storefront.Mutation>, Unit> {
    override fun invoke(response: GraphCallResult<out Storefront.Mutation>) {
        if (response is GraphCallResult.Success) {
            try {
                // GraphQL-level errors are checked before data is read, so a response carrying
                // them goes to the else branch and leaves the order untouched.
                if (!response.response.hasErrors) {
                    val mutationResponse = response.response.data
                    // The !! throws when data is null, and the outer catch then logs the exception
                    // and reports "generic".
                    val checkoutUserErrors = mutationResponse!!
                        .checkoutCreate.checkoutUserErrors
                    // Both a null and an empty user-error list count as success.
                    if (checkoutUserErrors.isNullOrEmpty()) {
                        val checkout = mutationResponse.checkoutCreate.checkout
                        AppConfig.getCurrentOrder().checkoutID = checkout.id.toString()
                        AppConfig.getCurrentOrder().shopifyCheckoutURL = checkout.webUrl
                        AppConfig.getCurrentOrder().totalPrice = checkout.totalPriceV2.amount.toFloat()
                        AppConfig.getCurrentOrder().tax = checkout.totalTaxV2.amount.toFloat()
                        AppConfig.getCurrentOrder().inclusiveTax = checkout.taxesIncluded
                        AppConfig.getCurrentOrder().customAttributes = order.customAttributes
                        // Called only after every price, tax and attribute field from the checkout
                        // has been copied in.
                        AppConfig.getCurrentOrder().calculateCartTotal()
                        // A note that arrives as the literal text "null" is skipped, so the order
                        // keeps its previous note.
                        if (checkout.note != null && checkout.note != "null") AppConfig.getCurrentOrder().note =
                            checkout.note
                        // Analytics exceptions are caught here, so they cannot stop onSuccess from
                        // being reached.
                        try {
                            Analytics.put("CHECKOUT_ID", checkout.id.toString())
                            Analytics.put("CHECKOUT_URL", checkout.webUrl.toString())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        callback.onSuccess(AppConfig.getCurrentOrder())
                    } else {
                        MyApplicationKt.logException(Throwable("${response.response.data}"), true)
                        println("response----" + response.response.data!!
                                .checkoutCreate.checkoutUserErrors)
                        if (response.response.data!!
                                .checkoutCreate.checkoutUserErrors
                                .size > 0
                        ) {
                            // Only the first user error's message is forwarded. With two errors,
                            // the second appears only in the logged response data.
                            callback.onError(response.response.data!!
                                .checkoutCreate.checkoutUserErrors[0].message)
                        } else {
                            callback.onError("generic")
                        }
                    }
                } else {
                    try {
                        MyApplicationKt.logException(Throwable("${response.response.errors}"), true)
                        if (response.response.errors.isNotEmpty()) {
                            // A "Timeout" message and the exact rate-limit text both map to
                            // "Connection lost", and any other first message maps to "generic".
                            // Matching is exact, so a differently worded message also falls to
                            // "generic".
                            val isTimeout =
                                response.response.errors[0].message() ==
                                        "Timeout"
                            if (isTimeout) {
                                callback.onError("Connection lost")
                            } else {
                                val isTooManyRequests =
                                    response.response
                                        .errors[0].message() == "Too many requests. Please try again in a few seconds"
                                if (isTooManyRequests) {
                                    callback.onError("Connection lost")
                                } else {
                                    callback.onError("generic")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        MyApplicationKt.logException(Throwable("$e"), true)
                    }
                }
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
                e.printStackTrace()
                callback.onError("generic")
            }
        } else if (response is GraphCallResult.Failure) {
            // Transport failures go to CheckoutService.reportGraphError, and "generic" is used if
            // that call throws.
            try {
                CheckoutService.reportGraphError(
                    response.error, callback
                )
            } catch (e: Exception) {
                callback.onError("generic")
            }
        }
    }
}
