/*
 * Drives the preview app's screens with Robolectric against the backend. These are the client
 * picker, which opens a store by app id or by search, the push sender, the analytics dashboard,
 * and the Intercom registration done when a store is opened. Helpers read screens as text: rows
 * joins the visible texts of each list row with " | ", and openApp types an app id, taps open and
 * waits for a started screen or a toast. Global state carries over between tests and between
 * picker instances, and some tests check exactly that. This includes AppConstants.APP_ID,
 * Analytics values and feature flags.
 */
package com.qualaro.robin.kotlin.clientlist

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.product.model.AppConfig
import app.product.model.AppConstants
import com.qualaro.integrations.agora.ui.activity.AgoraLiveBroadcastActivity
import com.qualaro.robin.http.RequestHelper
import com.qualaro.robin.kotlin.analytics.AnalyticsEvents
import com.qualaro.robin.kotlin.clientlist.activity.ClientListActivity
import com.qualaro.robin.kotlin.clientlist.activity.SendPushActivity
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.kotlin.ui.appanalytics.activity.AppAnalyticsActivity
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivity
import com.qualaro.robin.kotlin.viewmodel.BlynkAnalyticsViewModelFactory
import com.qualaro.robin.kotlin.viewmodel.NotificationViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.BlynkAnalyticsViewModel
import com.qualaro.robin.kotlin.viewmodel2.NotificationInboxViewModel
import com.qualaro.robin.storage.FeatureFlags
import com.spoonstream.botella.R
import com.spoonstream.botella.backend.Backend
import com.spoonstream.botella.startBackendForApp
import com.spoonstream.botella.waitUntil
import io.intercom.android.sdk.Intercom
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The merchant preview app through its screens: the client picker, the push sender, the dashboards. */
@RunWith(RobolectricTestRunner::class)
class PreviewAppTest {
    companion object {
        // on the port the cached Retrofit client already names, if an earlier class made it
        @BeforeClass @JvmStatic fun startBackend() {
            startBackendForApp()
        }
        @AfterClass @JvmStatic fun stopBackend() = Backend.stop()
    }

    private val app = RuntimeEnvironment.getApplication()

    // the picker, once its list (the search history at first) has loaded
    private fun picker(): Activity = Robolectric.buildActivity(ClientListActivity::class.java).setup().get().also { loaded(it) }

    /**
     * The picker counts as loaded once its progress bar is gone; this wait is used both after
     * opening and after a search.
     */
    private fun loaded(picker: Activity) = waitUntil { picker.findViewById<View>(R.id.pbClients).visibility == View.GONE }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Measuring and laying out in a 1000 × 3000 box makes the list bind rows for its current data
     * before the texts are read; measure(0, 0) leaves the size unconstrained.
     */
    private fun Activity.rows(id: Int = R.id.rvClients): List<String> = findViewById<RecyclerView>(id).let { list ->
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        (0 until list.childCount).map { index -> texts(list.getChildAt(index)).joinToString(" | ") }
    }

    /**
     * Collects visible, non-blank texts in depth order. Only each TextView's own visibility is
     * checked, and EditTexts count as TextViews.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.visibility == View.VISIBLE }
        else -> emptyList()
    }

    private fun openApp(appId: String): Activity = picker().also {
        // Empties the queue of activities already started, so the wait below sees only what this
        // tap starts.
        while (shadowOf(app).nextStartedActivity != null) continue
        it.type(R.id.etAppId, appId)
        it.tap(R.id.btnOpenApp)
        // Either outcome ends the wait: a started screen for a known id, or a toast for an unknown
        // one.
        waitUntil { shadowOf(it).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun knownAppIdOpensItsStoreInPreviewAndUnknownShowsTheInvalidMessage() {
        // A known id starts the splash with that app id and the preview flag set.
        val started = shadowOf(openApp("botella")).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, started.component!!.className)
        assertEquals("botella", started.getStringExtra("APP_ID"))
        assertTrue(started.getBooleanExtra("preview", false))

        // An unknown id starts nothing and shows the invalid-id toast instead.
        assertNull(shadowOf(openApp("nobody")).nextStartedActivity)
        assertEquals(app.getString(R.string.invalid_app_id), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun searchListsMatchesTheHistoryKeepsAPickedClientOnceAndGoLiveIsForIt() {
        val picker = picker()
        // A search for "sun" replaces the history with the single matching client.
        picker.type(R.id.etSearchClients, "sun")
        picker.tap(R.id.btnSearchClients)
        loaded(picker)
        assertEquals(listOf("Sunny Co | sunny.example | sunnyco | Live Android 2.0.1 / Sneak Peek Android 2.1.0 "), picker.rows())
        // The same row is tapped twice, 200 ms apart. This checks that the history keeps that
        // client only once when the picker is opened again.
        repeat(2) {
            picker.findViewById<RecyclerView>(R.id.rvClients).getChildAt(0).performClick()
            Thread.sleep(200)
        }
        // Go live acts on the picked client: it sets the global app id and the analytics email and
        // app name, then opens the broadcast screen.
        picker.tap(R.id.btnGoLive)
        assertEquals(AgoraLiveBroadcastActivity::class.java.name, shadowOf(picker).nextStartedActivity.component!!.className)
        assertEquals("sunnyco", AppConstants.APP_ID)
        assertEquals("hello@sunny.example", Analytics.get("EMAIL", ""))
        assertEquals("Sunny Co", Analytics.get("APP NAME", ""))

        // A new picker shows the history, where the client picked twice appears in exactly one
        // row.
        assertEquals(1, picker().rows().count { "sunnyco" in it })
    }

    @Test
    fun fiveTapsTurnDeveloperModeOnAndFiveMoreOff() {
        val picker = picker()
        // Four taps on the title change nothing.
        repeat(4) { picker.tap(R.id.tvPreviewTitle) }
        assertFalse(FeatureFlags.isEnabledinCPanel("developer_mode_enabled"))
        // The fifth tap switches developer mode on in both the flag store and AppConfig, with a
        // toast.
        picker.tap(R.id.tvPreviewTitle)
        assertTrue(FeatureFlags.isEnabledinCPanel("developer_mode_enabled") && AppConfig.developerModeEnabled)
        assertEquals(app.getString(R.string.developer_mode_on), ShadowToast.getTextOfLatestToast())
        // a picker opened later goes on from there
        val later = picker()
        // Four more taps on the new picker leave the mode on, and the fifth turns it off in both
        // places.
        repeat(4) { later.tap(R.id.tvPreviewTitle) }
        assertTrue(AppConfig.developerModeEnabled)
        later.tap(R.id.tvPreviewTitle)
        assertFalse(FeatureFlags.isEnabledinCPanel("developer_mode_enabled") || AppConfig.developerModeEnabled)
        assertEquals(app.getString(R.string.developer_mode_off), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Returns the titles of the current app's inbox, loaded through the view model. An error is
     * rethrown from the error callback, and waitUntil blocks until the titles arrive.
     */
    private fun inbox(): List<String> {
        var titles: List<String>? = null
        NotificationViewModelFactory(app).create(NotificationInboxViewModel::class.java)
            .loadNotifications(AppConstants.APP_ID, { response -> titles = response.data.map { it.title } }, { throw it })
        waitUntil { titles != null }
        return titles!!
    }

