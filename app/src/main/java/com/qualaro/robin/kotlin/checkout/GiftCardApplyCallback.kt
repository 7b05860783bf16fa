/*
 * Handles the result of appending a gift card to the checkout and reports one outcome to the given
 * ResultCallback. Only the first entry of appliedGiftCards is examined. If that card used a
 * positive amount, the shared order from AppConfig.getCurrentOrder() gets the checkout's ID, URL,
 * tax, note and the card's ID, and then goes to onSuccess. A zero amount, user errors and
 * exceptions each map to a fixed onError message, while transport failures forward their own error
 * message.
 */
package com.qualaro.robin.kotlin.checkout

import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.network.ResultCallback
import app.product.model.AppConfig
import app.product.model.Order

class GiftCardApplyCallback(private val callback: ResultCallback<Order>) :
    Function1<GraphCallResult<out Storefront.Mutation>, Unit> {
    override fun invoke(response: GraphCallResult<out Storefront.Mutation>) {
        if (response is GraphCallResult.Success) {
            try {
                val mutationResponse = response.response.data
                val checkoutUserErrors = mutationResponse!!
                    .checkoutGiftCardsAppend.checkoutUserErrors
                if (checkoutUserErrors.isNullOrEmpty()) {
                    val checkout = mutationResponse.checkoutGiftCardsAppend.checkout
                    // An empty appliedGiftCards list throws here, and the catch reports
                    // "invalid_coupon".
                    val amountUsedParse = checkout.appliedGiftCards[0]
                        .amountUsedV2.amount
                    // A card whose amount used is 0.0 counts as a failed application and is
                    // reported with the gift-card issue message.
                    if (amountUsedParse.toFloat() > 0.0f) {
                        AppConfig.getCurrentOrder().checkoutID = checkout.id.toString()
                        AppConfig.getCurrentOrder().shopifyCheckoutURL = checkout.webUrl
                        // The stored total is the checkout total minus the first card's amount
                        // used, so a total of 50.00 with 20.00 used gives 30.0.
                        AppConfig.getCurrentOrder().totalPrice = checkout.totalPriceV2.amount.toFloat() -
                                checkout.appliedGiftCards[0].amountUsedV2.amount.toFloat()
                        AppConfig.getCurrentOrder().appliedGiftCardID = checkout.appliedGiftCards[0].id.toString()
                        AppConfig.getCurrentOrder().tax = checkout.totalTaxV2.amount.toFloat()
                        AppConfig.getCurrentOrder().inclusiveTax = checkout.taxesIncluded
                        if (checkout.note != null && checkout.note != "null") AppConfig.getCurrentOrder().note =
                            checkout.note
                        callback.onSuccess(AppConfig.getCurrentOrder())
                    } else {
                        MyApplicationKt.logException(Throwable("${response.response.data}"), true)
                        callback.onError("Unfortunately, there was an issue while applying the Gift Card")
                    }
                } else {
                    MyApplicationKt.logException(Throwable("${response.response.data}"), true)
                    callback.onError("invalid_coupon")
                }
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
                e.printStackTrace()
                callback.onError("invalid_coupon")
            }
        } else if (response is GraphCallResult.Failure) {
            // Transport failures are logged before their message is forwarded.
            MyApplicationKt.logException(Throwable("${response.error.message}"), true)
            callback.onError(response.error.message)
        }
    }
}
