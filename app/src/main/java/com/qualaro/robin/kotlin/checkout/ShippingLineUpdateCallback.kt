/*
 * Handles a shipping-line update result by copying the returned checkout's id, URL, totals, tax
 * data and note onto the shared order from AppConfig.getCurrentOrder(). It also stores the
 * shipping rates given at construction and recomputes the cart total before onSuccess. User errors
 * and exceptions while reading the response are logged and reported as generic, while transport
 * failures pass their own message.
 */
package com.qualaro.robin.kotlin.checkout

import app.product.model.AppConfig
import app.product.model.Order
import app.product.model.ShippingRate
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.network.ResultCallback

class ShippingLineUpdateCallback(private val shippingRates: List<ShippingRate>?, private val callback: ResultCallback<Order>) : (GraphCallResult<Storefront.Mutation>) -> Unit {
    override fun invoke(result: GraphCallResult<Storefront.Mutation>) {
        handleResult(result)
    }

    fun handleResult(result: GraphCallResult<Storefront.Mutation>) {
        if (result is GraphCallResult.Success) {
            try {
                // A null data or mutation field throws here and is caught below, ending as
                // generic.
                if (result.response.data!!.checkoutShippingLineUpdate.checkoutUserErrors.isNullOrEmpty()) {
                    val checkout: Storefront.Checkout = result.response.data!!.checkoutShippingLineUpdate.checkout
                    AppConfig.getCurrentOrder().checkoutID = checkout.id.toString()
                    AppConfig.getCurrentOrder().shopifyCheckoutURL = checkout.webUrl
                    AppConfig.getCurrentOrder().totalPrice = checkout.totalPriceV2.amount.toFloat()
                    // The rates list from the constructor, possibly null, replaces the order's
                    // rates; the response's own shipping line is not read.
                    AppConfig.getCurrentOrder().shippingRates = shippingRates
                    AppConfig.getCurrentOrder().tax = checkout.totalTaxV2.amount.toFloat()
                    AppConfig.getCurrentOrder().inclusiveTax = checkout.taxesIncluded
                    // Runs after the rates and totals are stored, so the order passed to onSuccess
                    // is recalculated.
                    AppConfig.getCurrentOrder().calculateCartTotal()
                    if (checkout.note != null && checkout.note != "null") {
                        AppConfig.getCurrentOrder().note = checkout.note
                    }

                    callback.onSuccess(AppConfig.getCurrentOrder())

                } else {
                    MyApplicationKt.logException(Throwable(result.response.data!!.checkoutShippingLineUpdate.checkoutUserErrors.toString()),true)
                    callback.onError("generic")
                }
            } catch (e: Exception) {
                MyApplicationKt.logException(e,true)
                e.printStackTrace()
                callback.onError("generic")
            }
        } else if (result is GraphCallResult.Failure) {
            MyApplicationKt.logException(result.error,true)
            callback.onError(result.error.message)
        }
    }
}
