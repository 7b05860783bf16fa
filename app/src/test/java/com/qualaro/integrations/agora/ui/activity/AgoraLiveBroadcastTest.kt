/*
 * Runs the host's live-sale screen and a viewer's screen under Robolectric against a local
 * backend. The tests cover going live, chat in both directions, blocking, pushed viewer-count and
 * price updates, the beauty filter, the timer and the two error exits. Every test starts from the
 * signed-in state that the @Before method sets up, and most go live through liveHost, which opens
 * the host screen and accepts its go-live prompt. Each screen opened through open is recorded in
 * screens, so leave can tear down, newest first, whichever are not yet destroyed before the
 * backend stops. Between steps, run gives time to runMainFor so asynchronous results land before
 * the assertions read the views.
 */
package com.qualaro.integrations.agora.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.UserSession
import com.google.firebase.FirebaseApp
import com.google.firebase.database.FirebaseDatabase
import com.qualaro.robin.http.RequestHelper
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.activity.AudienceLiveVideoActivity
import com.spoonstream.botella.R
import com.spoonstream.botella.backend.Backend
import com.spoonstream.botella.runMainFor
import com.spoonstream.botella.startBackendForApp
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The live sale's host screen over the backend, Firebase and Agora stand-ins (pending sale "live1"), with a viewer beside it. */
@RunWith(RobolectricTestRunner::class)
class AgoraLiveBroadcastTest {
    /**
     * The Robolectric application, used to grant permissions before any screen asks for them.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Controllers in the order they were opened. A test that destroys a screen itself either
     * removes it from this list or leaves it in, which is why leave checks isDestroyed.
     */
    private val screens = ArrayList<ActivityController<out Activity>>()
    /**
     * Re-read on every access through the Firebase app registered as "secondary". Tests write
     * under this root to push a viewer count and an apiCallVersion change to the open host screen.
     */
    private val database get() = FirebaseDatabase.getInstance(FirebaseApp.getInstance("secondary")).reference

    @Before
    fun theMerchantAndAViewerSignedIn() {
        // Started before anything else, since every screen in these tests loads the sale from this
        // backend.
        startBackendForApp()
        // Granting camera and microphone here lets the host screen's permission checks pass
        // without a runtime prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        Analytics.put("EMAIL", "shop@botella.example")
        Analytics.put("APP NAME", "Botella")
        // The signed-in user. Its initial, name and email are exactly what the host's block dialog
        // lists in the blocking test.
        UserSession.setCurrentUser(UserSession().apply { id = "u7"; email = "eve@example.com"; name = "Eve" })
        // Set in code before every test so the real-time viewer count is off, whatever an earlier
        // test left in the shared AppConfig.
        AppConfig.liveVideoRealTimeViewerCountEnabled = false
    }

    @After
    fun leave() {
        // Reversed so that a viewer opened over the host is torn down before the host. Screens a
        // test has already destroyed are skipped.
        screens.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // Stopped only after every remaining screen has gone through pause, stop and destroy.
        Backend.stop()
    }

    /**
     * 1500 ms suits ordinary steps. Chat round trips use 300 ms and a freshly opened screen gets
     * 2500 ms.
     */
    private fun run(ms: Long = 1500) = runMainFor(ms)

    /**
     * setup() drives the screen to resumed. The controller is added to screens before the 2500 ms
     * run, so leave can still tear it down if loading throws.
     */
    private fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().also { screens.add(it); run(2500) }.get()

    /**
     * Gathers the text of every TextView in the dialog's view tree, depth first in child order.
     * Buttons are TextViews, so their labels are included alongside the title and message.
     */
    private fun dialogTexts(dialog: Dialog = ShadowDialog.getLatestDialog()): List<String> {
        // A ViewGroup contributes its children's texts in order. A leaf that is not a TextView
        // contributes nothing.
        fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else listOfNotNull((v as? TextView)?.text?.toString())
        // Searching from the window's decor view covers the dialog's frame and buttons, not just
        // its content.
        return texts(dialog.window!!.decorView)
    }

    /**
     * Works only when the latest dialog is an androidx AlertDialog, because the cast fails
     * otherwise. The run afterwards lets whatever the positive button starts finish.
     */
    private fun yes() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick().also { run() }

