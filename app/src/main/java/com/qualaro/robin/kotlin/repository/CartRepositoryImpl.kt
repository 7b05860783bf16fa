/*
 * Implements CartRepository by turning each call into an ApiCall whose executeOnBackground awaits
 * one CartApi request. Some methods take the app id from the caller, while customDeliveryCheckout
 * and customDelivery always use AppConstants.APP_ID. customDeliveryCheckout picks between two
 * validation endpoints based on the service option.
 */
package com.qualaro.robin.kotlin.repository

import app.product.model.AppConstants
import com.qualaro.robin.kotlin.data.model.request.CustomDeliveryCheckoutData
import com.qualaro.robin.kotlin.data.model.request.CustomDeliveryRequest
import com.qualaro.robin.kotlin.data.model.request.discount.StackDiscountRequest
import com.qualaro.robin.kotlin.notification.checkout.StackDiscountResponse
import com.qualaro.robin.kotlin.data.model.response.delivery.DeliverySlotsResponse
import com.qualaro.robin.kotlin.data.network.CartApi
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.utils.TranslationUtils
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

class CartRepositoryImpl(private val cartApi: CartApi) : CartRepository {

    override fun getDeliverySlots(appId: String, serviceOption: String): ApiCall<DeliverySlotsResponse?> = object :
        ApiCall<DeliverySlotsResponse?>(Dispatchers.Default, Dispatchers.Main) {
        override suspend fun executeOnBackground(): DeliverySlotsResponse {
            // currentLanguage() is read when executeOnBackground runs, not when getDeliverySlots
            // is called, so a language change in between is reflected in the request.
            return cartApi.getPrivateDelivertSlotsAsync(appId, serviceOption, TranslationUtils.currentLanguage())
                .await()
        }
    }


    override fun customDeliveryCheckout(customDeliveryCheckoutData: CustomDeliveryCheckoutData): ApiCall<ResponseBody?> {
        return object : ApiCall<ResponseBody?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ResponseBody? {
                // The check is an exact, case-sensitive match. "delivery" goes to
                // validateDeliverySlotsAsync with just the date, while any other value, such as
                // "pickup" or "Delivery", goes to the pickup endpoint with the pickup time added.
                return if (customDeliveryCheckoutData.getServiceOption().equals("delivery")) {
                    cartApi.validateDeliverySlotsAsync(
                        AppConstants.APP_ID,
                        customDeliveryCheckoutData.getServiceOption(),
                        customDeliveryCheckoutData.getDate()
                    )
                        .await()
                } else {
                    cartApi.validatePickupSlotsAsync(
                        AppConstants.APP_ID,
                        customDeliveryCheckoutData.getServiceOption(),
                        customDeliveryCheckoutData.getDate(),
                        customDeliveryCheckoutData.getPickuptime()
                    )
                        .await()
                }
            }
        }
    }
    override fun validateStackDiscount(
        appid: String,
        stackDiscountRequest: StackDiscountRequest
    ): ApiCall<StackDiscountResponse?> = object : ApiCall<StackDiscountResponse?>(Dispatchers.Default, Dispatchers.Main) {
        override suspend fun executeOnBackground(): StackDiscountResponse {
            // Unlike the checkout and custom delivery calls, this one uses the appid argument
            // rather than AppConstants.APP_ID.
            return cartApi.validateStackDiscountCoupon(
                appid,
                stackDiscountRequest
            ).await()
        }
    }

    override fun customDelivery(customDeliveryRequest: CustomDeliveryRequest): ApiCall<ResponseBody?> {
        return object :
            ApiCall<ResponseBody?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ResponseBody {
                // Only methodName from the request object is sent, and no other field of
                // CustomDeliveryRequest is used by this call.
                return cartApi.getCustomDeliveryAsync(
                     AppConstants.APP_ID,
                    customDeliveryRequest.methodName
                ).await()
            }
        }
    }
}
