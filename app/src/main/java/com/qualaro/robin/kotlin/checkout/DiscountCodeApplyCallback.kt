/*
 * Handles the result of a discount-code apply mutation but accepts it only when the new checkout
 * total shows the code had an effect. The caller supplies the coupon code and the total from
 * before the discount. The returned total is compared against that price before the shared order
 * from AppConfig.getCurrentOrder() is updated and sent to onSuccess. A total that fails the
 * comparison is rejected with a user-facing requirements message. User errors and exceptions map
 * to an empty message, and a transport Failure forwards its error text.
 */
package com.qualaro.robin.kotlin.checkout

import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.network.ResultCallback
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.Order

class DiscountCodeApplyCallback(
    private val couponCode: String,
    private val preDiscountPrice: Float,
    private val callback: ResultCallback<Order>
) : Function1<GraphCallResult<out Storefront.Mutation>, Unit> {
    override fun invoke(response: GraphCallResult<out Storefront.Mutation>) {
        if (response is GraphCallResult.Success) {
            try {
                val mutationResponse = response.response.data
                val checkoutUserErrors = mutationResponse!!
                    .checkoutDiscountCodeApplyV2.checkoutUserErrors
                if (checkoutUserErrors.isNullOrEmpty()) {
                    val checkout = mutationResponse.checkoutDiscountCodeApplyV2.checkout
                    // The configured zero-discount code matches regardless of letter case, and it
                    // is only recognised while AppConstants.ZERO_DISCOUNT_COUPON is on.
                    if (AppConstants.ZERO_DISCOUNT_COUPON && AppConstants.ZERO_DISCOUNT_COUPON_CODE
                            .equals(couponCode, ignoreCase = true)
                    ) {
                        // the zero-discount coupon may leave the total unchanged
                        if (checkout.getTotalPriceV2().getAmount().toFloat() <= preDiscountPrice) {
                            AppConfig.getCurrentOrder().checkoutID = checkout.id.toString()
                            AppConfig.getCurrentOrder().shopifyCheckoutURL = checkout.webUrl
                            AppConfig.getCurrentOrder().totalPrice = checkout.totalPriceV2.amount.toFloat()
                            AppConfig.getCurrentOrder().tax = checkout.totalTaxV2.amount.toFloat()
                            AppConfig.getCurrentOrder().inclusiveTax = checkout.taxesIncluded
                            if (checkout.note != null && checkout.note != "null") AppConfig.getCurrentOrder().note =
                                checkout.note
                            callback.onSuccess(AppConfig.getCurrentOrder())
                        } else {
                            callback.onError("Your cart does not meet the requirements for the Discount code")
                        }
                    } else {
                        // Strict < means every other code must lower the total. A total of 100.0
                        // before and 100.0 after is rejected, while 100.0 before and 90.0 after is
                        // accepted.
                        if (checkout.getTotalPriceV2().getAmount().toFloat() < preDiscountPrice) {
                            AppConfig.getCurrentOrder().checkoutID = checkout.id.toString()
                            AppConfig.getCurrentOrder().shopifyCheckoutURL = checkout.webUrl
                            AppConfig.getCurrentOrder().totalPrice = checkout.totalPriceV2.amount.toFloat()
                            AppConfig.getCurrentOrder().tax = checkout.totalTaxV2.amount.toFloat()
                            AppConfig.getCurrentOrder().inclusiveTax = checkout.taxesIncluded
                            if (checkout.note != null && checkout.note != "null") AppConfig.getCurrentOrder().note =
                                checkout.note
                            callback.onSuccess(AppConfig.getCurrentOrder())
                        } else {
                            callback.onError("Your cart does not meet the requirements for the Discount code")
                        }
                    }
                } else {
                    // User errors skip both price checks and are logged with the full response
                    // data.
                    MyApplicationKt.logException(Throwable("${response.response.data}"), true)
                    callback.onError("")
                }
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
                e.printStackTrace()
                callback.onError("")
            }
        } else if (response is GraphCallResult.Failure) {
            callback.onError(response.error.message)
        }
    }
}
