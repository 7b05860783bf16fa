/*
 * Posts analytics bodies for general events, checkout clicks, payments and cart removals to a url
 * the caller gives, through the repository, and reports through two callbacks. All four methods
 * follow one pattern. When offline, the error callback gets a Throwable reading "NO INTERNET
 * CONNECTION" and nothing is sent. Otherwise the repository's call is subscribed with the
 * callbacks forwarded, and any exception thrown while setting it up is printed and passed to the
 * error callback as well. No scheduler is chosen here, so the callbacks run on whatever thread the
 * repository's stream uses.
 */
package com.qualaro.robin.kotlin.viewmodel2

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.data.model.request.analytics.AnalyticsApi
import com.qualaro.robin.kotlin.data.model.request.analytics.BlynkAnalyticsRequest
import com.qualaro.robin.kotlin.data.model.request.analytics.BlynkMakePaymentRequest
import com.qualaro.robin.kotlin.data.model.request.analytics.BlynkRemoveCartRequest
import com.qualaro.robin.kotlin.repository.BlynkAnalyticsRepository
import com.qualaro.robin.kotlin.MyApplicationKt
import okhttp3.ResponseBody

/**
 * The repository is the only dependency, and this view model keeps no state between calls.
 */
class BlynkAnalyticsViewModel (private val repository: BlynkAnalyticsRepository): ViewModel() {


    /**
     * Sends a general analytics request through blynkAnalytics; onSuccessResponce gets the raw
     * response body, and onErrorReturn gets request errors, the offline case, or setup exceptions.
     */
    fun postAnalyticsRequest(url : String,blynkAnalyticsRequest: BlynkAnalyticsRequest,
                             onSuccessResponce : (ResponseBody)-> Unit,
                             onErrorReturn : (Throwable)-> Unit){

        try {
            // Connectivity is checked first, so no request is built while offline.
            if (MyApplicationKt.isOnline()) {
                repository.blynkAnalytics(url,blynkAnalyticsRequest).subscribe(
                    onError = { onErrorReturn(it) },
                    onSuccess = { onSuccessResponce(it) }
                )
            } else onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }  catch (ex: Exception) {
            // Only exceptions thrown while building or subscribing end up here; errors emitted
            // later arrive through onError.
            ex.printStackTrace()
            onErrorReturn(ex)
        }
    }

    /**
     * Same shape as postAnalyticsRequest. The body is sent to the given url via the repository's
     * blynkAnalyticsCheckout.
     */
    fun postCheckoutClicked(url : String,blynkAnalyticsCheckoutClicked: AnalyticsApi, onSuccessResponce : (ResponseBody)-> Unit, onErrorReturn : (Throwable)-> Unit){

        try {
            if (MyApplicationKt.isOnline()) {
                // The checkout body is typed as AnalyticsApi, while the other methods take their
                // own request types.
                repository.blynkAnalyticsCheckout(url,blynkAnalyticsCheckoutClicked).subscribe(
                    onError = { onErrorReturn(it) },
                    onSuccess = { onSuccessResponce(it) }
                )
            } else onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }  catch (ex: Exception) {
            ex.printStackTrace()
            onErrorReturn(ex)
        }
    }

    /**
     * Same shape as postAnalyticsRequest. The payment body goes to the given url via
     * blynkAnalyticsMakePayment.
     */
    fun postMakePayment(url : String,blynkAnalyticsMakePayment: BlynkMakePaymentRequest, onSuccessResponce : (ResponseBody)-> Unit, onErrorReturn : (Throwable)-> Unit){

        try {
            if (MyApplicationKt.isOnline()) {
                repository.blynkAnalyticsMakePayment(url,blynkAnalyticsMakePayment).subscribe(
                    onError = { onErrorReturn(it) },
                    onSuccess = { onSuccessResponce(it) }
                )
            } else onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }  catch (ex: Exception) {
            ex.printStackTrace()
            onErrorReturn(ex)
        }
    }

    /**
     * Same shape as postAnalyticsRequest. The remove-cart body goes to the given url via
     * blynkAnalyticsRemoveFromCart.
     */
    fun postRemoveFromCart(url : String,blynkAnalyticsRemoveCartRequest: BlynkRemoveCartRequest, onSuccessResponce : (ResponseBody)-> Unit, onErrorReturn : (Throwable)-> Unit){

        try {
            if (MyApplicationKt.isOnline()) {
                repository.blynkAnalyticsRemoveFromCart(url,blynkAnalyticsRemoveCartRequest).subscribe(
                    onError = { onErrorReturn(it) },
                    onSuccess = { onSuccessResponce(it) }
                )
            } else onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }  catch (ex: Exception) {
            ex.printStackTrace()
            onErrorReturn(ex)
        }
    }


}