    /** The host opens the pending sale and, asked whether to go live, says yes. */
    private fun liveHost(): AgoraLiveBroadcastActivity = open(AgoraLiveBroadcastActivity::class.java).also {
        // The host must see and accept this prompt before any live-state assertion can hold.
        assertTrue(dialogTexts().contains("The live sale is set up. Go live now?"))
        yes()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Only works when the last adapter position is laid out. findViewHolderForAdapterPosition
     * returns null otherwise, and the !! then throws.
     */
    private fun RecyclerView.lastRow(id: Int) = findViewHolderForAdapterPosition(adapter!!.itemCount - 1)!!.itemView.findViewById<TextView>(id)

    /**
     * Fetched fresh on each call, so status and agora_uid show what the screen has posted so far.
     */
    private fun sale() = RequestHelper.getJson("${AppConstants.BASE_API_URL}/data/live_sales?id=live1")!!.getJSONArray("items").getJSONObject(0)

    @Test
    fun goingLiveJoinsTheChannelPushesTheStreamTellsTheServerAndRunsTheTimer() {
        val host = liveHost()
        assertEquals(1, host.findViewById<ViewGroup>(R.id.live_video_grid_layout).childCount)
        assertTrue(dialogTexts().contains("You are live: the stream is running."))
        assertEquals("live", sale().getString("status"))
        assertTrue(sale().getString("agora_uid").isNotEmpty())
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.live_btn_stop).visibility)
        assertEquals(View.GONE, host.findViewById<View>(R.id.live_btn_start).visibility)
        // liveHost runs 1500 ms after the yes, so the timer must have ticked at least once but not
        // past nine seconds. The message argument shows the actual text if the match fails.
        assertTrue(host.text(R.id.tvLiveVideoTimer), host.text(R.id.tvLiveVideoTimer).matches(Regex("00 : 0[1-9]")))
    }

    @Test
    fun aViewerSeesTheHostTheCommentsCrossAndTheHostsStopEndsTheSale() {
        val host = liveHost()
        host.findViewById<View>(R.id.live_btn_chat).performClick()
        // An empty send is refused with a toast, and nothing reaches the chat.
        host.findViewById<View>(R.id.imgSend).performClick()
        assertEquals("Type a message first", ShadowToast.getTextOfLatestToast())
        host.findViewById<TextView>(R.id.etTextMessage).text = "Welcome!"
        host.findViewById<View>(R.id.imgSend).performClick()
        // Opened only after the host is live and has posted a message, so the viewer finds the
        // host's stream and that message.
        val viewer = open(AudienceLiveVideoActivity::class.java)
        assertEquals(1, viewer.findViewById<ViewGroup>(R.id.vgAudienceLayout).childCount)
        viewer.findViewById<View>(R.id.llComments).performClick()
        // Opening the comments and running 300 ms lets the host's earlier message arrive in the
        // viewer's list.
        run(300)
        assertEquals("Welcome!", viewer.findViewById<RecyclerView>(R.id.rvComments).lastRow(R.id.tvChatMessage).text)
        viewer.findViewById<TextView>(R.id.edChatComment).text = "Hi!"
        viewer.findViewById<View>(R.id.imgSend).performClick()
        run(300)
        // The viewer's message reaches the host's list within the same 300 ms window.
        assertEquals("Hi!", host.findViewById<RecyclerView>(R.id.rvChatList).lastRow(R.id.tvChatMessage).text)
        host.findViewById<View>(R.id.live_btn_stop).performClick()
        yes()
        assertTrue(host.isFinishing)
        assertTrue(dialogTexts().contains("Live sale ended"))
        // screens[0] is the host, opened first. After this destroy, leave skips it, and the sale
        // is read back only after the extra run.
        screens[0].pause().stop().destroy()
        run(300)
        assertEquals("ended", sale().getString("status"))
    }

    @Test
    fun blockingAViewerHidesTheirChatInputAndUnblockingBringsItBack() {
        val host = liveHost()
        host.findViewById<View>(R.id.live_btn_chat).performClick()
        val viewer = open(AudienceLiveVideoActivity::class.java)
        viewer.findViewById<View>(R.id.llComments).performClick()
        viewer.findViewById<TextView>(R.id.edChatComment).text = "Hi!"
        viewer.findViewById<View>(R.id.imgSend).performClick()
        run(300)
        val input = viewer.findViewById<View>(R.id.llChatContainer)
        // The same row is tapped on both passes. The first dialog offers blocking and the input
        // must hide; the second offers unblocking and the input must return, so the pair order
        // matters.
        for ((action, visibility) in listOf("Block from the chat" to View.GONE, "Unblock" to View.VISIBLE)) {
            host.findViewById<RecyclerView>(R.id.rvChatList).lastRow(R.id.tvChatName).performClick()
            run(300)
            assertEquals(listOf("E", "Eve", "eve@example.com", action), dialogTexts())
            // tvBlockUser performs whichever of the two actions the dialog currently offers.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvBlockUser).performClick()
            run(300)
            assertEquals(visibility, input.visibility)
        }
    }

    @Test
    fun theViewerCountAndTheProductCardFollowTheSaleAndAnApiCallVersionRise() {
        val host = liveHost()
        assertEquals("Price", host.text(R.id.tvBroadcastPriceText))
        assertEquals("$29.00", host.text(R.id.tvBroadcastPrice))
        database.child("live_video_chats/botella/live1/viewer_count").setValue(7)
        // Product 101's variants are read back, the second variant is raised to 35.00 and the
        // array is posted whole. The product then spans 29.00 to 35.00.
        val variants = RequestHelper.getJson("${AppConstants.BASE_API_URL}/data/products?id=101")!!.getJSONArray("items").getJSONObject(0).getJSONArray("variants")
        variants.getJSONObject(1).put("price", "35.00")
        RequestHelper.postJson("${AppConstants.BASE_API_URL}/data/products/101", JSONObject().put("variants", variants))
        // The current time is larger than any earlier value, so the host sees apiCallVersion rise.
        // Only after this write does the card switch to "Price range" and $29.00-$35.00.
        database.child("live_video_info/botella/live1/apiCallVersion").setValue(System.currentTimeMillis())
        run()
        assertEquals("7", host.text(R.id.live_count))
        assertEquals("Price range", host.text(R.id.tvBroadcastPriceText))
        assertEquals("$29.00-$35.00", host.text(R.id.tvBroadcastPrice))
    }

    @Test
    fun beautyFilterLevelsAreKeptAcrossAReopen() {
        // The beauty filter is checked without going live. The variable is reassigned when the
        // screen is reopened.
        var host = open(AgoraLiveBroadcastActivity::class.java)
        host.findViewById<View>(R.id.live_btn_beauty_filter).performClick()
        run(500)
        assertEquals("0.7", host.text(R.id.tvLighteningValue))
        val bar = host.findViewById<SeekBar>(R.id.seekbarLightening)
        // Touching at the bar's right edge, vertically centred, with a down then an up, moves it
        // to its maximum. Going by the asserts, progress 10 shows as "1.0", up from "0.7".
        val x = bar.width - 1f
        val y = bar.height / 2f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))
        }
        assertEquals("1.0", host.text(R.id.tvLighteningValue))
        // Removed from screens as well as destroyed, so leave only deals with the reopened screen.
        screens.removeAt(0).pause().stop().destroy()
        host = open(AgoraLiveBroadcastActivity::class.java)
        // The reopened screen starts at progress 10, the level set before the destroy.
        assertEquals(10, host.findViewById<SeekBar>(R.id.seekbarLightening).progress)
        assertEquals("1.0", host.text(R.id.tvLighteningValue))
    }

    @Test
    fun theTimerStopsWithTheScreen() {
        val host = liveHost()
        // The host is destroyed right after going live. The timer text must then stay the same
        // through a 2500 ms run.
        screens[0].pause().stop().destroy()
        val shown = host.text(R.id.tvLiveVideoTimer)
        run(2500)
        assertEquals(shown, host.text(R.id.tvLiveVideoTimer))
    }

    @Test
    fun aNetworkFailureShowsAnErrorAndOkLeaves() {
        // Stopped before the screen opens, so the screen's first request fails.
        Backend.stop()
        val host = open(AgoraLiveBroadcastActivity::class.java)
        assertTrue(dialogTexts().contains("Something went wrong. Please try again."))
        yes()
        assertTrue(host.isFinishing)
    }

    @Test
    fun aFailureAnswerShowsItsErrorAndOkLeaves() {
        // Marking live1 ended before opening leaves no pending sale for the screen to load.
        RequestHelper.postJson("${AppConstants.BASE_API_URL}/data/live_sales/live1", JSONObject().put("status", "ended"))
        val host = open(AgoraLiveBroadcastActivity::class.java)
        // The bottom controls stay hidden when there is no sale to broadcast.
        assertEquals(View.GONE, host.findViewById<View>(R.id.bottom_container).visibility)
        assertTrue(dialogTexts().contains("There is no pending live sale."))
        yes()
        assertTrue(host.isFinishing)
    }
}
