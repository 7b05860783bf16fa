/*
 * Serves client lookups, searches and updates from PreviewRepository to callers through success
 * and error callbacks, and keeps a tap counter that switches developer mode. Calls that need the
 * network first check MyApplicationKt.isOnline. When offline they report a fixed "NO INTERNET
 * CONNECTION" error without calling the repository. Repository results come back through
 * subscribe, whose first lambda takes the failure and whose second takes the result.
 * Developer-mode state lives in developerModeEnabled and tapCount, which toggleDeveloperMode
 * advances and the two setters overwrite.
 */
package com.qualaro.robin.kotlin.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.product.model.AppConfig
import com.qualaro.robin.storage.FeatureFlags
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.kotlin.model.Client
import com.qualaro.robin.kotlin.repository.PreviewRepository
import com.qualaro.robin.kotlin.extensions.subscribeSuccess
import com.qualaro.robin.kotlin.MyApplicationKt

class ClientViewModel(private val repository: PreviewRepository) : ViewModel() {

    /**
     * Current developer-mode state; it decides whether toggleDeveloperMode counts taps up or down.
     */
    private var developerModeEnabled = false
    /**
     * Starting from the defaults, toggleDeveloperMode keeps this between 0 and 5.
     */
    private var tapCount = 0

    /**
     * Holds the most recent search result; only searchClients assigns it.
     */
    private var clients: LiveData<List<Client>>? = null

    /**
     * Unlike loadClient, this waits for the first emitted list and treats an empty one as an error
     * carrying the inValidCredentials message.
     */
    fun loadClientIfValid(appId: String, successBlock: (LiveData<List<Client>>) -> Unit, errorBlock: (Throwable) -> Unit, inValidCredentials: String) {
        if (MyApplicationKt.isOnline()) {
            repository.getQrCodeApp(appId).subscribe({
                errorBlock(it)
            }, { found ->
                // postValue delivers the list on the main thread later, so it is read when it arrives.
                found.observeForever(object : Observer<List<Client>> {
                    override fun onChanged(value: List<Client>) {
                        // Removing itself first makes this a one-shot observer, so later updates
                        // to found never call either block again.
                        found.removeObserver(this)
                        // An empty result means the credentials did not match any client
                        if (value.isEmpty()) {
                            errorBlock(Throwable(inValidCredentials))
                        } else {
                            successBlock(found)
                        }
                    }
                })
            })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun loadClient(appId: String, successBlock: (LiveData<List<Client>>) -> Unit, errorBlock: (Throwable) -> Unit) {
        if (MyApplicationKt.isOnline()) {
            // Passes the LiveData straight to the caller without checking its contents.
            repository.getQrCodeApp(appId).subscribe({
                errorBlock(it)
            }, { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun searchClients(query: String, successBlock: (LiveData<List<Client>>) -> Unit, errorBlock: (Throwable) -> Unit) {
        if (MyApplicationKt.isOnline()) {
            repository.clientList(query).subscribe({
                errorBlock(it)
            }, {
                clients = it
                successBlock(it)
            })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * Has no online check, so it calls the repository even when offline.
     */
    fun loadAllClients(successBlock: (List<Client>) -> Unit, errorBlock: (Throwable) -> Unit) {
        repository.getAllClients().subscribe({
            errorBlock(it)
        }, { successBlock(it) })
    }

    fun updateClient(client: Client, block: () -> Unit) {
        repository.insertClient(client).subscribeSuccess {
            block()
        }
    }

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
        Analytics.logEvent("ALWAYS AUTHENTICATE ADMIN LOGIN", client.always_authenticate_admin_login)
        Analytics.logEvent("HIDE PUSH NOTIFICATION TAB", client.hide_push_notification_tab)
    }

    fun toggleDeveloperMode(onDeveloperModeEnabled: () -> Unit, onDeveloperDisabled: () -> Unit) {
        // Taps count up to five to enable developer mode, and once enabled count back down to zero to disable it
        if (!developerModeEnabled) {
            // Example from the defaults: five calls take tapCount through 1, 2, 3, 4, 5, and the
            // fifth enables the mode; five more take it through 4, 3, 2, 1, 0, and the last
            // disables it. Counts in between trigger no callbacks.
            if (tapCount <= 5) tapCount++
        } else if (developerModeEnabled) {
            if (tapCount <= 5) tapCount--
        }
        // Both branches write the new value to Analytics, FeatureFlags and AppConfig, keeping them
        // in step with developerModeEnabled.
        if (tapCount == 0) {
            developerModeEnabled = false
            onDeveloperDisabled()
            Analytics.logEvent("IS DEVELOPER MODE ENABLED", developerModeEnabled)
            FeatureFlags.setFlag("developer_mode_enabled", developerModeEnabled)
            AppConfig.developerModeEnabled = developerModeEnabled
        } else if (tapCount == 5) {
            developerModeEnabled = true
            onDeveloperModeEnabled()
            Analytics.logEvent("IS DEVELOPER MODE ENABLED", developerModeEnabled)
            FeatureFlags.setFlag("developer_mode_enabled", developerModeEnabled)
            AppConfig.developerModeEnabled = developerModeEnabled
        }
    }

    /**
     * Overwrites the state without calling any callbacks or updating the flags; the next toggle
     * continues from whatever tapCount holds.
     */
    fun setDeveloperModeEnabled(developerModeEnabled: Boolean) {
        this.developerModeEnabled = developerModeEnabled
    }

    fun setTapCount(tapCount: Int) {
        this.tapCount = tapCount
    }

}
