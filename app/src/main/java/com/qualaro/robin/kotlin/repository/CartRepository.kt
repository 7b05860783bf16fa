/*
 * Declares the cart operations (delivery slots, stacked discount check, custom delivery checkout
 * and custom delivery lookup) and a factory that builds CartRepositoryImpl from a CartApi passed
 * as the second vararg.
 */
package com.qualaro.robin.kotlin.repository

import android.util.Log
import com.qualaro.robin.kotlin.factory.InstanceFactory
import com.qualaro.robin.kotlin.data.model.request.CustomDeliveryCheckoutData
import com.qualaro.robin.kotlin.data.model.request.CustomDeliveryRequest
import com.qualaro.robin.kotlin.data.model.request.discount.StackDiscountRequest
import com.qualaro.robin.kotlin.notification.checkout.StackDiscountResponse
import com.qualaro.robin.kotlin.data.model.response.delivery.DeliverySlotsResponse
import com.qualaro.robin.kotlin.data.network.CartApi
import com.qualaro.robin.kotlin.layout.ApiCall
import okhttp3.ResponseBody

interface CartRepository {

    fun getDeliverySlots(appId: String, serviceOption: String): ApiCall<DeliverySlotsResponse?>


    fun validateStackDiscount(
        appid: String,
        stackDiscountRequest: StackDiscountRequest
    ): ApiCall<StackDiscountResponse?>

    fun customDeliveryCheckout(customDeliveryCheckoutData: CustomDeliveryCheckoutData): ApiCall<ResponseBody?>
    fun customDelivery(customDeliveryRequest: CustomDeliveryRequest): ApiCall<ResponseBody?>

    companion object FACTORY : InstanceFactory<CartRepository>() {
        // Only args[1] is read, so args[0] can be anything, but at least two arguments are
        // required. A shorter vararg throws ArrayIndexOutOfBoundsException, which the catch below
        // converts like any other failure.
        override fun create(vararg args: Any?): CartRepository {
            try {
                if (args[1] !is CartApi) {
                    throw IllegalArgumentException("args[1] must be a CartRepository")
                }
                val cartApi = args[1] as CartApi
                return CartRepositoryImpl(cartApi)
            } catch (e: java.lang.Exception) {
                // If the exception has no message, e.message.toString() yields the text "null", so
                // both the log line and the new RuntimeException carry that string.
                Log.e("CartRepository", e.message.toString())
                throw RuntimeException(e.message.toString())
            }
        }

    }
}
