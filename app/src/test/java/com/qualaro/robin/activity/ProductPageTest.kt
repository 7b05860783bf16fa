/*
 * Exercises the product detail screen and the review screens under Robolectric against a local
 * backend. The tests cover the gallery, zoom and inline video, player release, option stock and
 * adding to the cart, customizer lines linked to a product, questions and answer votes, review
 * votes and paging, writing a review with a photo, who may write, and review media. Each test
 * starts the backend and signs a customer in. product and reviews build their screen from an
 * intent extra, then run the main thread for a second before returning. Rows in lists are read
 * through row, which lays the list out first so view holders exist.
 */
package com.qualaro.robin.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.UserSession
import com.google.android.exoplayer2.ui.PlayerView
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.http.RequestHelper
import com.qualaro.robin.kotlin.review.adapter.ReviewAdapter
import com.qualaro.robin.kotlin.ui.reviewdetail.activity.ReviewDetailActivity
import com.qualaro.robin.kotlin.ui.reviews.activity.ProductReviewsActivity
import com.qualaro.utils.PriceFormatter
import com.spoonstream.botella.R
import com.spoonstream.botella.backend.Backend
import com.spoonstream.botella.runMainFor
import com.spoonstream.botella.startBackendForApp
import com.spoonstream.botella.waitUntil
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProductPageTest {
    /**
     * The Robolectric application, used for intents and for shadowOf lookups of started
     * activities.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        startBackendForApp()
        // The signed-in customer. One test later swaps in a different user, and the write button
        // then hides, so eligibility follows this session.
        UserSession.setCurrentUser(UserSession().apply { id = "u1"; email = "ana@example.com"; name = "Ana Silva" })
    }

    @After
    fun stop() = Backend.stop()

    private fun run(ms: Long = 1000) = runMainFor(ms)

    /**
     * The product_handle extra picks the product. setup() brings the screen to resumed before the
     * run lets its data load.
     */
    private fun product(handle: String): Activity = Robolectric.buildActivity(ProductDetailsActivity::class.java,
        Intent(app, ProductDetailsActivity::class.java).putExtra("product_handle", handle)).setup().get().also { run() }

    /**
     * Fixed to product 101, so every review test reads that product's reviews.
     */
    private fun reviews(): Activity = Robolectric.buildActivity(ProductReviewsActivity::class.java,
        Intent(app, ProductReviewsActivity::class.java).putExtra("productId", "101")).setup().get().also { run() }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The row of a list (the first list of that id on screen), laid out. */
    private fun Activity.row(list: Int, position: Int): View = findViewById<RecyclerView>(list).let {
        // Measuring with unspecified specs, then laying out 1080 wide and 20000 tall, binds
        // holders even for rows far down the list. Without this, findViewHolderForAdapterPosition
        // returns null and the !! throws.
        it.measure(0, 0); it.layout(0, 0, 1080, 20000)
        it.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Each tap is followed by the default one-second run.
     */
    private fun Activity.tap(id: Int) { findViewById<View>(id).performClick(); run() }

    /**
     * Each cart line becomes its name, option title and quantity, so assertions compare whole
     * lines in stored order.
     */
    private fun cart() = CartUtils.getCartProducts(null, "").map { listOf(it.name, it.optionTitle, it.quantity) }

    @Test
    fun theGalleryShowsTheProductsImagesZoomsAndPlaysItsVideoInline() {
        // Set before the screen opens so the gallery is built with the product's video page.
        AppConfig.productVideoEnabled = true
        val page = product("linen-shirt")
        // The name, the formatted 29 price and "1/2" show the gallery starting on the first of two
        // pages.
        assertEquals(listOf("Linen Shirt", PriceFormatter.format(29f), "1/2"), listOf(R.id.tvProductName, R.id.tvProductPrice, R.id.tvGalleryCount).map { page.text(it) })
        val gallery = page.findViewById<ViewPager>(R.id.vpProductImages)
        gallery.getChildAt(0).findViewById<View>(R.id.product_image).performClick()
        // Tapping an image shows a dialog holding a selected_image view.
        assertTrue(ShadowDialog.getLatestDialog().run { isShowing && findViewById<View>(R.id.selected_image) != null })
        gallery.currentItem = 1
        run(300)
        assertEquals("2/2", page.text(R.id.tvGalleryCount))
        // The video page is found by its visible overlay rather than by child index.
        val videoPage = (0 until gallery.childCount).map { gallery.getChildAt(it) }.first { it.findViewById<View>(R.id.video_overlay_image).visibility == View.VISIBLE }
        videoPage.findViewById<View>(R.id.video_overlay_image).performClick()
        assertEquals(View.VISIBLE, videoPage.findViewById<View>(R.id.aspectratiolayout).visibility)
        // playWhenReady true shows that playback was requested inline.
        assertTrue(videoPage.findViewById<PlayerView>(R.id.player_view).player!!.playWhenReady)
    }

    @Test
    fun galleryPagesLeftBehindReleaseTheirPlayers() {
        // Counts live threads named ExoPlayer:Playback, one for each ExoPlayer instance that has
        // not been released.
        fun players() = Thread.getAllStackTraces().keys.count { it.name == "ExoPlayer:Playback" && it.isAlive }
        // A baseline count, so players left alive by anything earlier in the JVM do not skew the
        // result.
        val before = players()
        val gallery = product("wool-scarf").findViewById<ViewPager>(R.id.vpProductImages)
        // Opening on page 0 builds pages 0 and 1, each with its own player.
        assertEquals(before + 2, players()) // a player per page built, the first two of three
        // Jumps to page 2 without smooth scrolling.
        gallery.setCurrentItem(2, false)
        waitUntil { players() == before + 2 } // the first page is destroyed, the third built
        // Page 2 gets a new player and page 0 is dropped. If page 0's player were not released,
        // the count would settle at before + 3.
        assertEquals(before + 2, players())
    }

    @Test
    fun aSoldOutSizeCannotBeAddedAndTheChosenQuantityOfAnotherIs() {
        val page = product("linen-shirt")
        // Row 1 is a sold-out size, and selecting it shows the stock label.
        page.row(R.id.rvOptionValues, 1).performClick()
        assertEquals("Sold out", page.text(R.id.tvProductStock))
        page.tap(R.id.btnAddToCart)
        // An empty cart confirms that the add was refused.
        assertEquals(emptyList<Any>(), cart())
        page.row(R.id.rvOptionValues, 0).performClick()
        // One plus raises the quantity from 1 to 2, which is the quantity that lands in the cart
        // for size S.
        page.tap(R.id.btnQuantityPlus)
        page.tap(R.id.btnAddToCart)
        assertEquals(listOf(listOf("Linen Shirt", "S", 2)), cart())
        assertEquals("Added to cart", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aColourPricesItsVariantAndTheGiftWrapOptionAddsTheCustomizersLine() {
        // The customizer is configured before the screen opens, so it appears as a second options
        // group.
        AppConfig.customProductOptionsEnabled = true
        AppConfig.itemCustomizorName = "Gift wrap"
        AppConfig.itemCustomizorSellingPrice = "2.50"
        val page = product("wool-scarf")
        assertEquals(PriceFormatter.format(45f), page.text(R.id.tvProductPrice))
        page.row(R.id.rvOptionValues, 1).performClick()
        // The colour at row 1 prices its own variant at 49 instead of the default 45.
        assertEquals(PriceFormatter.format(49f), page.text(R.id.tvProductPrice))
        // The customizer's group is child 1 of the options container. Its list is laid out 200
        // tall so positions 0 and 1 have holders before the tap.
        fun giftWrap(value: Int) = page.findViewById<ViewGroup>(R.id.llProductOptions).getChildAt(1).findViewById<RecyclerView>(R.id.rvOptionValues)
            .apply { measure(0, 0); layout(0, 0, 1080, 200) }.findViewHolderForAdapterPosition(value)!!.itemView.performClick()
        giftWrap(1) // "Gift wrap and card", then plain "Gift wrap", which the scarf links instead
        giftWrap(0)
        page.tap(R.id.btnAddToCart)
        // Two lines, in stored order: the customizer's own line under its configured name with an
        // empty option title, then the scarf in the chosen colour.
        assertEquals(listOf(listOf("Gift wrap", "", 1), listOf("Wool Scarf", "Red", 1)), cart())
        // The scarf's line is the last stored one. Its hidden-products list links exactly the
        // plain gift wrap chosen last.
        val linked = CartUtils.getCartProducts(null, "").last().customAttributes.getJSONArray("vjr_hidden_products")
        assertEquals(listOf("Gift wrap"), (0 until linked.length()).map { linked.getJSONObject(it).getString("option_string") })
    }

    @Test
    fun anAskedQuestionShowsAndAnAnswerVoteCountsOnce() {
        // The page is reassigned when it is reopened to check that the vote was kept.
        var page = product("linen-shirt")
        page.findViewById<EditText>(R.id.etQuestion).setText("Does it shrink?")
        page.tap(R.id.btnAskQuestion)
        // The new question lands at position 1, after the existing one at position 0.
        assertEquals("Q: Does it shrink?", page.row(R.id.rvQuestions, 1).findViewById<TextView>(R.id.questionText).text.toString())
        // Opens the first question's answers, lays out the nested answer list 400 tall so its
        // first child exists, and up-votes that answer. It then re-reads the count from a freshly
        // laid-out list, since rows may have been rebound.
        fun voteUp(): String {
            page.row(R.id.rvQuestions, 0).findViewById<View>(R.id.showListLayout).performClick()
            page.row(R.id.rvQuestions, 0).findViewById<RecyclerView>(R.id.answerList).let { it.measure(0, 0); it.layout(0, 0, 1080, 400); it.getChildAt(0) }
                .findViewById<View>(R.id.upVoteButton).performClick()
            run()
            return page.row(R.id.rvQuestions, 0).findViewById<RecyclerView>(R.id.answerList).let { it.measure(0, 0); it.layout(0, 0, 1080, 400); it.getChildAt(0) }
                .findViewById<TextView>(R.id.upVoteCount).text.toString()
        }
        // The first vote gives 3. Voting again on a reopened page still gives 3, so the same
        // user's second vote adds nothing.
        assertEquals("3", voteUp())
        page = product("linen-shirt")
        assertEquals("3", voteUp())
    }

    @Test
    fun theReviewsListCountsAVoteAndLoadsItsNextPageOnScroll() {
        // Nine more reviews for product 101. With the two the server already has, that makes 11:
        // the first page shows 10, and scrolling loads the 11th.
        repeat(9) { RequestHelper.postJson(AppConstants.BASE_API_URL + "/v1/write_review", JSONObject().put("productid", "101").put("rating", 4).put("content", "Fine $it")) }
        val screen = reviews()
        val list = screen.findViewById<RecyclerView>(R.id.rvReviews)
        assertEquals(10, list.adapter!!.itemCount)
        // The up-vote on the first review raises its count to 4.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.llUpVote).performClick()
        run()
        assertEquals("4", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvVotesUp).text.toString())
        // Scrolling to the last loaded row, position 9, makes the list fetch its next page.
        list.scrollToPosition(9)
        run()
        assertEquals(11, list.adapter!!.itemCount)
    }

    @Test
    fun aReviewWrittenWithAPhotoIsListed() {
        val screen = reviews()
        screen.tap(R.id.btnWriteReview)
        screen.findViewById<EditText>(R.id.etReviewText).setText("Soft and cool")
        // The first image tile starts an activity for a result, which is picked up below.
        screen.row(R.id.rvReviewImages, 0).performClick()
        // A real 40 by 30 PNG is written to disk, since the screen reads the file through the
        // returned Uri.
        val photo = File.createTempFile("photo", ".png").apply { outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // The result is delivered to the very intent the screen started, with the photo's file Uri
        // as data.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        screen.tap(R.id.btnSubmitReview)
        val written = (screen.findViewById<RecyclerView>(R.id.rvReviews).adapter as ReviewAdapter).reviews.last()
        assertEquals("Soft and cool", written.content)
        // The image is listed as a JPEG data URI although a PNG was picked, so the screen
        // re-encodes it before posting.
        assertTrue(written.images!!.single().startsWith("data:image/jpeg;base64,"))
    }

    @Test
    fun theWriteButtonShowsOnlyToAnEligibleCustomerAndAnEmptyReviewIsRefused() {
        var screen = reviews()
        screen.tap(R.id.btnWriteReview)
        // Submitting with no text is refused with a toast, and the list stays at its two reviews.
        screen.tap(R.id.btnSubmitReview)
        assertEquals("Please write your review", ShadowToast.getTextOfLatestToast())
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.rvReviews).adapter!!.itemCount)
        // A user without a name and with a different id. After reopening, this user is not offered
        // the write button.
        UserSession.setCurrentUser(UserSession().apply { id = "u9"; email = "zoe@example.com" })
        screen = reviews()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btnWriteReview).visibility)
    }

    @Test
    fun aReviewsMediaShowsFromTheListAndInItsDetailWhoseVideoOpensItsPage() {
        val screen = reviews()
        screen.row(R.id.rvReviews, 0).findViewById<View>(R.id.ivReviewImage).performClick()
        // The review's image tap opens a dialog whose content is a ViewPager over all three of its
        // media.
        assertEquals(3, (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewPager).adapter!!.count)
        screen.row(R.id.rvReviews, 0).findViewById<View>(R.id.tvViewMore).performClick()
        // View more starts the detail screen with the review's id as a string extra, "1".
        val detailIntent = shadowOf(app).nextStartedActivity
        assertEquals("1", detailIntent.getStringExtra("reviewId"))
        val detail = Robolectric.buildActivity(ReviewDetailActivity::class.java, detailIntent).setup().get().also { run() }
        assertEquals("Ana", detail.text(R.id.tvReviewDetailName))
        val media = detail.findViewById<ViewPager>(R.id.vpReviewMedia)
        assertEquals(3, media.adapter!!.count)
        // Moving to page 2 and running 300 ms lets that page be built before its views are
        // searched.
        media.currentItem = 2
        run(300)
        (0 until media.childCount).map { media.getChildAt(it).findViewById<View>(R.id.ivReviewImage) }.first { it.hasOnClickListeners() }.performClick()
        // The video page's image starts HTMLActivity with the video's address in the "html" extra.
        val video = shadowOf(app).nextStartedActivity
        assertEquals(listOf(HTMLActivity::class.java.name, "http://127.0.0.1:8765/media/review-1.mp4"), listOf(video.component!!.className, video.getStringExtra("html")))
    }
}
