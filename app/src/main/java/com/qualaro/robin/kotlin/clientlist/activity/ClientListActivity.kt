/*
 * Three view models split the work: ClientViewModel loads, searches, records and toggles,
 * NotificationViewModel registers the push user, and PreviewViewModel holds the shown clients and
 * the loading flag as observed LiveData. Every load sets loading to true, and success or fail sets
 * it back to false. choose stores the picked client and sets the global AppConstants.APP_ID, so
 * screens opened afterwards work on that client. The action buttons are shown only after a pick,
 * and preview does nothing until then. Developer mode starts from the stored flag with a tap count
 * of 5 or 0, and each tap on the title goes to toggleDeveloperMode.
 */
package com.qualaro.robin.kotlin.clientlist.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.product.model.AppConstants
import com.qualaro.integrations.agora.ui.activity.AgoraLiveBroadcastActivity
import com.qualaro.robin.kotlin.clientlist.adapter.ClientAdapter
import com.qualaro.robin.kotlin.model.Client
import com.qualaro.robin.kotlin.ui.appanalytics.activity.AppAnalyticsActivity
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivity
import com.qualaro.robin.kotlin.viewmodel.ClientViewModelFactory
import com.qualaro.robin.kotlin.viewmodel.PreviewViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.ClientViewModel
import com.qualaro.robin.kotlin.viewmodel2.NotificationViewModel
import com.qualaro.robin.kotlin.viewmodel2.PreviewViewModel
import com.qualaro.robin.storage.FeatureFlags
import com.qualaro.widget.data.model.WidgetItem
import com.spoonstream.botella.R

/**
 * The preview app's start (its own launcher entry): a client app found by its app id (what its QR code
 * carries) opens in preview; a search by name lists clients, the ones picked before at first. For the
 * picked client: its store in preview, a push to its users, its dashboards, or going live. Five taps on
 * the title turn developer mode on, five more turn it off.
 */
class ClientListActivity : AppCompatActivity() {
    private lateinit var clientViewModel: ClientViewModel
    private lateinit var notificationViewModel: NotificationViewModel
    private lateinit var previewViewModel: PreviewViewModel
    private var client: Client? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_list)
        clientViewModel = ViewModelProvider(this, PreviewViewModelFactory(this)).get(ClientViewModel::class.java)
        notificationViewModel = ViewModelProvider(this, ClientViewModelFactory(this)).get(NotificationViewModel::class.java)
        previewViewModel = ViewModelProvider(this).get(PreviewViewModel::class.java)
        val adapter = ClientAdapter(this) { choose(it) }
        findViewById<RecyclerView>(R.id.rvClients).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        // The list redraws whenever items gets a new value, from the first load or from a search.
        previewViewModel.items.observe(this) { adapter.setClients(it.clients) }
        previewViewModel.loading.observe(this) { findViewById<View>(R.id.pbClients).visibility = if (it) View.VISIBLE else View.GONE }
        // developer mode as it was left, so that five taps turn it the other way
        val developerMode = FeatureFlags.isEnabledinCPanel("developer_mode_enabled")
        clientViewModel.setDeveloperModeEnabled(developerMode)
        clientViewModel.setTapCount(if (developerMode) 5 else 0)
        findViewById<View>(R.id.tvPreviewTitle).setOnClickListener {
            // Each title tap counts toward the toggle, which calls the first callback when
            // developer mode turns on and the second when it turns off.
            clientViewModel.toggleDeveloperMode({ toast(getString(R.string.developer_mode_on)) }, { toast(getString(R.string.developer_mode_off)) })
        }
        findViewById<View>(R.id.btnOpenApp).setOnClickListener { openApp() }
        findViewById<View>(R.id.btnSearchClients).setOnClickListener { search() }
        findViewById<View>(R.id.btnPreviewStore).setOnClickListener { preview() }
        findViewById<View>(R.id.btnSendPush).setOnClickListener { startActivity(Intent(this, SendPushActivity::class.java)) }
        findViewById<View>(R.id.btnAnalytics).setOnClickListener { startActivity(Intent(this, AppAnalyticsActivity::class.java)) }
        findViewById<View>(R.id.btnGoLive).setOnClickListener { startActivity(Intent(this, AgoraLiveBroadcastActivity::class.java)) }
        previewViewModel.loading.value = true
        // Every client is loaded when the screen opens and shown until a search replaces the list.
        clientViewModel.loadAllClients({
            previewViewModel.loading.value = false
            previewViewModel.items.value = WidgetItem(it)
        }, ::fail)
    }

    private fun openApp() {
        previewViewModel.loading.value = true
        // Sends the trimmed app id, with the message used when it is not valid. When the found
        // data arrives, its first client is picked and opened in preview straight away.
        clientViewModel.loadClientIfValid(findViewById<EditText>(R.id.etAppId).text.toString().trim(), { found ->
            found.observe(this) {
                previewViewModel.loading.value = false
                choose(it[0])
                preview()
            }
        }, ::fail, getString(R.string.invalid_app_id))
    }

    private fun search() {
        previewViewModel.loading.value = true
        // The trimmed search text is sent, and the results replace the shown list.
        clientViewModel.searchClients(findViewById<EditText>(R.id.etSearchClients).text.toString().trim(), { found ->
            found.observe(this) {
                previewViewModel.loading.value = false
                previewViewModel.items.value = WidgetItem(it)
            }
        }, ::fail)
    }

    /** The client worked on: kept in the search history, its details stored for the screens it opens. */
    private fun choose(picked: Client) {
        client = picked
        // Global, so the screens opened next use the picked client's app id.
        AppConstants.APP_ID = picked.appid
        clientViewModel.logClientDetails(picked)
        // Stores the pick in the search history; nothing runs after it.
        clientViewModel.updateClient(picked) {}
        findViewById<TextView>(R.id.tvPickedClient).text = picked.name
        // The client actions only appear once a client is picked.
        findViewById<View>(R.id.llClientActions).visibility = View.VISIBLE
    }

    private fun preview() {
        val picked = client ?: return
        // Registers the client's platform and email with Intercom before the preview opens.
        notificationViewModel.registerIntercomUser(picked.platform, picked.email)
        // Starts the splash screen with the client's app id and the preview flag set.
        startActivity(Intent(this, SplashActivity::class.java).putExtra("APP_ID", picked.appid).putExtra("preview", true))
    }

    private fun fail(error: Throwable) {
        // Hides the loading indicator and shows the error's message as a long toast.
        previewViewModel.loading.value = false
        toast(error.message)
    }

    private fun toast(message: String?) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
