/*
 * Runs the viewer side of a live video sale: it fetches the current sale, signs into the Firebase
 * app named "secondary" with the token in the response, and then joins the sale's Agora channel to
 * show the host's stream, with chat, product, price and cart panels laid over the video. Control
 * enters through onViewCreated → setupWindow → signInAndFetch → handleLiveVideoResponse →
 * setupClickListeners, and each later server index increase re-enters through refreshLiveVideo,
 * which runs setupClickListeners again with the new response. currentProductIndex, where -1 means
 * no product is on air, decides which panels and buttons appear, while isChatVisible and
 * isChatPanelHidden record whether the chat overlay or the side panels are up. Cart figures are
 * always read from the local cart store, filtered by a campaign_id attribute. onDestroy signs out,
 * destroys the engine, cancels the countdown, detaches the view-model listeners and resets the
 * companion values that other code reads.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.qualaro.integrations.agora.ui.view.VideoGridContainer
import com.qualaro.robin.ViewIds
import com.qualaro.robin.activity.CartActivity
import com.qualaro.robin.database.CartHelper
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.customWidget.BeautyPanelAnimator
import com.qualaro.robin.kotlin.customWidget.CustomEditText
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.viewmodel.BlynkAnalyticsViewModelFactory
import com.qualaro.robin.kotlin.viewmodel.LiveVideoViewModelFactory
import com.qualaro.robin.kotlin.data.model.request.analytics.CartAnalyticsItem
import com.qualaro.robin.kotlin.data.model.response.livevideo.LiveVideoResponse
import com.qualaro.robin.kotlin.data.model.response.livevideo.Product
import com.qualaro.robin.kotlin.viewmodel2.BlynkAnalyticsViewModel
import com.qualaro.robin.kotlin.viewmodel2.LiveVideoViewModel
import com.qualaro.robin.kotlin.analytics.AnalyticsEvents
import com.qualaro.robin.kotlin.livevideo.adapter.CartAdapter
import com.qualaro.robin.kotlin.livevideo.adapter.LiveVideoChatAdapter
import com.qualaro.robin.kotlin.livevideo.adapter.LiveVideoProductAdapter
import com.qualaro.robin.kotlin.translation.CommonStrings
import com.qualaro.robin.kotlin.strings.LiveVideoStrings
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.layout.KeyboardUtil
import com.qualaro.robin.kotlin.layout.TouchSwipeListener
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.TranslationUtils

import app.product.model.AppConfig
import app.product.model.Product as CartProduct
import app.product.model.ChatMessage
import app.product.model.UserSession

import com.spoonstream.botella.R

import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoEncoderConfiguration

import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Holds the state of one viewing session. Most methods wrap their work in try blocks that log
 * through MyApplicationKt.logException, so a failed lookup or a null field ends that one step and
 * leaves the screen open in whatever state it had reached.
 */
class AudienceLiveVideoFragment : Fragment(), LifecycleObserver {
    /**
     * The elapsed-time ticker that startCountdown launches. onDestroy cancels it only inside the
     * agoraAppId check, which holds whenever the ticker exists, because handleLiveVideoResponse
     * sets agoraAppId before it can start the countdown.
     */
    private var countDownJob: Job? = null
    /**
     * Counts consecutive failed refreshes. Trace: the failures leave it at 1, 2 and 3, each
     * followed by a silent retry; the fourth failure finds 3 < 3 false and shows the retry dialog.
     * Any successful refresh puts it back to 0.
     */
    internal var apiRetryCount = 0
    /**
     * Set from the blocked-users stream in observeChatVisibility. While it is true,
     * showChatAndCart and initVisibleHangingButton leave the chat input container hidden even when
     * they show the rest of the chat.
     */
    private var isChatBlocked = false
    private lateinit var auth: FirebaseAuth
    /**
     * Stays null until initAgoraEngine creates the engine and is set back to null in onDestroy;
     * onPause and onResume reach it through ?., so before the engine exists they do nothing to it.
     */
    internal var rtcEngine: RtcEngine? = null
    /**
     * True from showChatAndCart until hideChat. Several layout paths check it together with
     * clComments.isShown before they show the buy bar or the side panels, so the panels do not pop
     * up over an open chat.
     */
    var isChatVisible = false
        private set
    /**
     * Created only in initOfflineLiveVideo, when the sale has ended; before that refreshCart
     * updates cartItems and the empty-cart views, but the ?. leaves no adapter to feed.
     */
    private var cartAdapter: CartAdapter? = null
    /**
     * These price fields keep their values between calls; buildPriceRangeText recomputes all five
     * from the current product's variants each time it runs.
     */
    private var minPrice: Float? = null
    private var maxPrice: Float? = null
    private var priceRange: String? = null
    private var minPriceText: String? = null
    private var maxPriceText: String? = null
    /**
     * The latest sale response, written by handleLiveVideoResponse and refreshLiveVideo. onResume,
     * openProductSheet and initOfflineLiveVideo read it with !!, so they rely on a successful load
     * having happened first.
     */
    internal var liveVideoResponse: LiveVideoResponse? = null
    var cartHelper: CartHelper? = null
        private set
    /**
     * Empty until handleLiveVideoResponse reads it from the response. onDestroy treats a non-empty
     * value as the sign that the engine and channel were set up and need to be released.
     */
    private var agoraAppId: String = ""
    /**
     * The sale's data id. It keys the viewer registration, the chat, viewer-count, product and
     * index observers, the chat messages sent and the Agora channel joined, so all of them refer
     * to the same sale.
     */
    var channelId: String = ""
        private set
    /**
     * Lets signInAndFetch repeat itself once after a failed custom-token sign-in; the repeat
     * clears it first, and no code here sets it back to true, so later failures do not loop.
     */
    var isAuthRetryEnabled = true
    private var cartItems: List<CartProduct> = ArrayList()
    /**
     * Makes the swipe hint in swipeChatAnimationVisible appear only the first time the chat is
     * opened on this screen.
     */
    private var isFirstVisit = true
    /**
     * Guards the sale-ended dialog in initOfflineLiveVideo so it is shown once, even if the
     * host-offline callback arrives more than once.
     */
    internal var isLiveActive = true
    private var variantPrices = ArrayList<Float>()
    /**
     * The largest value seen from observeApiCallVersion. Only a strictly larger value triggers
     * refreshLiveVideo: starting from 0, values 1, 1, 3 refresh on the 1 and on the 3 and ignore
     * the repeated 1.
     */
    private var highestProductIndex: Int? = 0
    /**
     * Position of the product on air in data.products, or -1 when none is shown. It starts at -1
     * and takes currentIndex from each successful response; nearly every panel decision branches
     * on it.
     */
    internal var currentProductIndex: Int? = -1
    /**
     * The cart item that Buy Now adds directly for a single-variant product. initProduct rebuilds
     * it asynchronously, so until a build finishes it holds the previous value, or this default
     * instance before the first build.
     */
    var selectedCartProduct = CartProduct()
    var campaignId: String = ""
        private set
    /**
     * Starts true. showChatAndCart proceeds only while it is true and clears it; showSidePanels
     * proceeds only while it is false and sets it again, so opening the chat and restoring the
     * panels alternate.
     */
    private var isChatPanelHidden = true
    /**
     * The index for which initVisibleHangingButton last ran, so repeated setupClickListeners calls
     * for the same product do not animate the price card in again.
     */
    private var lastVisibleIndex: Int? = -1
    /**
     * The last cart count that made the bag bounce. Bounces happen only on a change to a positive
     * count: counts 0, 2, 2, 3 bounce at the first 2 and at 3.
     */
    private var lastCartCount: Int? = -1
    /**
     * Created on first use with this fragment as the owner; requireContext means the first use
     * must happen while the fragment is attached, which setupWindow's attachFragment call does.
     */
    internal val liveViewModel: LiveVideoViewModel by lazy {
        val factory = LiveVideoViewModelFactory(requireContext())
        ViewModelProvider(this, factory).get(LiveVideoViewModel::class.java)
    }
    private val analyticsViewModel: BlynkAnalyticsViewModel by lazy {
        val factory = BlynkAnalyticsViewModelFactory(requireContext())
        ViewModelProvider(this, factory).get(BlynkAnalyticsViewModel::class.java)
    }