    @Test
    fun aPushWithoutTitleOrPlatformIsRefusedAndAFullOneReachesTheStoresInbox() {
        // Sets the global app id so inbox() and the sender target the same store.
        AppConstants.APP_ID = "botella"
        val before = inbox()
        val sender = Robolectric.buildActivity(SendPushActivity::class.java).setup().get()
        sender.type(R.id.etPushMessage, "Hats at half price")
        sender.tap(R.id.btnPushSend)
        // With no title, the sender puts an error on the title field and sends nothing.
        assertEquals(app.getString(R.string.error_enter_title), sender.findViewById<EditText>(R.id.etPushTitle).error)
        sender.type(R.id.etPushTitle, "Flash sale")
        sender.tap(R.id.btnPushSend)
        // With a title but no platform checked, a toast asks for one.
        assertEquals("Please select which platform to send notification?", ShadowToast.getTextOfLatestToast())
        // Gives any request sent by mistake time to reach the backend before the inbox is
        // compared.
        Thread.sleep(300)
        assertEquals(before, inbox())

        // Checking iOS alone is enough as the platform.
        sender.findViewById<CheckBox>(R.id.cbPushIos).isChecked = true
        sender.tap(R.id.btnPushSend)
        waitUntil { ShadowToast.getTextOfLatestToast().startsWith("Notification sent") }
        // The new push appears once, at the end of the inbox list.
        assertEquals(before + "Flash sale", inbox())
    }

    @Test
    fun theEventTabShowsTheCountOfAnEventTheAppSent() {
        // Sends the wishlist event with no product attached.
        AnalyticsEvents.trackVideoEvent(BlynkAnalyticsViewModelFactory(app).create(BlynkAnalyticsViewModel::class.java),
            null, AnalyticsEvents.wishlistEvent, "live")
        // Waiting on the backend's events makes sure the event is stored before the dashboard
        // opens.
        waitUntil { AnalyticsEvents.wishlistEvent in RequestHelper.getJson(AppConstants.BASE_API_URL + "/data/events").toString() }
        val dashboards = Robolectric.buildActivity(AppAnalyticsActivity::class.java).setup().get()
        // The list may not exist yet when the activity is set up, so it is checked for null before
        // its rows are read.
        waitUntil { dashboards.findViewById<RecyclerView>(R.id.rvAnalytics) != null && dashboards.rows(R.id.rvAnalytics).isNotEmpty() }
        // The dashboard row joins the event's label and its count, 1.
        assertTrue(dashboards.rows(R.id.rvAnalytics).toString(), "Wishlist additions | 1" in dashboards.rows(R.id.rvAnalytics))
    }

    @Test
    fun intercomRegistersAShopifyClientOpenedInPreviewAndNotAnother() {
        val intercom = Intercom.client()
        // Clears any registration left by earlier tests, so the null checked below comes from this
        // test.
        intercom.registration = null
        // The first client opened here gets no registration, and the launcher is hidden.
        openApp("sunnyco")
        assertNull(intercom.registration)
        assertEquals(Intercom.Visibility.GONE, intercom.launcherVisibility)

        // The second client registers with its store email, shows the launcher and logs a
        // preview-seen event last.
        openApp("botella")
        assertEquals("shop@botella.example", intercom.registration.email)
        assertEquals(Intercom.Visibility.VISIBLE, intercom.launcherVisibility)
        assertTrue(intercom.events.last().startsWith("Preview Seen"))
    }
}
