/*
 * Wraps account-related network calls behind a connectivity check and reports results through
 * callbacks the caller supplies rather than return values. Most requests go through the injected
 * LoginRepository, while Shopify credential login calls AccountApi directly. When
 * MyApplicationKt.isOnline() is false, methods with an error callback receive a Throwable with the
 * message "NO INTERNET CONNECTION" and no request is made, while fetchRewardPoints and
 * refreshSession simply return. Only fetchRewardPoints touches shared state, by writing the reward
 * points of UserSession's current user.
 */
package com.qualaro.robin.kotlin.viewmodel2

import androidx.lifecycle.ViewModel
import app.product.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.network.AccountApi
import com.qualaro.robin.kotlin.core.model.request.SocialLoginRequestBody
import com.qualaro.robin.kotlin.core.model.request.QualaroLoginRequestBody
import com.qualaro.robin.kotlin.repository.LoginRepository
import okhttp3.ResponseBody
import org.json.JSONObject

class AccountViewModel(private val repository: LoginRepository) : ViewModel() {
    fun fetchCountries(getCountryList: (ResponseBody) -> Unit, onErrorReturn: (Throwable) -> Unit,) {
        if (MyApplicationKt.isOnline()) {
            // The first subscribe callback goes to onErrorReturn and the second to the result
            // handler, and loginWithSocial and loginWithQualaro wire their callbacks in the same
            // order.
            repository.getCountryList().subscribe(
                { onErrorReturn(it) },
                {
                    getCountryList(it)
                },
            )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun fetchRewardPoints() {
        if (MyApplicationKt.isOnline()) {
            // Errors are ignored; on success the current user's reward points are updated
            repository.getStoreCredits().subscribe(
                { },
                {
                    // The body is read into a string once and must be a JSON object with a
                    // "current_points" entry; for "current_points": "12.5" the points become
                    // 12.5f, while a missing key or non-numeric text throws inside this callback.
                    val jsonObject = JSONObject(it.string())
                    UserSession.getCurrentUser().currentRewardPoints = jsonObject.getString("current_points").toFloat()
                },
            )
        }
    }

    fun loginWithShopify(email: String, password: String, onLoginWithShopifySuccess: (UserSession) -> Unit, onErrorReturn: (Throwable) -> Unit,) {
        if (MyApplicationKt.isOnline()) {
            AccountApi.loginWithCredentials(email, password, {
                onLoginWithShopifySuccess(it)
            }, {
                onErrorReturn(it)
            },)
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun loginWithSocial(loginWithSocial: SocialLoginRequestBody, onLoginWithSocialSuccess: (ResponseBody) -> Unit, onErrorReturn: (Throwable) -> Unit,) {
        if (MyApplicationKt.isOnline()) {
            repository.loginWithSocial(loginWithSocial).subscribe(
                { onErrorReturn(it) },
                {
                    onLoginWithSocialSuccess(it)
                },
            )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun refreshSession() {
        if (MyApplicationKt.isOnline()) {
            // Both outcomes are discarded, so callers get no signal about whether tagging
            // succeeded.
            repository.tagShopifyUser().subscribe(
                { },
                { },
            )
        }
    }

    fun loginWithQualaro(qualaroLoginRequestBody: QualaroLoginRequestBody, onQualaroLoginSuccess: (ResponseBody) -> Unit, onErrorReturn: (Throwable) -> Unit,) {
        if (MyApplicationKt.isOnline()) {
            repository.qualaroLogin(qualaroLoginRequestBody).subscribe(
                { onErrorReturn(it) },
                {
                    onQualaroLoginSuccess(it)
                },
            )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
