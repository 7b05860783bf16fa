/*
 * Robolectric tests drive the live video replay screens against a local backend that is started
 * before each test on the port of the app's Retrofit base URL and stopped after it. Each replay
 * test sets ReplayLiveVideoFragment.replayId, builds ReplayLiveVideoActivity, and then runs the
 * main looper for a set time so replies and player work land before the checks. Taps that open a
 * sheet are followed by ShadowDialog.getLatestDialog, and that dialog's RecyclerView rows are read
 * as attached children. The tests cover time bar markers, seeking from the product list, cart and
 * wishlist actions, collection paging, and the unavailable and leave dialogs.
 */
package com.qualaro.robin.kotlin.replay

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerView
import app.product.model.AppConfig
import app.product.model.Product
import app.product.model.UserSession
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.integrations.liveVideo.replayLiveVideo.activity.ReplayCollectionActivity
import com.qualaro.robin.kotlin.integrations.liveVideo.replayLiveVideo.activity.ReplayLiveVideoActivity
import com.qualaro.robin.kotlin.integrations.liveVideo.replayLiveVideo.fragment.ReplayLiveVideoFragment
import com.spoonstream.botella.R
import com.spoonstream.botella.backend.Backend
import com.spoonstream.botella.runMainFor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReplayScreensTest {
    /**
     * The Robolectric application, used as the context for cart writes and to read the activities
     * the screens start.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The backend listens on the port that the cached Retrofit client already targets, so the
     * app's own calls reach it without any change to the client; it must be up before any activity
     * is built.
     */
    @Before
    fun startServer() { Backend.start(NetworkClient.getRetrofit().baseUrl().port) }

    /**
     * This is paired with startServer, so every test gets its own server run.
     */
    @After
    fun stopServer() = Backend.stop()

    /** Lets the calls to the stand-in and the player's thread work while the main thread runs. */
    private fun run(ms: Long) = runMainFor(ms)

    /**
     * The replay id goes through the fragment's static field rather than the intent, so it is set
     * before the activity is built; the 2000 ms run lets the replay load and the player prepare.
     */
    private fun replay(id: String): Activity {
        ReplayLiveVideoFragment.replayId = id
        return Robolectric.buildActivity(ReplayLiveVideoActivity::class.java).setup().get().also { run(2000) }
    }

    /**
     * This returns only the newest dialog, so it is called right after the tap that opened the
     * sheet being checked.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Only rows attached to the list are returned, not every adapter item, so an index counts
     * visible rows and items scrolled off screen are absent.
     */
    private fun rows(dialog: Dialog, list: Int) = dialog.findViewById<RecyclerView>(list).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    @Test
    fun aReplayOpensWithItsProductsAndOneMarkerEach() {
        val screen = replay("rp1")
        assertEquals("2", screen.findViewById<TextView>(R.id.tvProductsCount).text.toString())
        val bar = screen.findViewById<DefaultTimeBar>(R.id.exo_progress)
        // adGroupTimesMs and adGroupCount are private in DefaultTimeBar and are read by
        // reflection; the array can be longer than the count, so only the first count entries are
        // compared.
        val times = DefaultTimeBar::class.java.getDeclaredField("adGroupTimesMs").apply { isAccessible = true }.get(bar) as LongArray
        val count = DefaultTimeBar::class.java.getDeclaredField("adGroupCount").apply { isAccessible = true }.get(bar) as Int
        // There is one marker per product: the first is at 0 ms and the second at 900,000 ms,
        // which is 15 minutes into the replay.
        assertEquals(listOf(0L, 900_000L), times.take(count))
        assertEquals("Linen Shirt", screen.findViewById<TextView>(R.id.tvProductTitle).text.toString())
    }

    @Test
    fun playOnAProductSeeksTheReplayToIt() {
        val screen = replay("rp1")
        // The curved badge opens the product list sheet with its rvReplayProducts rows.
        screen.findViewById<View>(R.id.llCurvedBadge).performClick()
        run(500)
        rows(dialog(), R.id.rvReplayProducts)[1].findViewById<View>(R.id.btnReplayPlay).performClick()
        run(500)
        val position = screen.findViewById<PlayerView>(R.id.playerView).player!!.currentPosition
        // The window up to 905,000 ms leaves room for playback to move on from the second
        // product's marker while the looper runs after the seek.
        assertTrue("at $position", position in 900_000L..905_000L)
    }

    @Test
    fun theProductListOutlivesARecreatedScreenAndItsPlaySeeks() {
        // The controller is kept here, unlike in replay(), so the same activity can be recreated.
        ReplayLiveVideoFragment.replayId = "rp1"
        val controller = Robolectric.buildActivity(ReplayLiveVideoActivity::class.java).setup().also { run(2000) }
        val firstPlayer = controller.get().findViewById<PlayerView>(R.id.playerView).player as ExoPlayer
        controller.get().findViewById<View>(R.id.llCurvedBadge).performClick()
        run(500)
        // Recreating rebuilds the screen, but the sheet opened before it is still the latest
        // dialog; its Play button must seek the new screen's player.
        controller.recreate()
        run(2000)
        rows(dialog(), R.id.rvReplayProducts)[1].findViewById<View>(R.id.btnReplayPlay).performClick()
        run(500)
        val position = controller.get().findViewById<PlayerView>(R.id.playerView).player!!.currentPosition
        assertTrue("at $position", position in 900_000L..905_000L)
        // The old player's playback thread has ended only if that ExoPlayer was released when the
        // screen was rebuilt.
        assertFalse("the first screen's player is released", firstPlayer.playbackLooper.thread.isAlive)
    }

    @Test
    fun aReplayWithoutItsVideoStillListsItsProducts() {
        // rp23 has no video, and the extra run gives its product list time to arrive anyway.
        val screen = replay("rp23")
        run(1000)
        assertEquals("1", screen.findViewById<TextView>(R.id.tvProductsCount).text.toString())
        screen.findViewById<View>(R.id.llCurvedBadge).performClick()
        run(500)
        rows(dialog(), R.id.rvReplayProducts)[0].findViewById<View>(R.id.btnReplayPlay).performClick()
        run(300)
        // With no video to seek, tapping Play must close the product sheet.
        assertFalse(dialog().isShowing)
    }

    @Test
    fun aPickedVariantLandsInTheCartAndTheBadgeCountsIt() {
        val screen = replay("rp1")
        // Buy opens the purchase sheet; choosing an option lists its values, the first value is
        // picked, and Buy Now adds the line.
        screen.findViewById<View>(R.id.btnBuy).performClick()
        run(500)
        val sheet = dialog()
        sheet.findViewById<View>(R.id.llReplayChooseOption).performClick()
        run(300)
        rows(sheet, R.id.rvReplayOptionValues)[0].performClick()
        sheet.findViewById<View>(R.id.tvReplayBuyNow).performClick()
        run(500)
        // The cart count is filtered by the custom attribute string for campaign camp0, the
        // campaign this replay's lines carry.
        assertEquals(1, CartUtils.getLiveVideoCartCount(null, CartUtils.toCustomAttrString(JSONObject().put("campaign_id", "camp0"))))
        assertEquals("1", screen.findViewById<TextView>(R.id.tvCartCount).text.toString())
    }

    @Test
    fun theCartSheetListsTheLinesOfThisReplaysCampaign() {
        // Two cart lines in different campaigns are seeded before the screen opens, so the sheet
        // must drop the camp9 line.
        listOf("camp0" to "Linen Shirt", "camp9" to "Other sale's line").forEach { (campaign, name) ->
            CartUtils.addToCart(Product().apply { productID = name; this.name = name; optionString = "1"; quantity = 1; availableQuantity = 5
                customAttributes = JSONObject().put("campaign_id", campaign) }, MyApplicationKt.session.cartItems, app)
        }
        val screen = replay("rp1")
        screen.findViewById<View>(R.id.main_cart).performClick()
        run(500)
        assertEquals(listOf("Linen Shirt"), rows(dialog(), R.id.rvCartItems).map { it.findViewById<TextView>(R.id.tvProductName).text.toString() })
    }

    @Test
    fun theHeartTogglesTheWishlist() {
        val screen = replay("rp1")
        screen.findViewById<View>(R.id.btnBuy).performClick()
        run(500)
        val heart = dialog().findViewById<LottieAnimationView>(R.id.lottieReplayWishlist)
        heart.performClick()
        // The wishlist changes as soon as the heart is tapped; the 1500 ms run lets the fill
        // animation play before the second tap.
        assertTrue(CartUtils.isInWishlist("101", null))
        run(1500)
        heart.performClick()
        assertEquals(false, CartUtils.isInWishlist("101", null))
        run(500)
        // After the remove animation, the heart's progress must be back to 0.
        assertEquals("the heart is empty again", 0f, heart.progress)
    }

    @Test
    fun aRecycledRowEmptiesTheHeartOfAProductNotInTheWishlist() {
        // Product 101 is wishlisted first, so its heart is filled; rp22's list is long enough that
        // scrolling recycles that row's view for other products.
        CartUtils.addToWishlist(Product().apply { productID = "101"; name = "Linen Shirt" }, null)
        val screen = replay("rp22")
        screen.findViewById<View>(R.id.llCurvedBadge).performClick()
        run(1500)
        val list = dialog().findViewById<RecyclerView>(R.id.rvReplayProducts)
        // Twenty 60 px steps, each with a short run, make the list bind new items into recycled
        // views.
        repeat(20) { list.scrollBy(0, 60); run(50) }
        run(1500)
        val hearts = rows(dialog(), R.id.rvReplayProducts).map { list.getChildAdapterPosition(it) to it.findViewById<LottieAnimationView>(R.id.lottieButtonReplayProductWishlist).progress }
        // A first visible position above 0 proves that the list scrolled and reused its views.
        assertTrue(hearts.toString(), hearts.first().first > 0)
        // Every visible row is expected to show an empty heart at its own position.
        assertEquals(hearts.map { it.first to 0f }, hearts)
    }

    @Test
    fun twoHeartsTappedBeforeTheServerAnswersKeepTheirOwnProducts() {
        // A logged-in user with the wishlist enabled makes the hearts go through the server; both
        // globals are static, so the finally block resets them for later tests.
        UserSession.setCurrentUser(UserSession().apply { id = "u1"; email = "ana@example.com"; name = "Ana Silva" })
        AppConfig.isWishlistEnabled = true
        try {
            val screen = replay("rp1")
            screen.findViewById<View>(R.id.llCurvedBadge).performClick()
            run(500)
            // Both hearts are tapped before the looper runs, so the two requests are in flight
            // together; each must save its own product, 101 and 103.
            rows(dialog(), R.id.rvReplayProducts).forEach { it.findViewById<View>(R.id.lottieButtonReplayProductWishlist).performClick() }
            run(1000)
            assertEquals(listOf(true, true), listOf("101", "103").map { CartUtils.isInWishlist(it, null) })
        } finally {
            UserSession.setCurrentUser(null)
            AppConfig.isWishlistEnabled = false
        }
    }

    @Test
    fun theCollectionLoadsItsNextPageOnScrollAndACardOpensTheReplay() {
        val screen = Robolectric.buildActivity(ReplayCollectionActivity::class.java,
            Intent(app, ReplayCollectionActivity::class.java).putExtra("replayCategory", "all").putExtra("collectionTitle", "Watch again")).setup().get()
        run(1500)
        val grid = screen.findViewById<RecyclerView>(R.id.rvReplay)
        // The first page holds 20 replays, and scrolling to the last one loads a second page,
        // which brings the total to 24.
        assertEquals(20, grid.adapter!!.itemCount)
        assertEquals("Linen week", grid.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.tvReplayTitle).text.toString())
        grid.scrollToPosition(19)
        run(1500)
        assertEquals(24, grid.adapter!!.itemCount)
        // The grid scrolls back so the holder at position 0 is laid out again before its thumbnail
        // is tapped.
        grid.scrollToPosition(0)
        run(200)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imgReplayThumbnail).performClick()
        assertEquals(ReplayLiveVideoActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Opening a card sets the fragment's static id and title and starts
        // ReplayLiveVideoActivity; card 0 is rp2.
        assertEquals("rp2", ReplayLiveVideoFragment.replayId)
        assertEquals("Hats and more", ReplayLiveVideoFragment.titleText)
    }

    @Test
    fun anEmptyCollectionStopsItsShimmer() {
        val screen = Robolectric.buildActivity(ReplayCollectionActivity::class.java,
            Intent(app, ReplayCollectionActivity::class.java).putExtra("replayCategory", "none").putExtra("collectionTitle", "Nothing yet")).setup().get()
        run(1500)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.shimmer_view).visibility)
    }

    @Test
    fun aDisabledReplaySaysItIsNotAvailable() {
        replay("rp24")
        // The safe calls make a missing message view fail the check as null instead of throwing.
        assertEquals("This replay is not available", dialog().findViewById<TextView>(android.R.id.message)?.text?.toString())
    }

    @Test
    fun backAsksBeforeLeaving() {
        val screen = replay("rp2")
        // Back only opens a confirm dialog; the screen finishes once its positive button, button1,
        // is clicked.
        screen.onBackPressed()
        assertEquals(false, screen.isFinishing)
        dialog().findViewById<View>(android.R.id.button1).performClick()
        run(100)
        assertTrue(screen.isFinishing)
    }
}
