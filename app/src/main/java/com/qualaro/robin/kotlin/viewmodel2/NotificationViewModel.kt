/*
 * Wraps ClientRepository calls for searching clients, fetching one client's details and sending a
 * push request. Each call is gated on a connectivity check and answered through caller-supplied
 * success and error callbacks, not exposed LiveData. Offline, the error callback gets a Throwable
 * at once and the repository is never called. It also sets up Intercom for Shopify stores, logs a
 * client's fields to Analytics and validates the push form before a send.
 */
package com.qualaro.robin.kotlin.viewmodel2

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.google.android.material.textfield.TextInputEditText
import com.spoonstream.botella.R
import com.qualaro.robin.storage.FeatureFlags
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.kotlin.data.model.request.ClientRequest
import com.qualaro.robin.kotlin.model.Client
import com.qualaro.robin.kotlin.model.PushNotificationResponce
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.repository.ClientRepository
import app.product.model.AppConstants
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration
import okhttp3.ResponseBody
import java.util.HashMap
import java.util.Locale

class NotificationViewModel(private val repository: ClientRepository) : ViewModel() {

    /**
     * Set only by a successful search, to the same LiveData handed to successBlock; null until
     * then.
     */
    private var searchResults: LiveData<List<Client>>? = null

    /**
     * Offline, errorBlock runs synchronously with the message "NO INTERNET CONNECTION"; online,
     * the repository's result or failure is routed to the matching callback.
     */
    fun search(query: String, successBlock: (LiveData<List<Client>>) -> Unit, errorBlock: (Throwable) -> Unit) {
        if (MyApplicationKt.isOnline()) {
            repository.getClients(query).subscribe(
                    onError = {
                        errorBlock(it)
                    },
                    onSuccess = {
                        searchResults = it
                        successBlock(it)
                    })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * Same online gate as search, but the raw ResponseBody is passed through unparsed and nothing
     * is kept on the view model.
     */
    fun fetchData(query: String, successBlock: (ResponseBody) -> Unit, errorBlock: (Throwable) -> Unit) {
        if (MyApplicationKt.isOnline()) {
            repository.getClientDetail(query).subscribe(
                    onError = { errorBlock(it) },
                    onSuccess = { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }


    fun sendPushNotification(pushNotification: ClientRequest, pushNotificationSuccess: (PushNotificationResponce) -> Unit, onErrorReturn: (Throwable) -> Unit) {
        if (MyApplicationKt.isOnline()) {
            repository.sendClientRequest(pushNotification).subscribe(
                    onError = { onErrorReturn(it) },
                    onSuccess = { pushNotificationSuccess(it) })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }

    }

    /**
     * The outer try turns any Intercom or flag failure into a logged exception instead of a crash.
     * With developer_mode_enabled on, nothing runs, so launcher visibility is left as it was.
     */
    fun registerIntercomUser(platform: String, email: String) {
        try {
            if (!FeatureFlags.isEnabledinCPanel("developer_mode_enabled")) {
                // Intercom launcher is only shown for Shopify stores
                if (platform.lowercase(Locale.ROOT) == "Shopify".lowercase(Locale.ROOT)) {
                    // Matching is case-insensitive, so "shopify" or "SHOPIFY" both count; the user
                    // is registered before the event is logged.
                    val userRegistration = Registration.create().withEmail(email)
                    Intercom.client().registerIdentifiedUser(userRegistration)
                    // A nested try lets a failed event log still reach the launcher setup below.
                    try {  //Update intercom with seen the preview of app event
                        val props = HashMap<String, Any>()
                        props["os"] = "android"
                        props["platform"] = AppConstants.STORE_PLATFORM
                        props["appid"] = AppConstants.APP_ID
                        Intercom.client().logEvent("Preview Seen", props)
                    } catch (e: Exception) {
                        MyApplicationKt.logException(e, true)
                        e.printStackTrace()
                    }
                    Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE)
                    Intercom.client().handlePushMessage()
                } else {
                    Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE)
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
            e.printStackTrace()
        }
    }


    /**
     * Each field goes out as its own event keyed by a label; the APCP_ID label carries
     * client.platform.
     */
    fun logClientDetails(client: Client) {
        Analytics.logEvent("APP ID", client.appid)
        Analytics.logEvent("APP NAME", client.name)
        Analytics.logEvent("CODE", client.code)
        Analytics.logEvent("CUSTOMER NAME", client.customer_name)
        Analytics.logEvent("DESC", client.desc)
        Analytics.logEvent("EMAIL", client.email)
        Analytics.logEvent("LOGO", client.logo)
        Analytics.logEvent("APCP_ID", client.platform)
        Analytics.logEvent("WEBSITE", client.website)
        Analytics.logEvent("PLAY STORE LINK", client.links.android)
    }

    /**
     * Checks run in order and return at the first failure, so an empty title with no platform
     * ticked only flags the title.
     */
    fun validateInput(
            etTitle: TextInputEditText,
            etMessage: TextInputEditText,
            isAndroidSelected: Boolean,
            isIosSelected: Boolean,
            context: Context): Boolean {

        // Only a truly empty field fails; whitespace such as "  " passes.
        if (etTitle.text.toString().isEmpty()) {
            etTitle.requestFocus()
            etTitle.error = context.getString(R.string.error_enter_title)
            return false
        }

        if (etMessage.text.toString().isEmpty()) {
            etMessage.requestFocus()
            etMessage.error = context.getString(R.string.error_enter_message)
            return false
        }

        // A missing platform has no field to mark, so it is reported by a long toast instead.
        if (!isAndroidSelected && !isIosSelected) {
            Toast.makeText(context, "Please select which platform to send notification?", Toast.LENGTH_LONG).show()
            return false
        }

        return true
    }
}
