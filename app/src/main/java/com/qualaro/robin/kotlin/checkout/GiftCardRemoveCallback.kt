/*
 * Turns the result of a gift-card removal mutation into an update of the shared order from
 * AppConfig.getCurrentOrder(), then reports that order to the ResultCallback. Any exception while
 * reading the response is logged and reported with the same invalid_coupon code used for user
 * errors. invoke only forwards to handleResult, so the object can be passed as a function.
 */
package com.qualaro.robin.kotlin.checkout

import app.product.model.AppConfig
import app.product.model.Order
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.network.ResultCallback

class GiftCardRemoveCallback(private val callback: ResultCallback<Order>) : (GraphCallResult<Storefront.Mutation>) -> Unit {
    override fun invoke(result: GraphCallResult<Storefront.Mutation>) {
        handleResult(result)
    }

    fun handleResult(result: GraphCallResult<Storefront.Mutation>) {
        if (result is GraphCallResult.Success) {
            try {
                // A null data or mutation field throws here and lands in the catch below rather
                // than in the else branch.
                if (result.response.data!!.checkoutGiftCardRemoveV2.checkoutUserErrors.isNullOrEmpty()) {
                    val checkout: Storefront.Checkout = result.response.data!!.checkoutGiftCardRemoveV2.checkout
                    AppConfig.getCurrentOrder().checkoutID = checkout.id.toString()
                    AppConfig.getCurrentOrder().shopifyCheckoutURL = checkout.webUrl
                    AppConfig.getCurrentOrder().totalPrice = checkout.totalPriceV2.amount.toFloat()
                    AppConfig.getCurrentOrder().tax = checkout.totalTaxV2.amount.toFloat()
                    AppConfig.getCurrentOrder().inclusiveTax = checkout.taxesIncluded
                    // All fields are updated before onSuccess, so the listener sees the new
                    // totals; a null note, or the literal text null, keeps the old note.
                    if (checkout.note != null && checkout.note != "null") {
                        AppConfig.getCurrentOrder().note = checkout.note
                    }
                    callback.onSuccess(AppConfig.getCurrentOrder())
                } else {
                    MyApplicationKt.logException(Throwable(result.response.data.toString()),true)
                    callback.onError("invalid_coupon")
                }
            } catch (e: Exception) {
                MyApplicationKt.logException(e,true)
                e.printStackTrace()
                callback.onError("invalid_coupon")
            }
        } else if (result is GraphCallResult.Failure) {
            // Transport failures are logged with their message and forwarded as they are.
            MyApplicationKt.logException(Throwable(result.error.message.toString()),true)
            callback.onError(result.error.message)
        }
    }
}
