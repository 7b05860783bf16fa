/*
 * Opens the live sale viewer screen against the backend, the Firebase database and the Agora
 * engine. It drives the screen through buying, the wishlist, the live cart sheet, chat, a
 * broadcaster leaving, and sales the server marks ended. Each test starts its own backend and
 * signed-in user, may seed cart lines tagged with the sale's campaign, and opens the screen
 * through a controller kept in a field for rebuilding or teardown. Waiting means running the main
 * thread for set times: 2500 ms after opening and less after taps, so replies and sheet animations
 * finish first. Cart lines are read back through CartUtils, filtered by the campaign attribute.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.ChatMessage
import app.product.model.Product
import app.product.model.UserSession
import com.google.firebase.FirebaseApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.qualaro.robin.activity.CartActivity
import com.qualaro.robin.database.CartHelper
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.http.RequestHelper
import com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.activity.AudienceLiveVideoActivity
import com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment.CartBottomSheetFragment
import com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment.ProductBottomSheetFragment
import com.qualaro.robin.kotlin.livevideo.adapter.LiveVideoProductAdapter
import com.qualaro.utils.PriceFormatter
import com.spoonstream.botella.R
import com.spoonstream.botella.backend.Backend
import com.spoonstream.botella.runMainFor
import com.spoonstream.botella.startBackendForApp
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The live sale's viewer screen over the backend, Firebase and Agora stand-ins (live sale "live2": Straw Hat, Linen Shirt now, Wool Scarf). */
@RunWith(RobolectricTestRunner::class)
class AudienceLiveVideoTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<AudienceLiveVideoActivity>

    @Before
    fun signedInWithTheServer() {
        startBackendForApp()
        UserSession.setCurrentUser(UserSession().apply { id = "u7"; email = "eve@example.com"; name = "Eve" })
        // These flags are global, so each test starts from the same settings and turns on only
        // what it needs, such as the wishlist.
        AppConfig.liveVideoRealTimeViewerCountEnabled = false
        AppConfig.hide_outofstock_variants = false
        AppConfig.isWishlistEnabled = false
    }

    @After
    fun leave() {
        // Torn down only if a test opened the screen and did not destroy it itself; the screen
        // goes before the backend stops.
        if (::controller.isInitialized && !controller.get().isDestroyed) controller.pause().stop().destroy()
        Backend.stop()
    }

    /** Lets real time pass (server calls, coroutine delays, animations) while the main thread runs. */
    private fun run(ms: Long = 1500) = runMainFor(ms)

    private fun open(): AudienceLiveVideoActivity {
        // Kept in a field so tests can rebuild the screen and teardown can destroy it.
        controller = Robolectric.buildActivity(AudienceLiveVideoActivity::class.java).setup()
        // 2500 ms lets the sale, its products and the current product load before any view is
        // read.
        run(2500)
        return controller.get()
    }

    private fun AudienceLiveVideoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Takes the last fragment of that type in the fragment manager's list, so after a rebuild or a
     * second opening the latest sheet is used.
     */
    private inline fun <reified T> AudienceLiveVideoActivity.sheet(): T = supportFragmentManager.fragments.filterIsInstance<T>().last()

    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    private fun dialogTexts(dialog: Dialog): List<String> {
        // Every TextView's text is collected, hidden ones included.
        fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else listOfNotNull((v as? TextView)?.text?.toString())
        return texts(dialog.window!!.decorView)
    }

    /**
     * Joins the sale's channel as a broadcaster. The viewer screen then sees a remote video, and
     * on leaveChannel it sees the broadcaster leave.
     */
    private fun broadcaster(): RtcEngine = RtcEngine.create(app, "agora-app-1", object : IRtcEngineEventHandler() {}).apply {
        setChannelProfile(1)
        setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER)
        enableVideo()
        joinChannel(null, "live2", "", 0)
    }

    /**
     * A cart line for this sale, tagged with the campaign_id that the getCartProducts filter in
     * the tests matches. Each line has quantity 1 at 10.00, and its variant id is the product id
     * followed by "1".
     */
    private fun campaignLine(productId: String, name: String, option: String = "") = Product().apply {
        productID = productId; this.name = name; optionString = productId + "1"; optionTitle = option; quantity = 1; sellingPrice = 10f
        customAttributes = JSONObject().put("campaign_id", "camp2")
    }

    @Test
    fun watchingShowsTheCurrentProductAndTheBroadcastersVideo() {
        val screen = open()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.clPrice).visibility)
        assertEquals("Price", screen.text(R.id.tvPriceLabel))
        // The price shown is the current product's, formatted the way the app formats prices.
        assertEquals(PriceFormatter.format(29f), screen.text(R.id.tvPrice))
        assertEquals("12", screen.text(R.id.tvViewerCount))
        val grid = screen.findViewById<ViewGroup>(R.id.vgAudienceLayout)
        // There is no video view until a broadcaster joins.
        assertEquals(0, grid.childCount)
        broadcaster()
        run(300)
        // One broadcaster gives one video view, and the connecting notice is hidden.
        assertEquals(1, grid.childCount)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvNetworkConnecting).visibility)
    }

    @Test
    fun aSoldOutVariantShowsSoldOutAndAnotherGoesToTheLiveCart() {
        val screen = open()
        // The sale's cart starts empty, as read from the badge text.
        assertEquals("0", screen.text(R.id.tvCartCount))
        screen.findViewById<View>(R.id.tvBuyNow).performClick()
        run(300)
        // The buy sheet is for the product now on sale.
        val sheet = screen.sheet<ProductBottomSheetFragment>().requireView()
        assertEquals("Linen Shirt", sheet.findViewById<TextView>(R.id.tvProductTitle).text)
        val options = sheet.findViewById<RecyclerView>(R.id.rvOptionList)
        sheet.findViewById<View>(R.id.llOptionSelect).performClick()
        run(300)
        // The second option is sold out: the buy row stays visible but reads "Sold out".
        options.row(1).performClick()
        run(300)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.llBuyNow).visibility)
        assertEquals("Sold out", sheet.findViewById<TextView>(R.id.tvBuy).text)
        sheet.findViewById<View>(R.id.llOptionSelect).performClick()
        run(300)
        // The first option can be bought. Adding it puts one line in the sale's cart, updates the
        // badge and shows the view-in-cart row.
        options.row(0).performClick()
        run(300)
        sheet.findViewById<View>(R.id.tvAddToCart).performClick()
        run(300)
        assertEquals("1", screen.text(R.id.tvCartCount))
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.llViewInCart).visibility)
        // Exactly one sale line, carrying the first option's title.
        assertEquals("S", CartUtils.getCartProducts(null, "{\"campaign_id\":\"camp2\"}").single().optionTitle)
    }

    @Test
    fun theEarlierProductsListOpensAProductWhoseSingleVariantGoesStraightToTheCart() {
        val screen = open()
        screen.findViewById<View>(R.id.llProducts).performClick()
        run(300)
        val list = screen.sheet<ProductBottomSheetFragment>().requireView().findViewById<RecyclerView>(R.id.rvProductList)
        // Only one earlier product is listed: the one shown before the current one.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Straw Hat", list.row(0).findViewById<TextView>(R.id.tvProductName).text)
        // Its button opens the buy sheet. With a single variant there is no option picker, so add
        // to cart works at once.
        list.row(0).findViewById<View>(R.id.tvAddCartOrBuyNow).performClick()
        run(600)
        val sheet = screen.sheet<ProductBottomSheetFragment>().requireView()
        assertEquals("Straw Hat", sheet.findViewById<TextView>(R.id.tvProductTitle).text)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.llOptionSelect).visibility)
        sheet.findViewById<View>(R.id.tvAddToCart).performClick()
        run(300)
        assertEquals("1", screen.text(R.id.tvCartCount))
    }

    @Test
    fun theWishlistHeartKeepsTheProductOnTheServerAndTheDevice() {
        // Enabled before the screen opens.
        AppConfig.isWishlistEnabled = true
        val screen = open()
        screen.findViewById<View>(R.id.tvBuyNow).performClick()
        run(300)
        val heart = screen.sheet<ProductBottomSheetFragment>().requireView().findViewById<View>(R.id.wishlistLottieView)
        heart.performClick()
        run(600)
        // One tap saves the product both on the device and on the server, where the key is the
        // user id and the product id joined by "/".
        assertTrue(CartUtils.isInWishlist("101", null))
        val wishlist = RequestHelper.getJson("${AppConstants.BASE_API_URL}/data/wishlists")!!.getJSONArray("items")
        assertEquals("u7/101", wishlist.getJSONObject(0).getString("key"))
        // A second tap removes it from the device again.
        heart.performClick()
        run(600)
        assertFalse(CartUtils.isInWishlist("101", null))
    }

    @Test
    fun theLiveCartSheetDeletesALineAndMakePaymentOpensTheCart() {
        CartUtils.addToCart(campaignLine("102", "Straw Hat"), null, app)
        CartUtils.addToCart(campaignLine("103", "Wool Scarf"), null, app)
        val screen = open()
        // The badge counts both seeded lines.
        assertEquals("2", screen.text(R.id.tvCartCount))
        screen.findViewById<View>(R.id.llCart).performClick()
        run(300)
        val sheet = screen.sheet<CartBottomSheetFragment>().requireView()
        val lines = sheet.findViewById<RecyclerView>(R.id.rvCartItems)
        assertEquals(2, lines.adapter!!.itemCount)
        // Deleting the first row leaves only the second line.
        lines.row(0).findViewById<View>(R.id.ivDelete).performClick()
        run(800)
        assertEquals(1, lines.adapter!!.itemCount)
        assertEquals("Wool Scarf", CartUtils.getCartProducts(null, "{\"campaign_id\":\"camp2\"}").single().name)
        // Payment leaves the sale for the app's cart screen.
        sheet.findViewById<View>(R.id.tvMakePayment).performClick()
        assertEquals(CartActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun twoLinesDeletedQuicklyAreThoseTwoAndTheLineLeftShowsItsOwnOption() {
        // Three lines with the options "S", "Grey" and "Default Title".
        CartUtils.addToCart(campaignLine("101", "Linen Shirt", "S"), null, app)
        CartUtils.addToCart(campaignLine("103", "Wool Scarf", "Grey"), null, app)
        CartUtils.addToCart(campaignLine("102", "Straw Hat", "Default Title"), null, app)
        val screen = open()
        screen.findViewById<View>(R.id.llCart).performClick()
        run(300)
        val lines = screen.sheet<CartBottomSheetFragment>().requireView().findViewById<RecyclerView>(R.id.rvCartItems)
        assertEquals("S", lines.row(0).findViewById<TextView>(R.id.tvOptionTitle).text)
        // Both taps happen before the main thread runs, so the second one must delete the row that
        // was second when tapped.
        lines.row(0).findViewById<View>(R.id.ivDelete).performClick()
        lines.row(1).findViewById<View>(R.id.ivDelete).performClick()
        run(800)
        assertEquals("Straw Hat", CartUtils.getCartProducts(null, "{\"campaign_id\":\"camp2\"}").single().name)
        assertEquals("Straw Hat", lines.row(0).findViewById<TextView>(R.id.tvProductName).text)
        // The remaining line's option is "Default Title", which the row shows as empty instead of
        // keeping the "S" it showed before.
        assertEquals("", lines.row(0).findViewById<TextView>(R.id.tvOptionTitle).text.toString())
    }

    @Test
    fun theBuySheetAndTheCartSheetComeBackWhenTheScreenIsRebuilt() {
        CartUtils.addToCart(campaignLine("102", "Straw Hat"), null, app)
        // Opens the buy sheet, then rebuilds the activity; the sheet must come back with the
        // current product.
        open().findViewById<View>(R.id.tvBuyNow).performClick()
        run(300)
        controller.recreate()
        run(2500)
        assertEquals("Linen Shirt", controller.get().sheet<ProductBottomSheetFragment>().requireView().findViewById<TextView>(R.id.tvProductTitle).text)
        // Dismissed first, so the cart sheet found after the second rebuild is the one restored.
        controller.get().sheet<ProductBottomSheetFragment>().dismiss()
        controller.get().findViewById<View>(R.id.llCart).performClick()
        run(300)
        controller.recreate()
        run(2500)
        assertEquals(1, controller.get().sheet<CartBottomSheetFragment>().requireView().findViewById<RecyclerView>(R.id.rvCartItems).adapter!!.itemCount)
    }

    @Test
    fun theEndedSalesHeartsKeepEachProductTappedAndARecycledRowShowsItsOwnHeart() {
        AppConfig.isWishlistEnabled = true
        // Product 101 loses its image on the server, so saving it to the wishlist has to work
        // without one.
        RequestHelper.postJson("${AppConstants.BASE_API_URL}/data/products/101", JSONObject().put("image", JSONObject.NULL))
        val host = broadcaster()
        val screen = open()
        // The broadcaster leaves, ending the sale; the dialog that follows is dismissed to reach
        // the product list behind it.
        host.leaveChannel()
        run(600)
        ShadowDialog.getLatestDialog().dismiss()
        val list = screen.findViewById<RecyclerView>(R.id.rvLiveVideoProducts)
        // Rows 1 and 0 are tapped one after the other without running the main thread in between,
        // and each tapped product must be saved.
        list.row(1).findViewById<View>(R.id.lottieButtonMultiProductWishlist).performClick()
        list.row(0).findViewById<View>(R.id.lottieButtonMultiProductWishlist).performClick()
        run(600)
        assertTrue(CartUtils.isInWishlist("102", null))
        // The device wishlist row for 101 stores the product JSON, and its handle is checked
        // directly in the database.
        CartHelper(app).readableDatabase.rawQuery("SELECT product FROM wishlist WHERE product_id = ?", arrayOf("101")).use {
            assertTrue(it.moveToFirst())
            assertEquals("linen-shirt", JSONObject(it.getString(0)).getString("handle"))
        }
        val row = list.findViewHolderForAdapterPosition(1) as LiveVideoProductAdapter.ProductViewHolder
        // Binds row 1's view holder to item 2, which was never tapped, so its heart must be at
        // rest and not carry the earlier item's animation.
        list.adapter!!.bindViewHolder(row, 2)
        assertEquals(0f, row.wishlistAnimation.progress)
        assertFalse(row.wishlistAnimation.isAnimating)
    }

    @Test
    fun aSaleLeftWhileNotAvailableAsksNothingWhenOpenedAgain() {
        // Marks the sale ended on the server before opening.
        RequestHelper.postJson("${AppConstants.BASE_API_URL}/data/live_sales/live2", JSONObject().put("status", "ended"))
        open()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        run(100)
        controller.pause().stop().destroy()
        // The sale is live again. Opening it now must show the price and no welcome-back prompt
        // from the earlier visit.
        RequestHelper.postJson("${AppConstants.BASE_API_URL}/data/live_sales/live2", JSONObject().put("status", "live"))
        val screen = open()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.clPrice).visibility)
        assertFalse(dialogTexts(ShadowDialog.getLatestDialog()).contains("Welcome back"))
    }

    @Test
    fun aSentCommentReachesAnotherListenerAndABlankOneCannotBeSent() {
        val seen = ArrayList<String>()
        // Listens on the sale's comment path through the secondary Firebase app; limitToLast(1)
        // makes each change deliver the newest comment.
        FirebaseDatabase.getInstance(FirebaseApp.getInstance("secondary")).reference.child("live_video_chats/botella/live2/comments")
            .limitToLast(1).addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    snapshot.children.forEach { seen.add(it.getValue(ChatMessage::class.java)!!.message) }
                }
                override fun onCancelled(error: DatabaseError) {}
            })
        val screen = open()
        screen.findViewById<View>(R.id.llComments).performClick()
        run(300)
        val input = screen.findViewById<TextView>(R.id.edChatComment)
        input.text = "Is the hat washable?"
        // Sending writes the comment to the database, shows it as the last chat row and clears the
        // input.
        screen.findViewById<View>(R.id.imgSend).performClick()
        run(300)
        assertEquals("Is the hat washable?", seen.last())
        val comments = screen.findViewById<RecyclerView>(R.id.rvComments)
        assertEquals("Is the hat washable?", comments.row(comments.adapter!!.itemCount - 1).findViewById<TextView>(R.id.tvChatMessage).text)
        assertEquals("", input.text.toString())
        // Whitespace alone counts as blank: the send button hides and the emoji button shows.
        input.text = "   "
        assertEquals(View.GONE, screen.findViewById<View>(R.id.imgSend).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.imgEmoji).visibility)
    }

    @Test
    fun theBroadcasterLeavingShowsTheEndedSaleWithTheCart() {
        CartUtils.addToCart(campaignLine("102", "Straw Hat"), null, app)
        val host = broadcaster()
        val screen = open()
        // With the cart seeded and the broadcaster gone, the screen shows the ended dialog and the
        // ended panel. The panel holds the sale's one cart line and all three products.
        host.leaveChannel()
        run(600)
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains("Live sale ended"))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.llLiveEnded).visibility)
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.rvLiveVideoCart).adapter!!.itemCount)
        assertEquals(3, screen.findViewById<RecyclerView>(R.id.rvLiveVideoProducts).adapter!!.itemCount)
    }

    @Test
    fun backClosesTheChatThenAsksBeforeLeaving() {
        val screen = open()
        screen.findViewById<View>(R.id.llComments).performClick()
        run(300)
        // The first back press closes the chat panel, given 800 ms to finish.
        screen.onBackPressed()
        run(800)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.clComments).visibility)
        // The second back press asks before leaving, and confirming finishes the screen.
        screen.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialogTexts(ask).contains("Do you want to leave the live sale?"))
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        run(100)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aSaleTheServerSaysIsNotLiveShowsItsDialogAndLeaves() {
        // The sale is marked ended before the screen opens.
        RequestHelper.postJson("${AppConstants.BASE_API_URL}/data/live_sales/live2", JSONObject().put("status", "ended"))
        val screen = open()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialogTexts(dialog).contains("Live sale not available"))
        // Confirming the dialog finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        run(100)
        assertTrue(screen.isFinishing)
    }
}
