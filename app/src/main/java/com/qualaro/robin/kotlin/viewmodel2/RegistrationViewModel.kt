/*
 * Wraps registration and account calls behind a connectivity check and sends results to callbacks
 * supplied by the caller. Each method first asks MyApplicationKt.isOnline(). Customer signup goes
 * through AccountApi, while country codes, registration, user tagging and reward points go through
 * the injected RegisterRepository. Offline handling differs: registerShopifyCustomer and
 * registerAccount report a "NO INTERNET CONNECTION" Throwable, while the other three methods
 * silently do nothing.
 */
package com.qualaro.robin.kotlin.viewmodel2

import androidx.lifecycle.ViewModel

import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.network.AccountApi
import com.qualaro.robin.kotlin.request.QualaroRegisterRequest
import com.qualaro.robin.kotlin.model.CountryCodeResponse
import com.qualaro.robin.kotlin.repository.RegisterRepository

import app.product.model.UserSession

import okhttp3.ResponseBody

import org.json.JSONObject

class RegistrationViewModel(private val repository: RegisterRepository) : ViewModel() {

    fun registerShopifyCustomer(
        fName: String,
        lName: String,
        email: String,
        password: String,
        phone: String,
        onShopifyRegisterSuccess: (userSession: UserSession) -> Unit,
        onErrorReturn: (error: Throwable) -> Unit
    ) {

        try {

            if (MyApplicationKt.isOnline()) {
                AccountApi.registerCustomer(fName,
                    lName,
                    email,
                    password,
                    phone,
                    { onShopifyRegisterSuccess(it) }, { onErrorReturn(it) })
            } else {
                // Being offline is reported through the same error callback as a failed request,
                // so callers can tell the two apart only by the message.
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))
            }
        } catch (exception: Exception) {
            // An exception thrown while starting the request is only logged, and neither callback
            // runs.
            exception.printStackTrace()
        }

    }

    fun registerCountryCode(
        onQualaroRegisterCountryCodeSuccess: (countryCodeResponse: CountryCodeResponse) -> Unit,
        onErrorReturn: (error: Throwable) -> Unit
    ) {
        try {

            // There is no else branch, so on an offline device neither callback is ever invoked.
            if (MyApplicationKt.isOnline())
                // The error handler is passed first and the success handler second, the same order
                // used by every repository call here.
                repository.getMobileCountryCode()
                    .subscribe({ onErrorReturn(it) }, { onQualaroRegisterCountryCodeSuccess(it) })

        } catch (exception: Exception) {
            exception.printStackTrace()
        }

    }

    fun registerAccount(
        qualaroRegisterRequestBody: QualaroRegisterRequest,
        onQualaroRegisterSuccess: (successResponse: ResponseBody) -> Unit,
        onErrorReturn: (error: Throwable) -> Unit
    ) {
        if (MyApplicationKt.isOnline()) {
            repository.qualaroRegister(qualaroRegisterRequestBody)
                .subscribe({ onErrorReturn(it) }, { onQualaroRegisterSuccess(it) })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun syncAccount() {
        if (MyApplicationKt.isOnline()) {
            // Both handlers are empty, so the tagging result and any error are discarded, and
            // nothing happens offline.
            repository.tagShopifyUser().subscribe({ }, { })
        }
    }

    fun loadRewardPoints() {

        try {

            if (MyApplicationKt.isOnline()) {
                // The first handler, for errors, is empty; the second receives the raw response
                // body.
                repository.getStoreCredits().subscribe({ }, { storeCreditsResponse ->

                    val storeCredits =
                        JSONObject(storeCreditsResponse.string()).getString("current_points")

                    // current_points is read as a JSON string and parsed, so "125" becomes 125.0f,
                    // which is stored on the current user session.
                    UserSession.getCurrentUser().currentRewardPoints = storeCredits.toFloat()
                })
            }

        } catch (exception: Exception) {
            exception.printStackTrace()
        }

    }

}