    /**
     * The companion values outlive any one fragment instance, so onDestroy resets them for the
     * next viewer screen.
     */
    companion object {
        /**
         * onResume reads this: 2 skips the resume handling, 1 shows the exit dialog, any other
         * value takes the MarkResumedAction branch. Checkout, the exit dialog and the ended sale
         * set 2, and onDestroy resets it to 0.
         */
        private var navigationState = 0
        /**
         * Set when a sale's sign-in succeeds and cleared in onDestroy, so
         * getCurrentLiveVideoResponse returns null outside that window.
         */
        private var currentLiveVideoResponse: LiveVideoResponse? = null
        /**
         * Set only for an Arabic locale in applyLocaleLayout and cleared in onDestroy; isRtlLayout
         * exposes it.
         */
        private var isRtl = false

        fun getCurrentLiveVideoResponse(): LiveVideoResponse? = currentLiveVideoResponse

        fun isRtlLayout(): Boolean = isRtl

        fun setNavigationState(state: Int) {
            navigationState = state
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only inflation happens here; the rest waits for onViewCreated because nearly every
        // method finds its widgets through view.
        return inflater.inflate(R.layout.fragment_audience_live_video, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    /**
     * Prepares the window and starts loading the sale. It is also the retry action of
     * signInAndFetch's no-internet dialog, so a retry runs the whole setup again, including a new
     * CartHelper and a new back-button listener.
     */
    fun setupWindow() {
        try {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            val win = requireActivity().window
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Lays the content out under the status bar; together with the transparent status-bar
            // colour this lets the video fill the screen edge to edge.
            win.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            win.statusBarColor = Color.TRANSPARENT
            // Must exist before updateCartCount, refreshCart or trackCartProducts run, because
            // each one passes it to CartUtils to read the cart.
            cartHelper = CartHelper(requireContext())

            (view?.findViewById<View>(ViewIds.imgBack) as AppCompatImageView)
                .setOnClickListener {
                    requireActivity().onBackPressed()
                }

            // This is the first use of liveViewModel, so the view model is created here, before
            // any fetch goes through it.
            liveViewModel.attachFragment(this)
            view?.findViewById<CustomTextView>(ViewIds.tvNetworkConnecting)!!.text =
                TranslationUtils.translate(
                    LiveVideoStrings.connectingLabel,
                    getString(R.string.str_network_connecting)
                )
            // Started last, so the connecting label and the cart helper are ready before the fetch
            // callbacks use them.
            signInAndFetch()
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The window setup starts the sale fetch before applyLocaleLayout chooses the layout
        // direction and the panel backgrounds.
        setupWindow()
        applyLocaleLayout(view)
    }

    /**
     * Only the language code "ar" switches the root to right-to-left and gives the three side
     * panels the right-side curved background; every other locale gets left-to-right and the
     * one-side curved background.
     */
    private fun applyLocaleLayout(rootView: View) {
        try {
            val isArabic = Locale.getDefault().language == "ar"
            if (isArabic) {
                rootView.layoutDirection = View.LAYOUT_DIRECTION_RTL
                isRtl = true
                view?.findViewById<LinearLayoutCompat>(ViewIds.llCart)!!
                    .setBackgroundResource(R.drawable.blynk_right_side_curved_bg)
                view?.findViewById<LinearLayoutCompat>(ViewIds.llProducts)!!
                    .setBackgroundResource(R.drawable.blynk_right_side_curved_bg)
                view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)!!
                    .setBackgroundResource(R.drawable.blynk_right_side_curved_bg)
            } else {
                rootView.layoutDirection = View.LAYOUT_DIRECTION_LTR
                view?.findViewById<LinearLayoutCompat>(ViewIds.llCart)!!
                    .setBackgroundResource(R.drawable.one_side_curved_bg)
                view?.findViewById<LinearLayoutCompat>(ViewIds.llProducts)!!
                    .setBackgroundResource(R.drawable.one_side_curved_bg)
                view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)!!
                    .setBackgroundResource(R.drawable.one_side_curved_bg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Loads the sale in two stages: the fetch, then a custom-token sign-in, and only a successful
     * sign-in reaches handleLiveVideoResponse. A non-success status shows the titled dialog with
     * FinishActivityAction, a failed fetch shows the retry dialog with ResetAndRefreshAction and
     * ExitFragmentAction, and being offline shows the no-internet dialog whose retry runs
     * setupWindow.
     */
    internal fun signInAndFetch() {
        if (MyApplicationKt.isOnline()) {
            liveViewModel.fetchAudienceLiveVideo({ response ->
                try {
                    // equals on the nullable status is false for null, so a response without a
                    // status takes the not-available branch as well.
                    if (!response.status.equals("success")) {
                        CommonUtils.showTitledConfirmDialog(
                            requireActivity(),
                            TranslationUtils.translate(
                                LiveVideoStrings.noLiveAlertTitle,
                                resources.getString(R.string.str_live_vide_sale_not_available_title)
                            ),
                            TranslationUtils.translate(
                                LiveVideoStrings.noLiveAlertMessage,
                                resources.getString(R.string.str_live_vide_sale_not_available)
                            ),
                            resources.getString(R.string.ok_button_title),
                            true,
                            FinishActivityAction(this)
                        )
                    } else {
                        // FirebaseApp.getInstance throws when no app named "secondary" has been
                        // initialised; the surrounding try logs that and no sign-in or sale setup
                        // follows.
                        auth = FirebaseAuth.getInstance(FirebaseApp.getInstance("secondary"))
                        // A response without merchanttoken throws here and is logged, so the
                        // screen stays on its connecting state.
                        auth.signInWithCustomToken(response.merchanttoken!!)
                            .addOnCompleteListener(requireActivity()) { task ->
                                if (task.isSuccessful) {
                                    handleLiveVideoResponse(response)
                                } else if (isAuthRetryEnabled) {
                                    // retry the sign-in only once
                                    isAuthRetryEnabled = false
                                    // The retry repeats the whole fetch, not only the sign-in, so
                                    // it works with a fresh response and token.
                                    signInAndFetch()
                                }
                            }
                    }
                } catch (e: Exception) {
                    MyApplicationKt.logException(e, true)
                }
            }, { _ ->
                CommonUtils.showConfirmDialog(
                    requireActivity(),
                    resources.getString(R.string.intercom_something_went_wrong_try_again),
                    resources.getString(R.string.retry),
                    resources.getString(R.string.ok_button_title),
                    ResetAndRefreshAction(this),
                    ExitFragmentAction(this)
                )
            })
        } else {
            CommonUtils.showNoInternetDialog(requireActivity()) { setupWindow() }
        }
    }

    /**
     * Reloads the sale after the server reports a higher index. On success it swaps in the new
     * response and index and runs setupClickListeners again; it neither signs in again nor rejoins
     * the Agora channel.
     */
    internal fun refreshLiveVideo() {
        if (MyApplicationKt.isOnline()) {
            liveViewModel.fetchAudienceLiveVideo({ response ->
                try {
                    if (response.status.equals("success")) {
                        // A success ends the failure streak, so the next failure starts the silent
                        // retries again from 0.
                        apiRetryCount = 0
                        liveVideoResponse = response
                        currentProductIndex = liveVideoResponse!!.data!!.liveVideo!!.currentIndex!!
                        setupClickListeners(liveVideoResponse!!)
                    } else {
                        CommonUtils.showTitledConfirmDialog(
                            requireActivity(),
                            TranslationUtils.translate(
                                LiveVideoStrings.noLiveAlertTitle,
                                resources.getString(R.string.str_live_vide_sale_not_available_title)
                            ),
                            TranslationUtils.translate(
                                LiveVideoStrings.noLiveAlertMessage,
                                resources.getString(R.string.str_live_vide_sale_not_available)
                            ),
                            resources.getString(R.string.ok_button_title),
                            true,
                            FinishActivityAction(this)
                        )
                    }
                } catch (e: Exception) {
                    MyApplicationKt.logException(e, true)
                }
            }, { _ ->
                try {
                    // Fetch failures are retried silently up to three times before the user sees
                    // anything.
                    if (apiRetryCount < 3) {
                        apiRetryCount++
                        refreshLiveVideo()
                    } else {
                        // Once the silent retries are used up, the choice between retrying with
                        // ReloadLiveVideoAction and FinishActivityAction is left to the user.
                        CommonUtils.showConfirmDialog(
                            requireActivity(),
                            resources.getString(R.string.intercom_something_went_wrong_try_again),
                            resources.getString(R.string.retry),
                            resources.getString(R.string.ok_button_title),
                            ReloadLiveVideoAction(this),
                            FinishActivityAction(this)
                        )
                    }
                } catch (e: Exception) {
                    MyApplicationKt.logException(e, true)
                }
            })
        } else {
            // Retry refreshes again; the screen is already set up.
            CommonUtils.showNoInternetDialog(requireActivity()) { refreshLiveVideo() }
        }
    }

    /**
     * The fields are assigned before any other step because the later calls read channelId,
     * campaignId and agoraAppId. Each !! means a missing app id, sale id, current index or
     * campaign id ends the setup at that field and logs the exception.
     */
    private fun handleLiveVideoResponse(response: LiveVideoResponse) {
        try {
            currentLiveVideoResponse = response
            liveVideoResponse = response
            agoraAppId = response.data!!.liveVideo!!.agoraAppid!!
            channelId = response.data.id!!
            currentProductIndex = response.data.liveVideo!!.currentIndex!!
            campaignId = response.data.liveVideo.campaignId!!
            // Registers this viewer on the sale's channel; onDestroy removes it again only when
            // AppConfig.liveVideoRealTimeViewerCountEnabled is set.
            liveViewModel.addViewer(channelId)
            applyRoundedBackgroundToBuyBar()
            applyLiveLabels()
            observeChatCountAndCart()
            observeViewerCountUpdates()
            // Must come after agoraAppId is assigned, since RtcEngine.create uses that value.
            initAgoraEngine()
            // Besides wiring the buttons, this starts the index and product observers and builds
            // the first product and panel state.
            setupClickListeners(response)
            updateCartCount()
            observeChatVisibility()

            // startedAt is in seconds; startCountdown converts it to milliseconds. Without a start
            // time the timer label shows the fixed not-started text instead.
            if (response.data.liveVideo.startedAt != null) {
                startCountdown(response.data.liveVideo.startedAt)
                view?.findViewById<LinearLayoutCompat>(ViewIds.llLiveTimer)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<CustomTextView>(ViewIds.tvLiveTimer)!!.text =
                    getString(R.string.str_live_video_start_timmer)
            }

            // With no product on air (-1), the swipe listener is installed again with -1, so a
            // swipe up passes -1 on to showChatAndCart.
            if (currentProductIndex != null && currentProductIndex == -1) {
                setupSwipeTouch(view?.findViewById<View>(ViewIds.vgAudienceLayout)!!, currentProductIndex!!)
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Shows the elapsed time since the stream started, refreshed every second on the main thread
     * (countDownCoroutine). For example, 3725 seconds shows "01:02:05" and 300 seconds "05:00".
     */
    private fun startCountdown(startedAtSeconds: Long) {
        try {
            val calendar = Calendar.getInstance()
            // Multiplying by the Long parameter keeps the product a Long, so large second counts
            // cannot overflow Int.
            calendar.timeInMillis = 1000 * startedAtSeconds
            val startTime = calendar.time
            // The scope is not tied to the fragment's lifecycle, which is why the job is kept and
            // cancelled explicitly in onDestroy.
            countDownJob = CoroutineScope(Dispatchers.Main).launch {
                countDownCoroutine(0, 1000L, startTime, this@AudienceLiveVideoFragment)
            }
            countDownJob!!.start()
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Each label uses the translated text when one exists and the bundled string otherwise; the ?.
     * lookups skip widgets that the layout lacks. It runs once, after a successful sign-in.
     */
    private fun applyLiveLabels() {
        try {
            view?.findViewById<CustomTextView>(ViewIds.tvBuyNow)?.text = TranslationUtils.translate(
                LiveVideoStrings.buyNowButton, resources.getString(R.string.str_buy_now))
            view?.findViewById<CustomTextView>(ViewIds.tvViewCart)?.text =
                TranslationUtils.translate(
                    LiveVideoStrings.viewCartButton,
                    resources.getString(R.string.str_live_video_view_cart)
                )
            view?.findViewById<CustomTextView>(ViewIds.tvSoldOut)?.text = TranslationUtils.translate(
                LiveVideoStrings.outOfStockButton, resources.getString(R.string.str_live_video_soldout))
            view?.findViewById<CustomTextView>(ViewIds.tvSwipeToBuy)?.text =
                TranslationUtils.translate(
                    LiveVideoStrings.swipeLeftToastMessage,
                    resources.getString(R.string.label_live_video_swipe_right_to_buy)
                )
            view?.findViewById<CustomTextView>(ViewIds.tvProductInCart)?.text =
                TranslationUtils.translate(
                    LiveVideoStrings.currentlyShowingLabel,
                    resources.getString(R.string.label_live_video_product_in_cart)
                )
            view?.findViewById<CustomTextView>(ViewIds.tvProductsWentLive)?.text =
                TranslationUtils.translate(
                    LiveVideoStrings.productListTitleLabel,
                    resources.getString(R.string.str_live_video_product_s_that_went_live_today)
                )
            view?.findViewById<CustomTextView>(ViewIds.tvClose)?.text =
                TranslationUtils.translate(
                    LiveVideoStrings.closeButton,
                    resources.getString(R.string.intercom_close)
                )
            view?.findViewById<CustomTextView>(ViewIds.tvCheckout)?.text =
                TranslationUtils.translate(
                    LiveVideoStrings.checkoutOnLiveEndButton,
                    resources.getString(R.string.str_live_video_checkout)
                )
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * The buy bar gets the view model's rounded accent background only when the layout contains
     * it.
     */
    private fun applyRoundedBackgroundToBuyBar() {
        if (view?.findViewById<View>(ViewIds.llLiveVideoBuyAndViewCart) != null) {
            liveViewModel.setRoundedAccentBackground(
                view?.findViewById<View>(ViewIds.llLiveVideoBuyAndViewCart)!!
            )
        }
    }

    /**
     * Every chat-count update also refreshes the cart count and the cart list, so cart changes
     * made in other screens or sheets show up the next time this stream fires. The work is moved
     * to the main thread before it touches views.
     */
    private fun observeChatCountAndCart() {
        try {
            liveViewModel.observeChatCount(channelId) { count ->
                CoroutineScope(Dispatchers.Main).launch {
                    chatCountUpdater(this@AudienceLiveVideoFragment, count)
                    updateCartCount()
                    refreshCart()
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Viewer-count updates go to realTimeViewCountUpdater on the main thread, since that code
     * writes to views.
     */
    private fun observeViewerCountUpdates() {
        try {
            liveViewModel.observeViewerCount(channelId) { count ->
                CoroutineScope(Dispatchers.Main).launch {
                    realTimeViewCountUpdater(count, this@AudienceLiveVideoFragment)
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Runs after the first load and after every refresh. setOnClickListener replaces the earlier
     * listener, and each lambda captures this call's liveVideoResponse, so after a refresh every
     * button works with the newest response and index.
     */
    private fun setupClickListeners(liveVideoResponse: LiveVideoResponse) {
        try {
            observeCurrentIndex()
            updateProductUi(liveVideoResponse)
            loadProducts(liveVideoResponse)
            // The comments list is set up only when the comments panel is not shown and the chat
            // is closed, so an open chat keeps its list and scroll state across refreshes.
            if (view?.findViewById<View>(ViewIds.llComments) != null) {
                if (!view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)!!.isShown && !isChatVisible) {
                    initComments()
                }
            }
            // With no product on air, the comments-only layout is applied only when the cart,
            // products and comments panels are all gone; otherwise a change of product animates
            // the price card and panels in once per index.
            if (currentProductIndex != null && currentProductIndex == -1 &&
                view?.findViewById<View>(ViewIds.llCart) != null
            ) {
                if (view?.findViewById<LinearLayoutCompat>(ViewIds.llCart)?.visibility == View.GONE &&
                    view?.findViewById<LinearLayoutCompat>(ViewIds.llProducts)?.visibility == View.GONE &&
                    view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)?.visibility == View.GONE
                ) {
                    showCommentsOnly()
                }
            } else if (currentProductIndex!! != lastVisibleIndex!!) {
                lastVisibleIndex = currentProductIndex
                initVisibleHangingButton()
            }

            // Buy Now button click listener
            view?.findViewById<CustomTextView>(ViewIds.tvBuyNow)?.setOnClickListener {
                try {
                    if (currentProductIndex == null || currentProductIndex != -1) {
                        // Indexes data.products by the current index; a product with, for example,
                        // three variants goes past this block to the product sheet.
                        if (liveVideoResponse.data!!.products!![currentProductIndex!!]!!.variants!!.size == 1) {
                            liveViewModel.addProductToCart(
                                requireContext(),
                                selectedCartProduct,
                                false,
                                layoutInflater
                            ) { failed ->
                                AnalyticsEvents.trackProductInLiveVideo(
                                    analyticsViewModel,
                                    liveVideoResponse,
                                    selectedCartProduct,
                                    campaignId,
                                    AnalyticsEvents.addToCartLiveEvent
                                )
                                // The add-to-cart analytics event is sent whether or not the add
                                // failed; only a successful add switches the bar to View Cart, and
                                // the count is refreshed either way.
                                if (!failed) {
                                    showViewCartButton()
                                }
                                updateCartCount()
                            }
                            return@setOnClickListener
                        }
                    }
                    ProductSheetOpener(this@AudienceLiveVideoFragment)(currentProductIndex!!)
                } catch (e: Exception) {
                    MyApplicationKt.logException(e, true)
                }
            }
            // The products panel responds only for an index above 0; at 0 and -1 a tap does
            // nothing. It opens the sheet with both fromBuyButton and isSingleVariant false.
            view?.findViewById<LinearLayoutCompat>(ViewIds.llProducts)?.setOnClickListener {
                try {
                    if (currentProductIndex!! > 0) {
                        openProductSheet(
                            liveVideoResponse.data!!.products!!, false, campaignId, false,
                            buildPriceRangeText(liveVideoResponse)
                        )
                    }
                } catch (e: Exception) {
                    MyApplicationKt.logException(e, true)
                }
            }
            view?.findViewById<CustomTextView>(ViewIds.tvViewCart)?.setOnClickListener {
                try {
                    openCartSheet(liveVideoResponse)
                } catch (e: Exception) {
                    MyApplicationKt.logException(e, true)
                }
            }
            // Setting 2 before opening CartActivity makes onResume skip the exit dialog and the
            // resume action when the user comes back.
            view?.findViewById<CustomTextView>(ViewIds.tvCheckout)?.setOnClickListener {
                navigationState = 2
                trackCartProducts()
                requireContext().startActivity(Intent(requireContext(), CartActivity::class.java))
            }

            // Close button of the ended sale
            view?.findViewById<CustomTextView>(ViewIds.tvClose)?.setOnClickListener {
                SessionEndHandler(this)()
            }

            // Cart panel click listener
            view?.findViewById<LinearLayoutCompat>(ViewIds.llCart)?.setOnClickListener {
                openCartSheet(liveVideoResponse)
            }

            // Comments panel click listener
            view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)?.setOnClickListener {
                // Tapping the comments panel opens the chat overlay in the same way as a swipe up.
                showChatAndCart(currentProductIndex!!)
            }

            // Emoji panel toggles
            view?.findViewById<AppCompatImageView>(ViewIds.imgEmoji)?.setOnClickListener {
                // The keyboard is hidden first, then the input row gives way to the emoji row;
                // imgEmojiClose below swaps the two rows back.
                KeyboardUtil.hideKeyboard(requireActivity())
                view?.findViewById<LinearLayoutCompat>(ViewIds.llCommentInput)?.visibility = View.GONE
                view?.findViewById<LinearLayoutCompat>(ViewIds.llEmojiPanel)?.visibility = View.VISIBLE
            }

            view?.findViewById<AppCompatImageView>(ViewIds.imgEmojiClose)?.setOnClickListener {
                view?.findViewById<LinearLayoutCompat>(ViewIds.llEmojiPanel)?.visibility = View.GONE
                view?.findViewById<LinearLayoutCompat>(ViewIds.llCommentInput)?.visibility = View.VISIBLE
            }

            // Send message
            view?.findViewById<AppCompatImageView>(ViewIds.imgSend)?.setOnClickListener {
                try {
                    // sendMessage does not check for empty text; the send button is reachable only
                    // while the watcher from setupTextWatcherUi shows it for non-blank input.
                    sendMessage(view?.findViewById<CustomEditText>(ViewIds.edChatComment)?.text.toString())
                } catch (e: Exception) {
                    MyApplicationKt.logException(e, true)
                }
            }

            // Product info click listener
            view?.findViewById<LinearLayoutCompat>(ViewIds.llProductInfo)?.setOnClickListener {
                try {
                    // A single-variant product opens the product sheet with fromBuyButton and
                    // isSingleVariant both true; other products, and index -1, go through
                    // ProductSheetOpener as Buy Now does.
                    if (currentProductIndex == null || currentProductIndex != -1) {
                        if (liveVideoResponse.data!!.products!![currentProductIndex!!]!!.variants!!.size == 1) {
                            openProductSheet(
                                liveVideoResponse.data.products!!, true, campaignId, true,
                                buildPriceRangeText(liveVideoResponse)
                            )
                            return@setOnClickListener
                        }
                    }
                    ProductSheetOpener(this@AudienceLiveVideoFragment)(currentProductIndex!!)
                } catch (e: Exception) {
                    MyApplicationKt.logException(e, true)
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Opens the cart sheet for this campaign. When the sheet calls back, the cart count is
     * refreshed and, for a single-variant product, selectedCartProduct is rebuilt; at index -1 the
     * product lookup throws and is logged after the count update.
     */
    private fun openCartSheet(liveVideoResponse: LiveVideoResponse) {
        val bottomSheet = CartBottomSheetFragment(campaignId, true) {
            try {
                updateCartCount()
                if (liveVideoResponse.data!!.products!![currentProductIndex!!]!!.variants!!.size == 1) {
                    initProduct(
                        liveVideoResponse.data.products!![currentProductIndex!!]!!.variants!![0]!!.title,
                        liveVideoResponse.data.products!![currentProductIndex!!]!!
                    )
                }
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
            }
        }
        bottomSheet.show(requireActivity().supportFragmentManager, bottomSheet.tag)
    }

    /**
     * Sets up the comment list once: stackFromEnd starts the list at its bottom, the adapter gets
     * the signed-in user's email, and the chat stream and both scroll listeners are attached to
     * the same adapter.
     */
    private fun initComments() {
        try {
            val layoutManager = LinearLayoutManager(requireContext())
            layoutManager.stackFromEnd = true
            view?.findViewById<RecyclerView>(ViewIds.rvComments)!!.layoutManager = layoutManager
            val commentsAdapter = LiveVideoChatAdapter(requireContext(), UserSession.getCurrentUser().email)
            view?.findViewById<RecyclerView>(ViewIds.rvComments)!!.adapter = commentsAdapter
            // Each update shows the newest comments and scrolls to the last, even if the user had
            // scrolled up; scrolling to the top loads older ones.
            liveViewModel.listenToChatMessages(channelId, ChatListUpdater(commentsAdapter, this))
            view?.findViewById<RecyclerView>(ViewIds.rvComments)
                ?.addOnScrollListener(ChatScrollListener(layoutManager, this, commentsAdapter))
            view?.findViewById<RecyclerView>(ViewIds.rvComments)
                ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    // Worked example: with 20 comments, a last visible position of 19 gives 19 >=
                    // 19 and pins the list; scrolled up to position 12 it releases the pinning.
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // keep new comments pinned to the bottom only while the last one is visible
                        layoutManager.stackFromEnd =
                            layoutManager.findLastVisibleItemPosition() >= commentsAdapter.itemCount - 1
                    }
                })
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
        // These seven quick buttons each send their own fixed emoji string as a whole message.
        // They are wired outside the try, so they still work when the list setup above fails.
        view?.findViewById<AppCompatImageView>(ViewIds.imgEmojiGrin)?.setOnClickListener {
            sendMessage("\ud83d\ude01")
        }
        view?.findViewById<AppCompatImageView>(ViewIds.imgEmojiHeart)?.setOnClickListener {
            sendMessage("\u2764\ufe0f")
        }
        view?.findViewById<AppCompatImageView>(ViewIds.imgEmojiSmile)?.setOnClickListener {
            sendMessage("\ud83d\ude42")
        }
        view?.findViewById<AppCompatImageView>(ViewIds.imgEmojiThumbsUp)?.setOnClickListener {
            sendMessage("\ud83d\udc4d")
        }
        view?.findViewById<AppCompatImageView>(ViewIds.imgEmojiHeartEyes)?.setOnClickListener {
            sendMessage("\ud83d\ude0d")
        }
        view?.findViewById<AppCompatImageView>(ViewIds.imgEmojiMonocle)?.setOnClickListener {
            sendMessage("\ud83e\uddd0")
        }
        view?.findViewById<AppCompatImageView>(ViewIds.imgEmojiNeutral)?.setOnClickListener {
            sendMessage("\ud83d\ude10")
        }
    }

    /**
     * Reads the variant prices of the current product, writes the price label and price text, and
     * returns the text to show in the product sheet. Example: prices 10, 25 and 15 give min 10 and
     * max 25, a 14sp range label and "formatted 10 - formatted 25"; a single price 12 gives the
     * 16sp price label and the formatted 12 alone.
     */
    internal fun buildPriceRangeText(liveVideoResponse: LiveVideoResponse): String {
        try {
            // The list is cleared first, because it is a field shared between calls and would
            // otherwise mix in the previous product's prices.
            variantPrices.clear()
            val variants = liveVideoResponse.data!!.products!![currentProductIndex!!]!!.variants!!
            for (variant in variants) {
                val price = variant!!.price!!.toFloat()
                variantPrices.add(price)
                // Min and max are recomputed after every added price; after the last variant they
                // hold the values for the whole product.
                minPrice = variantPrices.minOrNull()
                maxPrice = variantPrices.maxOrNull()
            }
            minPriceText = PriceFormatter.format(minPrice)
            maxPriceText = PriceFormatter.format(maxPrice)
            priceRange = "$minPriceText - $maxPriceText"
            // Both sides are Float?, so == compares values; equal values mean every variant costs
            // the same and no range is shown.
            if (minPrice == maxPrice) {
                view?.findViewById<CustomTextView>(ViewIds.tvPriceLabel)?.textSize = 16f
                view?.findViewById<CustomTextView>(ViewIds.tvPriceLabel)?.text =
                    TranslationUtils.translate(
                        LiveVideoStrings.priceLabel,
                        resources.getString(R.string.str_price)
                    )
                view?.findViewById<CustomTextView>(ViewIds.tvPrice)?.text =
                    PriceFormatter.format(minPrice)
            } else {
                view?.findViewById<CustomTextView>(ViewIds.tvPriceLabel)?.textSize = 14f
                view?.findViewById<CustomTextView>(ViewIds.tvPriceLabel)?.text =
                    TranslationUtils.translate(
                        LiveVideoStrings.priceRangeLabel,
                        resources.getString(R.string.price_range)
                    )
                view?.findViewById<CustomTextView>(ViewIds.tvPrice)?.text = priceRange
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
        // Returns the single formatted price when min and max match, otherwise the range; "" only
        // when no range text was ever built.
        return if (minPrice != null && maxPrice != null && minPrice == maxPrice) minPriceText!!
        else priceRange ?: ""
    }

    /**
     * Opens the product sheet for the current index with this sale's channel, campaign and
     * response; the dismiss handler is handed to the sheet, and a purchase reported by the sheet
     * switches the bar to View Cart.
     */
    private fun openProductSheet(
        products: List<Product?>?,
        fromBuyButton: Boolean, campaignId: String,
        isSingleVariant: Boolean, priceText: String
    ) {
        val bottomSheet = ProductBottomSheetFragment(
            products!!,
            currentProductIndex!!,
            fromBuyButton, campaignId,
            channelId, isSingleVariant, priceText,
            liveVideoResponse!!,
            ProductSheetDismissHandler(this)
        )
        bottomSheet.show(requireActivity().supportFragmentManager, bottomSheet.tag)
        bottomSheet.setAfterPurchaseListener { showViewCartButton() }
    }

    /**
     * Each of these three helpers leaves exactly one of Buy Now, View Cart and Sold Out visible.
     */
    internal fun showBuyNowState() {
        view?.findViewById<CustomTextView>(ViewIds.tvBuyNow)?.visibility = View.VISIBLE
        view?.findViewById<CustomTextView>(ViewIds.tvViewCart)?.visibility = View.GONE
        view?.findViewById<CustomTextView>(ViewIds.tvSoldOut)?.visibility = View.GONE
    }

    internal fun showViewCartButton() {
        view?.findViewById<CustomTextView>(ViewIds.tvViewCart)?.visibility = View.VISIBLE
        view?.findViewById<CustomTextView>(ViewIds.tvBuyNow)?.visibility = View.GONE
        view?.findViewById<CustomTextView>(ViewIds.tvSoldOut)?.visibility = View.GONE
    }

    internal fun showOutOfStockState() {
        view?.findViewById<CustomTextView>(ViewIds.tvViewCart)?.visibility = View.GONE
        view?.findViewById<CustomTextView>(ViewIds.tvBuyNow)?.visibility = View.GONE
        view?.findViewById<CustomTextView>(ViewIds.tvSoldOut)?.visibility = View.VISIBLE
    }

    /**
     * Hides the price card, buy bar, cart and products panels and slides the comments panel in. It
     * is skipped only when the chat overlay is both on screen and marked open.
     */
    private fun showCommentsOnly() {
        try {
            if (!view?.findViewById<ConstraintLayout>(ViewIds.clComments)!!.isShown || !isChatVisible) {
                view?.findViewById<ConstraintLayout>(ViewIds.clPrice)?.visibility = View.GONE
                view?.findViewById<LinearLayoutCompat>(ViewIds.llLiveVideoBuyAndViewCart)?.visibility = View.GONE
                view?.findViewById<LinearLayoutCompat>(ViewIds.llCart)?.visibility = View.GONE
                view?.findViewById<LinearLayoutCompat>(ViewIds.llProducts)?.visibility = View.GONE
                view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)?.visibility = View.VISIBLE
                BeautyPanelAnimator.animateSideIn(view?.findViewById<View>(ViewIds.llComments)!!)
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Restores the side panels after the chat closes, only if the chat had opened them away. Index
     * -1 shows comments alone, 0 shows cart and comments and leaves the products panel as it is,
     * and any other index shows all three.
     */
    private fun showSidePanels(index: Int) {
        try {
            if (!isChatPanelHidden) {
                isChatPanelHidden = true
                if (index == -1) {
                    view?.findViewById<LinearLayoutCompat>(ViewIds.llCart)!!.visibility = View.GONE
                    view?.findViewById<LinearLayoutCompat>(ViewIds.llProducts)!!.visibility = View.GONE
                    view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)!!.visibility = View.VISIBLE
                    BeautyPanelAnimator.animateSideIn(view?.findViewById<View>(ViewIds.llComments)!!)
                } else if (index == 0) {
                    view?.findViewById<LinearLayoutCompat>(ViewIds.llCart)!!.visibility = View.VISIBLE
                    view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)!!.visibility = View.VISIBLE
                    BeautyPanelAnimator.animateSideIn(view?.findViewById<View>(ViewIds.llCart)!!)
                    BeautyPanelAnimator.animateSideIn(view?.findViewById<View>(ViewIds.llComments)!!)
                } else {
                    view?.findViewById<LinearLayoutCompat>(ViewIds.llCart)!!.visibility = View.VISIBLE
                    view?.findViewById<LinearLayoutCompat>(ViewIds.llProducts)!!.visibility = View.VISIBLE
                    view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)!!.visibility = View.VISIBLE
                    BeautyPanelAnimator.animateSideIn(view?.findViewById<View>(ViewIds.llCart)!!)
                    BeautyPanelAnimator.animateSideIn(view?.findViewById<View>(ViewIds.llProducts)!!)
                    BeautyPanelAnimator.animateSideIn(view?.findViewById<View>(ViewIds.llComments)!!)
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Sends a payment-click event listing this campaign's cart products. Errors here are only
     * printed, so analytics never stops the checkout that follows.
     */
    private fun trackCartProducts() {
        try {
            val customAttributes = JSONObject()
            customAttributes.put("campaign_id", campaignId)
            val customAttrString = CartUtils.toCustomAttrString(customAttributes)
            val cartList = CartUtils.getCartProducts(cartHelper, customAttrString)

            // Placeholder items are created first and then filled by position, so the i-th event
            // item always pairs the i-th cart product's id and name.
            val cartProducts = Array(cartList.size) { CartAnalyticsItem("", "") }
            for (i in cartProducts.indices) {
                cartProducts[i].productid = cartList[i].productID
                cartProducts[i].title = cartList[i].name
            }

            AnalyticsEvents.trackProductListEvent(
                analyticsViewModel, cartProducts,
                campaignId, AnalyticsEvents.makePaymentClickedEvent,
                AnalyticsEvents.liveSource
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Toggles the input row between the emoji button and the send button: non-blank text shows
     * send, while empty or whitespace-only text such as two spaces shows the emoji button.
     * setupTextWatcherUi is run from showChatAndCart.
     */
    private fun setupTextWatcherUi() {
        try {
            val textWatcher: TextWatcher = object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (view?.findViewById<CustomEditText>(ViewIds.edChatComment)?.text!!.length > 0 &&
                        !view?.findViewById<CustomEditText>(ViewIds.edChatComment)?.text.isNullOrBlank()
                    ) {
                        view?.findViewById<AppCompatImageView>(ViewIds.imgEmoji)?.visibility = View.GONE
                        view?.findViewById<AppCompatImageView>(ViewIds.imgSend)?.visibility = View.VISIBLE
                    } else {
                        view?.findViewById<AppCompatImageView>(ViewIds.imgSend)?.visibility = View.GONE
                        view?.findViewById<AppCompatImageView>(ViewIds.imgEmoji)?.visibility = View.VISIBLE
                    }
                }

                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            }
            view?.findViewById<CustomEditText>(ViewIds.edChatComment)?.addTextChangedListener(textWatcher)
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Deletes one product from the cart, reloads the list and its empty-state views, then records
     * the removal for analytics under this campaign.
     */
    internal fun removeProductFromCart(product: CartProduct) {
        try {
            CartUtils.deleteCartProduct(product)
            refreshCart()
            AnalyticsEvents.trackProductEvent(analyticsViewModel, product, campaignId)
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * The server signals a product change by raising a counter; only a value above
     * highestProductIndex refreshes the sale, so duplicate or older values cost nothing.
     */
    private fun observeCurrentIndex() {
        try {
            liveViewModel.observeApiCallVersion(channelId) { index ->
                if (index > highestProductIndex!!) {
                    highestProductIndex = index
                    refreshLiveVideo()
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * When the response has products, the observer passes each product update to
     * ProductsLoadedHandler and then recomputes the price text, because a change in variants can
     * change the range.
     */
    private fun loadProducts(liveVideoResponse: LiveVideoResponse) {
        try {
            if (liveVideoResponse.data != null && liveVideoResponse.data.products != null) {
                liveViewModel.observeProducts(
                    channelId,
                    liveVideoResponse.data.products!!.toMutableList()
                ) { products ->
                    ProductsLoadedHandler(liveVideoResponse, this)(products)
                    buildPriceRangeText(liveVideoResponse)
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Sets the swipe listener and then the product area. With products and an attached context,
     * any index other than -1 shows Buy Now, prepares a single-variant product for direct adding,
     * and loads the price and the product image. With no products only the comments panel is left.
     */
    private fun updateProductUi(liveVideoResponse: LiveVideoResponse) {
        if (view?.findViewById<View>(ViewIds.vgAudienceLayout) != null) {
            setupSwipeTouch(view?.findViewById<View>(ViewIds.vgAudienceLayout)!!, currentProductIndex!!)
        }
        if (liveVideoResponse.data!!.products != null && context != null) {
            try {
                if (liveVideoResponse.data.products?.isNotEmpty()!!) {
                    if (currentProductIndex == null || currentProductIndex != -1) {
                        view?.findViewById<CustomTextView>(ViewIds.tvBuyNow)!!.visibility = View.VISIBLE
                        view?.findViewById<CustomTextView>(ViewIds.tvViewCart)!!.visibility = View.GONE
                        view?.findViewById<CustomTextView>(ViewIds.tvSoldOut)!!.visibility = View.GONE
                        // Only single-variant products get selectedCartProduct built here;
                        // products with several variants keep Buy Now, which then opens the sheet
                        // for a variant choice.
                        if (liveVideoResponse.data.products!![currentProductIndex!!]!!.variants!!.size == 1) {
                            initProduct(
                                liveVideoResponse.data.products!![currentProductIndex!!]!!.variants!![0]!!.title,
                                liveVideoResponse.data.products!![currentProductIndex!!]!!
                            )
                        } else {
                            view?.findViewById<CustomTextView>(ViewIds.tvBuyNow)!!.visibility = View.VISIBLE
                            view?.findViewById<CustomTextView>(ViewIds.tvViewCart)!!.visibility = View.GONE
                        }
                        try {
                            if (liveVideoResponse.data.products?.isNotEmpty()!!) {
                                buildPriceRangeText(liveVideoResponse)
                                CommonUtils.loadRoundedImage(
                                    view?.findViewById<AppCompatImageView>(ViewIds.imgProductIcon)!!,
                                    liveVideoResponse.data.products!![currentProductIndex!!]!!.image!!.src!!,
                                    requireContext()
                                )
                            }
                        } catch (e: Exception) {
                            MyApplicationKt.logException(e, true)
                        }
                    }
                }
                // Checked last because the Buy Now reset above would otherwise leave the buy bar
                // over an open chat.
                if (view?.findViewById<ConstraintLayout>(ViewIds.clComments)!!.isShown) {
                    view?.findViewById<LinearLayoutCompat>(ViewIds.llLiveVideoBuyAndViewCart)!!.visibility = View.GONE
                }
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
            }
        } else {
            view?.findViewById<LinearLayoutCompat>(ViewIds.llCart)?.visibility = View.GONE
            view?.findViewById<LinearLayoutCompat>(ViewIds.llProducts)?.visibility = View.GONE
            view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)?.visibility = View.VISIBLE
            if (view?.findViewById<LinearLayoutCompat>(ViewIds.llComments) != null) {
                BeautyPanelAnimator.animateSideIn(view?.findViewById<View>(ViewIds.llComments)!!)
            }
        }
    }

    /**
     * Installs one swipe handler on the video area; setOnTouchListener replaces the earlier one,
     * and the index used is the value passed at install time. A swipe down closes an open chat,
     * while a swipe up opens it when the buy bar shows or when only the comments panel shows.
     */
    private fun setupSwipeTouch(touchView: View, currentProductIndex: Int) {
        try {
            touchView.setOnTouchListener(TouchSwipeListener(requireActivity()) { swipedUp, swipedDown, _, _ ->
                if (view?.findViewById<View>(ViewIds.clComments) != null &&
                    view?.findViewById<ConstraintLayout>(ViewIds.clComments)!!.isShown && swipedDown
                ) {
                    KeyboardUtil.hideKeyboard(requireActivity())
                    hideChat()
                } else if (view?.findViewById<LinearLayoutCompat>(ViewIds.llLiveVideoBuyAndViewCart)!!.isShown && swipedUp) {
                    showChatAndCart(currentProductIndex)
                } else if (swipedUp) {
                    // only the comments panel is visible
                    if (view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)!!.isShown) {
                        if (!view?.findViewById<LinearLayoutCompat>(ViewIds.llProducts)!!.isShown) {
                            if (!view?.findViewById<LinearLayoutCompat>(ViewIds.llCart)!!.isShown) {
                                showChatAndCart(currentProductIndex)
                            }
                        }
                    }
                }
            })
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Opens the chat only when the side panels are up (isChatPanelHidden true): it hides the back
     * button and buy bar, shows the overlay and list, shows the input unless chat is blocked, and
     * animates the overlay in.
     */
    private fun showChatAndCart(currentProductIndex: Int) {
        setupTextWatcherUi()
        if (isChatPanelHidden) {
            isChatVisible = true
            isChatPanelHidden = false

            view?.findViewById<AppCompatImageView>(ViewIds.imgBack)?.visibility = View.GONE
            view?.findViewById<LinearLayoutCompat>(ViewIds.llLiveVideoBuyAndViewCart)?.visibility = View.GONE
            view?.findViewById<ConstraintLayout>(ViewIds.clComments)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(ViewIds.rvComments)?.visibility = View.VISIBLE

            if (!isChatBlocked) {
                view?.findViewById<LinearLayoutCompat>(ViewIds.llChatContainer)?.visibility = View.VISIBLE
            }
            BeautyPanelAnimator.animateIn(view?.findViewById<View>(ViewIds.clComments)!!)

            // The panel hiding is posted to a later main-thread turn, after the overlay animation
            // has started: the chat replaces the side panels while it is open.
            CoroutineScope(Dispatchers.Main).launch {
                updateSwipeChatLayout(currentProductIndex)
            }

            // The swipe hint appears only on the first opening during this fragment's life.
            if (isFirstVisit) {
                isFirstVisit = false
                swipeChatAnimationVisible()
            }
        }
    }

    /**
     * Shows the swipe hint for 3000 ms and then hides it; the ?. lookups make the hide do nothing
     * if the view is gone by then.
     */
    private fun swipeChatAnimationVisible() {
        view?.findViewById<LinearLayoutCompat>(ViewIds.llSwipeChatAnimation)?.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.Main).launch {
            try {
                delay(3000)
                view?.findViewById<LinearLayoutCompat>(ViewIds.llSwipeChatAnimation)?.visibility = View.GONE
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
            }
        }
    }

    /**
     * Builds selectedCartProduct on a main-thread coroutine and only while an activity is
     * attached. Because the build runs asynchronously, callers see the new value only after it
     * completes.
     */
    internal fun initProduct(title: String?, selectedProduct: Product?) {
        try {
            if (activity != null) {
                CoroutineScope(Dispatchers.Main).launch {
                    selectedCartProduct = liveViewModel.buildProductItem(
                        title!!,
                        selectedProduct!!,
                        campaignId,
                        NoOpStringConsumer,
                        NoOpTripleConsumer,
                        VisibilityFlagHandler(this@AudienceLiveVideoFragment)
                    )
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * After a 100 ms wait, shows the price card with the raw index as text, for example 2 as "2".
     * When the chat is closed, index 0 shows buy bar, cart and comments with products hidden, and
     * any other index also shows products, the comment list and, unless blocked, the input.
     */
    private fun initVisibleHangingButton() {
        try {
            CoroutineScope(Dispatchers.Main).launch {
                // The attachment check happens once, before the wait; the later lookups use ?. for
                // the view.
                if (context == null) return@launch
                delay(100)
                view?.findViewById<ConstraintLayout>(ViewIds.clPrice)?.visibility = View.VISIBLE
                BeautyPanelAnimator.animateIn(view?.findViewById<View>(ViewIds.clPrice)!!)
                view?.findViewById<CustomTextView>(ViewIds.tvCurrentIndex)?.text = currentProductIndex.toString()
                if (!view?.findViewById<ConstraintLayout>(ViewIds.clComments)!!.isShown || !isChatVisible) {
                    if (currentProductIndex!! == 0) {
                        view?.findViewById<LinearLayoutCompat>(ViewIds.llProducts)?.visibility = View.GONE
                        view?.findViewById<LinearLayoutCompat>(ViewIds.llLiveVideoBuyAndViewCart)?.visibility = View.VISIBLE
                        BeautyPanelAnimator.animateIn(view?.findViewById<View>(ViewIds.llLiveVideoBuyAndViewCart)!!)
                        view?.findViewById<LinearLayoutCompat>(ViewIds.llCart)?.visibility = View.VISIBLE
                        BeautyPanelAnimator.animateSideIn(view?.findViewById<View>(ViewIds.llCart)!!)
                        view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)?.visibility = View.VISIBLE
                        BeautyPanelAnimator.animateSideIn(view?.findViewById<View>(ViewIds.llComments)!!)
                    } else {
                        view?.findViewById<LinearLayoutCompat>(ViewIds.llLiveVideoBuyAndViewCart)?.visibility = View.VISIBLE
                        BeautyPanelAnimator.animateIn(view?.findViewById<View>(ViewIds.llLiveVideoBuyAndViewCart)!!)
                        view?.findViewById<LinearLayoutCompat>(ViewIds.llCart)?.visibility = View.VISIBLE
                        BeautyPanelAnimator.animateSideIn(view?.findViewById<View>(ViewIds.llCart)!!)
                        view?.findViewById<LinearLayoutCompat>(ViewIds.llProducts)?.visibility = View.VISIBLE
                        BeautyPanelAnimator.animateSideIn(view?.findViewById<View>(ViewIds.llProducts)!!)
                        view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)?.visibility = View.VISIBLE
                        view?.findViewById<RecyclerView>(ViewIds.rvComments)?.visibility = View.VISIBLE
                        if (!isChatBlocked) {
                            view?.findViewById<LinearLayoutCompat>(ViewIds.llChatContainer)?.visibility = View.VISIBLE
                        }
                        BeautyPanelAnimator.animateSideIn(view?.findViewById<View>(ViewIds.llComments)!!)
                    }
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Marks the chat closed at once, animates the overlay out, and 500 ms later hides its parts,
     * brings back the back button, shows the buy bar unless the index is -1, and restores the side
     * panels. isChatPanelHidden only flips inside showSidePanels, so a showChatAndCart call during
     * those 500 ms does nothing.
     */
    fun hideChat() {
        try {
            isChatVisible = false
            BeautyPanelAnimator.animateOut(view?.findViewById<View>(ViewIds.clComments)!!)
            CoroutineScope(Dispatchers.Main).launch {
                delay(500)
                view?.findViewById<View>(ViewIds.viewChatOverlay)?.visibility = View.GONE
                view?.findViewById<ConstraintLayout>(ViewIds.clComments)?.visibility = View.GONE
                view?.findViewById<RecyclerView>(ViewIds.rvComments)?.visibility = View.GONE
                view?.findViewById<LinearLayoutCompat>(ViewIds.llChatContainer)?.visibility = View.GONE
                view?.findViewById<AppCompatImageView>(ViewIds.imgBack)?.visibility = View.VISIBLE
                if (currentProductIndex == null || currentProductIndex != -1) {
                    view?.findViewById<LinearLayoutCompat>(ViewIds.llLiveVideoBuyAndViewCart)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<LinearLayoutCompat>(ViewIds.llLiveVideoBuyAndViewCart)?.visibility = View.GONE
                }
                showSidePanels(currentProductIndex!!)
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Sets the navigation state to 2 before showing the dialog, so the next onResume does not show
     * it again.
     */
    private fun showExitDialog() {
        try {
            navigationState = 2
            CommonUtils.showTitledConfirmDialog(
                requireActivity(),
                TranslationUtils.translate(
                    LiveVideoStrings.exitAppAlertTitle,
                    resources.getString(R.string.str_live_video_sale_title_exit_alert)
                ),
                TranslationUtils.translate(
                    LiveVideoStrings.resumingVideoAlertMessage,
                    resources.getString(R.string.str_live_video_sale_msg_exit_alert)
                ),
                TranslationUtils.translate(
                    CommonStrings.alertPositiveOk,
                    resources.getString(R.string.alert_positive_ok)
                ),
                false
            ) {}
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates the engine with the sale's app id and callbacks from the view model, then enables
     * video, sets the channel profile and a 640x480, 30 fps, fixed-portrait encoder configuration,
     * and joins the channel named by channelId. Every callback that touches views moves its work
     * to the main thread first.
     */
    private fun initAgoraEngine() {
        try {
            if (context != null) {
                rtcEngine = RtcEngine.create(
                    requireContext(), agoraAppId,
                    liveViewModel.createAgoraEventHandler(
                        { uid: Int ->
                            CoroutineScope(Dispatchers.Main).launch {
                                // render the host's stream
                                remoteVideoAdder(this@AudienceLiveVideoFragment, uid)
                            }
                        },
                        { uid: Int, reason: Int ->
                            if (reason == 0) {
                                // Offline reason 0 shows the sale-ended screen and removes the
                                // host's video; reason 1 only shows the connecting text.
                                // initOfflineLiveVideo starts its own main-thread coroutine, so it
                                // can be called from this callback directly.
                                initOfflineLiveVideo()
                                CoroutineScope(Dispatchers.Main).launch {
                                    remoteVideoRemover(this@AudienceLiveVideoFragment, uid)
                                }
                            } else if (reason == 1) {
                                CoroutineScope(Dispatchers.Main).launch {
                                    showNetworkConnectingText()
                                }
                            }
                        },
                        RtcStatsIgnorer,
                        { uid: Int, muted: Boolean ->
                            CoroutineScope(Dispatchers.Main).launch {
                                // The host's tile is hidden while the host's video is muted.
                                UpdateVideoTileVisibility(uid, muted)
                            }
                        },
                        RejoinIgnorer,
                        // network quality (6: down) and the host's video state (2 decoding, 0
                        // stopped; reason 6 unmuted, 5 muted)
                        { txQuality: Int, rxQuality: Int ->
                            CoroutineScope(Dispatchers.Main).launch {
                                showNetworkState(txQuality, rxQuality)
                            }
                        },
                        { state: Int, reason: Int ->
                            CoroutineScope(Dispatchers.Main).launch {
                                updateNetworkBanner(state, reason)
                            }
                        }
                    )
                )

                // The video grid is given the view model's remote statistics holder before the
                // engine starts receiving video.
                view?.findViewById<VideoGridContainer>(ViewIds.vgAudienceLayout)!!
                    .setStatsManager(liveViewModel.remoteStats)
                rtcEngine!!.enableVideo()
                rtcEngine!!.setChannelProfile(1)
                rtcEngine!!.setVideoEncoderConfiguration(
                    VideoEncoderConfiguration(
                        VideoEncoderConfiguration.VD_640x480,
                        VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                        0,
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
                    )
                )

                // The join is posted to the main thread after the engine configuration above has
                // been applied.
                CoroutineScope(Dispatchers.Main).launch {
                    rtcEngine!!.joinChannel(null, channelId, " ", 0)
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Keeps the input container in step with the blocked-users stream. When blocked, the keyboard
     * and input are hidden if the input shows, and the flag is set in every case. When unblocked
     * with the chat open, a hidden input is shown again and the flag cleared; with the chat closed
     * only the flag is cleared, and the input is shown at the next opening.
     */
    private fun observeChatVisibility() {
        try {
            liveViewModel.observeBlockedUsers { blocked ->
                if (blocked) {
                    if (view?.findViewById<View>(ViewIds.llChatContainer) != null &&
                        view?.findViewById<LinearLayoutCompat>(ViewIds.llChatContainer)!!.isShown
                    ) {
                        try {
                            KeyboardUtil.hideKeyboard(requireActivity())
                            view?.findViewById<LinearLayoutCompat>(ViewIds.llChatContainer)!!.visibility = View.GONE
                            isChatBlocked = true
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        isChatBlocked = true
                    }
                } else {
                    if (view?.findViewById<View>(ViewIds.clComments) != null &&
                        view?.findViewById<ConstraintLayout>(ViewIds.clComments)!!.isShown
                    ) {
                        try {
                            if (view?.findViewById<View>(ViewIds.llChatContainer) != null &&
                                !view?.findViewById<LinearLayoutCompat>(ViewIds.llChatContainer)!!.isShown
                            ) {
                                view?.findViewById<LinearLayoutCompat>(ViewIds.llChatContainer)!!.visibility = View.VISIBLE
                                isChatBlocked = false
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        isChatBlocked = false
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes this campaign's cart count into the badge and parses it back. The bag bounces only
     * for a positive count that differs from lastCartCount: going from 2 to 3 bounces, 3 to 3 does
     * not, and 0 never bounces.
     */
    internal fun updateCartCount() {
        val customAttributes = JSONObject()
        // The campaign filter is a JSON object with one campaign_id key, turned by CartUtils into
        // the attribute string stored with cart items, so only this sale's items are counted.
        customAttributes.put("campaign_id", campaignId)
        val customAttrString = CartUtils.toCustomAttrString(customAttributes)
        if (view?.findViewById<CustomTextView>(ViewIds.tvCartCount) != null) {
            view?.findViewById<CustomTextView>(ViewIds.tvCartCount)!!.text =
                CartUtils.getLiveVideoCartCount(cartHelper, customAttrString).toString()
            val cartCount = view?.findViewById<CustomTextView>(ViewIds.tvCartCount)!!.text.toString().toInt()
            if (cartCount > 0 && cartCount != lastCartCount!!) {
                lastCartCount = cartCount
                BeautyPanelAnimator.animateBounce(view?.findViewById<View>(ViewIds.imgCartBag)!!)
            }
        }
    }

    /**
     * Reloads this campaign's cart items into cartItems and, once it exists, the ended-sale cart
     * adapter; an empty list hides the items and their label and shows the empty-cart view.
     */
    private fun refreshCart() {
        try {
            val customAttributes = JSONObject()
            customAttributes.put("campaign_id", campaignId)
            val customAttrString = CartUtils.toCustomAttrString(customAttributes)
            val list = CartUtils.getCartProducts(cartHelper, customAttrString)
            cartItems = list
            cartAdapter?.products = list
            if (cartItems.isEmpty()) {
                view?.findViewById<CustomTextView>(ViewIds.tvProductInCart)?.visibility = View.GONE
                view?.findViewById<LinearLayoutCompat>(ViewIds.llCartItems)?.visibility = View.GONE
                view?.findViewById<LinearLayoutCompat>(ViewIds.llEmptyCart)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<LinearLayoutCompat>(ViewIds.llEmptyCart)?.visibility = View.GONE
                view?.findViewById<LinearLayoutCompat>(ViewIds.llCartItems)?.visibility = View.VISIBLE
                view?.findViewById<CustomTextView>(ViewIds.tvProductInCart)?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Offline sends nothing and shows a long toast. Online builds a message from a fixed colour
     * string, the signed-in user's email and name, the text, the "User" role string and the
     * current time in milliseconds, sends it, and clears the input, which makes the text watcher
     * swap back to the emoji button.
     */
    private fun sendMessage(message: String) {
        try {
            if (MyApplicationKt.isOnline()) {
                val chatMessage = ChatMessage(
                    "#e31dbb", UserSession.getCurrentUser().email, UserSession.getCurrentUser().name,
                    message, "User", System.currentTimeMillis()
                )
                liveViewModel.sendChatMessage(channelId, chatMessage)
                view?.findViewById<CustomEditText>(ViewIds.edChatComment)!!.setText("")
            } else {
                Toast.makeText(requireContext(), R.string.no_internet, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * The disconnected banner shows when either quality value is 6 and hides otherwise: (3, 6)
     * shows it and (2, 4) hides it.
     */
    fun showNetworkState(state: Int, code: Int) {
        try {
            if (view?.findViewById<ConstraintLayout>(ViewIds.clNetworkStatus) != null) {
                if (state != 6 && code != 6) {
                    view?.findViewById<ConstraintLayout>(ViewIds.clNetworkStatus)!!.visibility = View.GONE
                } else {
                    view?.findViewById<ConstraintLayout>(ViewIds.clNetworkStatus)!!.visibility = View.VISIBLE
                    view?.findViewById<CustomTextView>(ViewIds.tvNetworkStatus)!!.text =
                        TranslationUtils.translate(
                            LiveVideoStrings.networkStatusDisconnectedLabel,
                            getString(R.string.str_network_disconnected)
                        )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * State 2 with reason 6 hides a visible connecting label and returns; state 0 with reason 5
     * shows it if hidden. Every other pair leaves the label as it is.
     */
    internal fun updateNetworkBanner(state: Int, reason: Int) {
        try {
            if (state == 2 && reason == 6) {
                if (view?.findViewById<CustomTextView>(ViewIds.tvNetworkConnecting)!!.isShown) {
                    view?.findViewById<CustomTextView>(ViewIds.tvNetworkConnecting)!!.visibility = View.GONE
                    return
                }
            }
            if (state == 0 && reason == 5) {
                if (!view?.findViewById<CustomTextView>(ViewIds.tvNetworkConnecting)!!.isShown) {
                    view?.findViewById<CustomTextView>(ViewIds.tvNetworkConnecting)!!.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Audio is turned off while paused and turned on again in onResume; the ?. makes both do
     * nothing before the engine exists.
     */
    override fun onPause() {
        try {
            super.onPause()
            rtcEngine?.disableAudio()
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Releases the session's resources; each step sits in one try, so a failure stops the steps
     * after it and is logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            // Signing out happens first, when a sale's sign-in assigned auth (a fetch that failed,
            // a sale not available or no connection leave it unassigned).
            if (::auth.isInitialized) auth.signOut()

            // The companion values are reset so that the next viewer screen starts without this
            // sale's response, RTL flag or navigation state.
            navigationState = 0
            currentLiveVideoResponse = null
            isRtl = false

            // Leaving, destroying the engine and cancelling the ticker run only when an app id was
            // read, which is also when the engine and ticker could have been created.
            if (agoraAppId.isNotEmpty()) {
                leaveAgoraChannel()
                RtcEngine.destroy()
                rtcEngine = null
                if (countDownJob != null) {
                    countDownJob!!.cancel()
                }
            }
            if (AppConfig.liveVideoRealTimeViewerCountEnabled) {
                liveViewModel.removeRealTimeViewer(channelId)
            }
            // Asks the view model to drop its listeners, so chat, product, index and viewer
            // callbacks do not fire into a destroyed fragment.
            liveViewModel.removeAllListeners()
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * auth is lateinit, so when no sign-in ever assigned it, the access throws and the exception
     * is only printed.
     */
    override fun onDetach() {
        super.onDetach()
        try {
            auth.signOut()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Removes the view-model listeners before signing out of the secondary Firebase app; an
     * unassigned auth throws and the exception is only printed.
     */
    fun logout() {
        try {
            liveViewModel.removeAllListeners()
            auth.signOut()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns audio back on and re-syncs the product area with the stored response: a single-variant
     * product rebuilds selectedCartProduct, a multi-variant product with the chat open hides the
     * buy bar and side panels, and otherwise Buy Now is shown. The navigation state and cart
     * figures are handled afterwards.
     */
    override fun onResume() {
        super.onResume()
        try {
            rtcEngine?.enableAudio()

            if (liveVideoResponse != null) {
                if (currentProductIndex == null || currentProductIndex != -1) {
                    if (liveVideoResponse!!.data!!.products!![currentProductIndex!!]!!.variants!!.size == 1) {
                        initProduct(
                            liveVideoResponse!!.data!!.products!![currentProductIndex!!]!!.variants!![0]!!.title,
                            liveVideoResponse!!.data!!.products!![currentProductIndex!!]!!
                        )
                    } else if (isChatVisible) {
                        view?.findViewById<LinearLayoutCompat>(ViewIds.llLiveVideoBuyAndViewCart)?.visibility = View.GONE
                        view?.findViewById<LinearLayoutCompat>(ViewIds.llCart)?.visibility = View.GONE
                        view?.findViewById<LinearLayoutCompat>(ViewIds.llProducts)?.visibility = View.GONE
                        view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)?.visibility = View.GONE
                    } else {
                        view?.findViewById<CustomTextView>(ViewIds.tvBuyNow)?.visibility = View.VISIBLE
                        view?.findViewById<CustomTextView>(ViewIds.tvViewCart)?.visibility = View.GONE
                    }
                }
            }
            // Navigation state 2 skips this block; 1 shows the exit dialog, which sets 2 so it is
            // not shown again; any other value takes the MarkResumedAction branch.
            if (navigationState != 2) {
                if (navigationState == 1) showExitDialog()
                else MarkResumedAction()
            }
            // The cart may have changed in another screen while this one was paused, so the count
            // and the list are reloaded on every resume.
            updateCartCount()
            refreshCart()
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Switches to the ended-sale layout: the dialog shows once, guarded by isLiveActive, then the
     * navigation state becomes 2 and the cart list, with removal through CartProductRemover, and
     * the product list are built. Every call rebuilds both lists, even after the first.
     */
    private fun initOfflineLiveVideo() {
        try {
            CoroutineScope(Dispatchers.Main).launch {
                if (isLiveActive) {
                    isLiveActive = false
                    CommonUtils.showTitledConfirmDialog(
                        requireActivity(),
                        TranslationUtils.translate(
                            LiveVideoStrings.saleEndedAlertTitle,
                            resources.getString(R.string.str_live_video_ended_title)
                        ),
                        TranslationUtils.translate(
                            LiveVideoStrings.saleEndedAlertMessage,
                            resources.getString(R.string.str_live_video_ended)
                        ),
                        resources.getString(R.string.ok_button_title),
                        true
                    ) { refreshCart() }
                }
                // Setting 2 keeps onResume from showing the exit dialog after the sale has ended.
                setNavigationState(2)
                view?.findViewById<LinearLayoutCompat>(ViewIds.llLiveEnded)?.visibility = View.VISIBLE

                view?.findViewById<RecyclerView>(ViewIds.rvLiveVideoCart)?.layoutManager =
                    LinearLayoutManager(requireContext())

                cartAdapter = CartAdapter(requireContext(), true, CartProductRemover(this@AudienceLiveVideoFragment))

                view?.findViewById<RecyclerView>(ViewIds.rvLiveVideoCart)?.adapter = cartAdapter
                refreshCart()

                view?.findViewById<RecyclerView>(ViewIds.rvLiveVideoProducts)?.layoutManager =
                    LinearLayoutManager(requireContext())

                view?.findViewById<RecyclerView>(ViewIds.rvLiveVideoProducts)?.adapter = LiveVideoProductAdapter(
                    liveVideoResponse!!.data!!.products!!,
                    requireContext(),
                    currentProductIndex!!,
                    true,
                    analyticsViewModel,
                    liveVideoResponse!!,
                    campaignId
                ) {
                    // The product list calls back after a cart change, and only the badge count is
                    // refreshed here.
                    updateCartCount()
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * The leave is wrapped on its own, so a failure is logged and onDestroy still goes on to
     * destroy the engine.
     */
    private fun leaveAgoraChannel() {
        try {
            rtcEngine!!.leaveChannel()
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }
}
