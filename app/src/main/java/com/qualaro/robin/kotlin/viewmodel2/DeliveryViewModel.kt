/*
 * Sends delivery, checkout and discount requests through CartRepository and reports each result
 * back through caller-supplied callbacks. Every method first checks MyApplicationKt.isOnline(). If
 * the device is online, it subscribes to the matching repository call and forwards onError and
 * onSuccess straight to the caller's lambdas. If it is offline, it calls the error callback at
 * once with a Throwable that carries only the message "NO INTERNET CONNECTION". The value returned
 * by subscribe is never kept.
 */
package com.qualaro.robin.kotlin.viewmodel2

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.data.model.request.CustomDeliveryCheckoutData
import com.qualaro.robin.kotlin.data.model.request.CustomDeliveryRequest
import com.qualaro.robin.kotlin.data.model.request.discount.StackDiscountRequest
import com.qualaro.robin.kotlin.data.model.response.delivery.DeliverySlotsResponse
import com.qualaro.robin.kotlin.notification.checkout.StackDiscountResponse
import com.qualaro.robin.kotlin.repository.CartRepository
import com.qualaro.robin.kotlin.MyApplicationKt
import okhttp3.ResponseBody

/**
 * Unlike BlynkAnalyticsViewModel, these methods have no try/catch, so anything thrown while starting a
 * request reaches the caller.
 */
class DeliveryViewModel(private val repository: CartRepository) : ViewModel() {

    fun postCustomDelivery(
        customDeliveryRequest: CustomDeliveryRequest,
        onGetCustomDeliverySuccess: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        // Connectivity is checked only once, before the request starts. Nothing is retried. A
        // caller that must treat being offline differently from a request failure has to compare
        // the error message text.
        if (MyApplicationKt.isOnline()){
            repository.customDelivery(customDeliveryRequest).subscribe(
                onError = {onErrorReturn(it)},onSuccess = {onGetCustomDeliverySuccess(it)})
        }
        else
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
    }

    /**
     * Reads the delivery slots for appId and serviceOption and passes back the parsed
     * DeliverySlotsResponse.
     */
    fun fetchPrivateDeliverySlots(appId:String, serviceOption:String, onPrivateDeliverySuccess: (DeliverySlotsResponse)->Unit, onErrorReturn: (Throwable) -> Unit){

        if (MyApplicationKt.isOnline()){
            repository.getDeliverySlots(appId,serviceOption).subscribe(
                onError = {onErrorReturn(it)},onSuccess = {onPrivateDeliverySuccess(it)})
        }
        else
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
    }

    /**
     * The success callback gets the raw ResponseBody unparsed, so reading and closing the body is
     * left to the caller.
     */
    fun postCustomDeliveryCheckout(customDeliveryCheckoutData : CustomDeliveryCheckoutData,
        onGetCustomDeliverySuccess: (ResponseBody) -> Unit, onErrorReturn: (Throwable) -> Unit){

        if (MyApplicationKt.isOnline()){
            repository.customDeliveryCheckout(customDeliveryCheckoutData).subscribe(
                onError = {onErrorReturn(it)},onSuccess = {onGetCustomDeliverySuccess(it)})
        }
        else
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
    }

    /**
     * The appid is passed separately from the request body. Only a successful call yields a typed
     * StackDiscountResponse.
     */
    fun postStackDiscount(
        appid: String, stackDiscountRequest: StackDiscountRequest,
        onStackDiscountSuccess: (StackDiscountResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {

        if (MyApplicationKt.isOnline()) {
            repository.validateStackDiscount(appid, stackDiscountRequest).subscribe(
                onError = { onErrorReturn(it) },
                onSuccess = { onStackDiscountSuccess(it) })
        } else
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
    }

}
