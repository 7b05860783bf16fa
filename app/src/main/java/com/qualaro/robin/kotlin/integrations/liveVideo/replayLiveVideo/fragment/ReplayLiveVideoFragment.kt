/*
 * Plays a recorded live stream in an ExoPlayer and keeps a product card in step with playback,
 * using each product's start time as an offset into the video. The view is built in onViewCreated,
 * but nearly all setup waits for the asynchronous replay fetch in loadReplayVideo. Its success
 * path runs initWithReplayVideo and then preparePlayer. Product offsets in adGroupTimeMs drive the
 * time-bar markers, the once-a-second progress check, the scrub preview and showCurrentProduct, so
 * they must be computed before any of those run. Cart counts, the product and cart bottom sheets
 * and the shared ReplayViewModel connect the card to purchases and to seeking by product.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.replayLiveVideo.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.TimeBar
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.databinding.ReplayLiveVideoBinding
import com.qualaro.robin.database.CartHelper
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.customWidget.CustomMaterialButton
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.customWidget.BeautyPanelAnimator
import com.qualaro.robin.kotlin.core.model.response.replay.ReplayLiveVideo
import com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment.CartBottomSheetFragment
import com.qualaro.robin.kotlin.strings.LocalizationHelper
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.layout.LiveVideoUtils
import com.qualaro.robin.kotlin.viewmodel.ReplayLiveVideoViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.ReplayViewModel
import com.qualaro.utils.TranslationUtils
import app.product.model.AppConfig
import app.product.model.AppConstants
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

class ReplayLiveVideoFragment : Fragment(), LifecycleObserver {
    private lateinit var bindingReplayLiveVideo: ReplayLiveVideoBinding
    private var replayVideo: ReplayLiveVideo? = null
    /**
     * Taken from the fetched model and used as the "campaign_id" cart attribute; it is empty until
     * the fetch succeeds.
     */
    private var campaignId: String? = ""
    private var cartHelper: CartHelper? = null
    /**
     * Last count that triggered the cart bounce; -1 means none yet, so the first positive count
     * always animates.
     */
    private var cartCount: Int? = -1
    private var player: ExoPlayer? = null
    /**
     * Created on first use and scoped to this fragment; the same instance is handed to the product
     * sheets, so a selection made there reaches observeReplayVideo.
     */
    private val viewModel: ReplayViewModel by lazy {
        ViewModelProvider(this, ReplayLiveVideoViewModelFactory(requireContext())).get(ReplayViewModel::class.java)
    }
    /**
     * Set only by showProductBottomSheet, so observeReplayVideo checks isInitialized before
     * dismissing it.
     */
    private lateinit var bottomSheetProductFragment: ReplayProductBottomSheetFragment
    /**
     * Per-product offsets into the video, index-aligned with replayVideo.products; the millisecond
     * copy feeds markers and comparisons, the seconds copy feeds the per-second check.
     */
    private lateinit var adGroupTimeMs: LongArray
    private lateinit var adGroupTimeInSeconds: LongArray
    private lateinit var mRunnable: Runnable
    private var handler: Handler? = null
    /**
     * Lets onResume skip the cart refresh on the first resume and do it on every later one.
     */
    private var hasResumedBefore: Boolean = false
    /**
     * One-shot guard so the cart panel is revealed only on the first STATE_READY.
     */
    private var canShowProducts = true
    /**
     * Replay start in outputFormat text; stays empty until computeFormattedStartTime succeeds, and
     * calculateOffsetMs cannot parse it before then.
     */
    private var startTime = ""

    /**
     * Both formats use the same pattern; text is parsed with one and re-formatted or re-parsed
     * with the other.
     */
    private val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private val outputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private val successStatus = "success"
    private val failureStatus = "failure"
    private val disabledMessage = "Video disabled"

    companion object {
        /**
         * Shared by every instance through the companion; updateHeaderLabels shows it as the
         * replay title.
         */
        @JvmField
        var titleText: String = ""
        @JvmField
        var subtitleText: String = ""
        /**
         * Replay start in epoch seconds, filled in from the fetched model; readable from outside
         * but written only here.
         */
        var startTimeSeconds: Long = 0L
            private set
        /**
         * Read by loadReplayVideo when the view is created, so it has to be set before the
         * fragment's view exists.
         */
        @JvmField
        var replayId: String = ""
    }

    /**
     * Turns a product start given as epoch seconds into milliseconds after the replay start. The
     * seconds become a Joda DateTime, its ISO string is parsed with inputFormat and re-formatted,
     * and the result is parsed back and compared with the parsed startTime. For example, a replay
     * starting at 1000 s and a product at 1090 s give 1,090,000 − 1,000,000 = 90,000 ms. If
     * startTime is still empty or either string does not match the pattern, parse throws and the
     * caller must handle it.
     */
    private fun calculateOffsetMs(videoStartSeconds: String): Long {
        val iso = org.joda.time.DateTime(videoStartSeconds.toLong() * 1000L).toString()
        val androidFormatted = outputFormat.format(inputFormat.parse(iso)!!)
        val replayStartMs = outputFormat.parse(startTime)!!.time
        val videoStartMs = outputFormat.parse(androidFormatted)!!.time
        return videoStartMs - replayStartMs
    }

    /**
     * Fills startTime from the model's epoch-second start so calculateOffsetMs has a reference
     * point. Any failure is logged and leaves startTime empty.
     */
    private fun computeFormattedStartTime() {

        try {

            // Seconds are multiplied by 1000 because DateTime takes epoch milliseconds.
            var startText = org.joda.time.DateTime((replayVideo!!.startTime!!.toLong() * 1000L )).toString()
            var endText = org.joda.time.DateTime((replayVideo!!.endTime!!.toLong() * 1000L )).toString()

            val startDate = inputFormat.parse(startText)
            val endDate = inputFormat.parse(endText)

            startTime = outputFormat.format(startDate!!)
            outputFormat.format(endDate!!)

        }  catch (e: Exception) {

            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        bindingReplayLiveVideo = DataBindingUtil.inflate<ReplayLiveVideoBinding>(inflater, R.layout.fragment_replay_live_video, container, false)
        // Exposes the fragment to the layout's data-binding expressions.
        bindingReplayLiveVideo.fragment = this
        return bindingReplayLiveVideo.root
    }

    /**
     * Stops the per-second runnable and releases the player. Without the removeCallbacks, the
     * runnable would keep reposting itself after the fragment is gone.
     */
    override fun onDestroy() {
        try {
            // handler is assigned only in startProgressUpdates, right before mRunnable is set, so
            // a non-null handler means mRunnable is initialized.
            if (handler != null) handler!!.removeCallbacks(mRunnable)

            /*stop and release the player*/
            if (player != null) {
                player!!.stop()
                player!!.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }



        super.onDestroy()
    }

    /**
     * Pauses through the PlayerView's player rather than the field; before preparePlayer runs,
     * that player is null and nothing happens.
     */
    override fun onPause() {
        view!!.findViewById<PlayerView>(ViewIds.playerView).player?.playWhenReady = false
        super.onPause()
    }

    override fun onResume() {
        view!!.findViewById<PlayerView>(ViewIds.playerView).player?.playWhenReady = true
        // The first resume comes before any fetch, so the count is only refreshed when the user
        // comes back to this screen.
        if (hasResumedBefore)
            updateCartCount()
        else hasResumedBefore = true
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews starts the fetch; applyRtlLayout only touches views inflated here, so it does
        // not wait for the data.
        initViews()
        applyRtlLayout(view)
    }

    /**
     * While the player controls are showing, the product card gets a 56 dp bottom margin so it
     * sits above them. When they hide, it drops back to 16 dp on every side.
     */
    private fun setupControllerVisibility() {
        try {
        // Convert margins from dp to pixels
        val marginBottom = CommonUtils.dpToPx(56)
        val reducedMargin = CommonUtils.dpToPx(16)

        // Set listener to handle visibility changes
        view!!.findViewById<PlayerView>(ViewIds.playerView)
                .setControllerVisibilityListener { visibility: Int ->
                    onControllerVisibilityChanged(reducedMargin, marginBottom, visibility)
                }}catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

    private fun onControllerVisibilityChanged(reducedMargin: Int, marginBottom:Int, visibility: Int) {
        if (visibility == View.VISIBLE) {
            // Adjust margins to fit within the visible PlayerView
            val productCardView: View = view!!.findViewById(ViewIds.clProductCardView)
            CommonUtils.setViewMargins(productCardView, reducedMargin, reducedMargin, reducedMargin, marginBottom)
        } else {
            // Restore original margins when hidden
            val productCardView: View = view!!.findViewById(ViewIds.clProductCardView)
            CommonUtils.setViewMargins(productCardView, reducedMargin, reducedMargin, reducedMargin, reducedMargin)
        }
    }


    /**
     * For an Arabic default locale, the whole view is set right-to-left. The product card content
     * is mirrored with scaleX −1, and the badge and tag use right-curved backgrounds. Any other
     * language gets LTR and the one-side curved backgrounds.
     */
    private fun applyRtlLayout(view: View) {
        try {
            val locale = Locale.getDefault()

            if (locale.language == "ar") {
                view.layoutDirection = View.LAYOUT_DIRECTION_RTL

                /*Flipping product card views in case of arabic*/
                this.view!!.findViewById<ConstraintLayout>(ViewIds.clProductCardContent).scaleX = -1.0f
                this.view!!.findViewById<LinearLayoutCompat>(ViewIds.llCurvedBadge).setBackgroundResource(R.drawable.blynk_right_side_curved_bg)
                this.view!!.findViewById<LinearLayoutCompat>(ViewIds.llCurvedTag).setBackgroundResource(R.drawable.blynk_right_side_curved_bg)

            } else {
                view.layoutDirection = View.LAYOUT_DIRECTION_LTR

                this.view!!.findViewById<LinearLayoutCompat>(ViewIds.llCurvedBadge).setBackgroundResource(R.drawable.one_side_curved_bg)
                this.view!!.findViewById<LinearLayoutCompat>(ViewIds.llCurvedTag).setBackgroundResource(R.drawable.one_side_curved_bg)

            }
        }catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }


    /**
     * Order matters: cartHelper must exist before any later updateCartCount call, and
     * loadReplayVideo returns at once while its result arrives later through the callback.
     */
    private fun initViews() {
        try {
            cartHelper = CartHelper(requireContext())
            updateReplayLabel()
            loadReplayVideo()
            setupFullScreenWindow()
            setupBuyButton()
        }catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

    fun updateReplayLabel() {
        view!!.findViewById<CustomTextView>(ViewIds.tvReplayLabel).text = TranslationUtils.translate(LocalizationHelper.replayLabelKey(),requireContext().getString(R.string.label_replay))
    }

    /**
     * Online, it fetches the replay for replayId. An exact "success" status initializes the
     * screen. "failure" with exactly "Video disabled" shows the localized not-available dialog,
     * and any other result shows the server message. Both dialogs finish the activity when OK is
     * tapped. Offline, the no-internet dialog's retry calls this method again, once per tap.
     */
    private fun loadReplayVideo() {
        try {
            if (MyApplicationKt.isOnline()) {
                viewModel.fetchReplayLiveVideo(
                    replayId,
                    { model ->
                        if (model.status.equals(successStatus)) {
                            initWithReplayVideo(model)
                            // The player is only prepared when a URL is present; without one, the
                            // progress runnable stops on its first tick.
                            model.hdUrl?.let { preparePlayer(it) }
                        } else if (model.status.equals(failureStatus) && model.message.equals(disabledMessage)) {
                            CommonUtils.showMessageDialog(
                                requireActivity(),
                                TranslationUtils.translate(LocalizationHelper.replayNotAvailableKey(),getString(R.string.str_replay_video_not_available)),
                                requireContext().getString(R.string.ok_button_title)
                            ) { requireActivity().finish() }
                        } else {
                            CommonUtils.showMessageDialog(
                                requireActivity(),
                                model.message!!,
                                requireContext().getString(R.string.ok_button_title)
                            ) { requireActivity().finish() }
                        }
                    },
                    { _ ->
                    })
            } else {
                CommonUtils.showNoInternetDialog(requireActivity()) { loadReplayVideo() }
            }
        }catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Order is required here. computeFormattedStartTime sets startTime, which initProductTimes
     * needs, and that fills adGroupTimeMs, which setupAdMarkers, showCurrentProduct and the scrub
     * listener read. The outer try means a throw from an early step skips everything after it.
     */
    private fun initWithReplayVideo(model: ReplayLiveVideo) {
        try {
            this.replayVideo = model
            campaignId = model.campaignId
            // The model's start time must be a numeric string; a null or non-numeric value throws
            // here and skips the rest of the setup.
            startTimeSeconds = model.startTime!!.toLong()
            updateHeaderLabels()
            computeFormattedStartTime()
            initProductTimes()
            setupAdMarkers()
            // No player exists yet at this point, so index stays −1 and no card is shown; the card
            // first appears through updateAdProgress, a scrub or a selection.
            showCurrentProduct()
            setupScrubListener()

            observeReplayVideo()
            // This runs before preparePlayer; until a player exists, updateAdProgress returns
            // early on its first tick.
            startProgressUpdates()
            setupControllerVisibility()
        }catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Counts cart items tagged with this campaign and shows the number. The bag bounces only when
     * the count is positive and differs from the last bounced count. cartCount changes only on a
     * bounce, so after 2 → 0 → 2 the second 2 matches the stored 2 and does not bounce.
     */
    private fun updateCartCount() {
        try {

            var customAttr = JSONObject()
            // campaignId may still be empty here if the fetch has not succeeded yet.
            customAttr.put("campaign_id", campaignId)
            var customAttrString = CartUtils.toCustomAttrString(customAttr)
            val cartCountText = view?.findViewById<CustomTextView>(ViewIds.tvCartCount)
            if (cartCountText != null) {
                val count = CartUtils.getLiveVideoCartCount(cartHelper, customAttrString)
                cartCountText.text = count.toString()

                if (count > 0 && count != cartCount!!) {
                    val iv_cart_bag = view?.findViewById<View>(ViewIds.imgCartBag)
                    if (iv_cart_bag != null) {
                        cartCount = count
                        BeautyPanelAnimator.animateBounce(iv_cart_bag)
                    }
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Sizes both arrays to the product count and fills entry i from product i's start time. If one
     * product's offset fails, it is logged and that entry stays 0, which places its marker at the
     * very start.
     */
    private fun initProductTimes() {
        adGroupTimeMs = LongArray(replayVideo!!.products!!.size)
        adGroupTimeInSeconds = LongArray(replayVideo!!.products!!.size)

        val size = replayVideo!!.products!!.size

        for (i in 0 until size) {
            try {
                // Each entry is computed twice, once in milliseconds and once truncated to whole
                // seconds, so 90,500 ms is stored as 90 s.
                adGroupTimeMs[i] = calculateOffsetMs(replayVideo!!.products!![i]?.productStartTime!!)
                adGroupTimeInSeconds[i] =  TimeUnit.MILLISECONDS.toSeconds(calculateOffsetMs(replayVideo!!.products!![i]?.productStartTime!!))


            }catch (e: Exception) {
                e.printStackTrace()

                MyApplicationKt.logException(e, true)
            }
        }


    }

    /**
     * Keeps the screen on while the activity is shown, lays content out under the status bar and
     * paints that bar black.
     */
    private fun setupFullScreenWindow() {
        try {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            @Suppress("DEPRECATION")
            requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

            @Suppress("DEPRECATION")
            requireActivity().window.statusBarColor = Color.BLACK
        }catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Builds the player, attaches it to the layout's PlayerView and starts playback as soon as it
     * is buffered. The listener depends on replayVideo, so this must run after initWithReplayVideo
     * has set it.
     */
    private fun preparePlayer(videoUrl: String) {
        try {
            val playerView = PlayerView(requireContext())
            player = ExoPlayer.Builder(requireContext()).build()
            view!!.findViewById<PlayerView>(ViewIds.playerView).player = player

            // Build the media item.
            val mediaItem = MediaItem.fromUri(videoUrl)

            // Set the media item to be played.
            view!!.findViewById<PlayerView>(ViewIds.playerView).player?.setMediaItem(mediaItem)
            view!!.findViewById<PlayerView>(ViewIds.playerView).player?.prepare()
            view!!.findViewById<PlayerView>(ViewIds.playerView).player?.playWhenReady = true

            /*shows the cart panel once the player is ready and hides the product card when playback ends*/
            player!!.addListener(object : Player.Listener {
                // On the first READY with at least one product, it shows the cart MotionLayout,
                // refreshes the count and plays its transition from start to end. When playback
                // ends, it hides the product card.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_READY ->
                            try {
                                // canShowProducts is cleared only inside the non-empty branch, so
                                // with no products it never flips and nothing is shown.
                                if (canShowProducts)
                                    if (replayVideo!!.products!!.isNotEmpty())  {
                                        canShowProducts = false

                                        view!!.findViewById<MotionLayout>(ViewIds.main_cart).visibility = View.VISIBLE

                                        updateCartCount()
                                        // Jumping to the start state first makes the animation
                                        // replay from the beginning instead of staying at its end.
                                        view!!.findViewById<MotionLayout>(ViewIds.main_cart).transitionToStart()
                                        view!!.findViewById<MotionLayout>(ViewIds.main_cart).transitionToEnd()

                                    }
                            } catch (e: Exception) {
                                e.printStackTrace()

                            }

                        Player.STATE_ENDED -> {
                            view!!.findViewById<ConstraintLayout>(ViewIds.clProductCardView).visibility = View.GONE
                        }
                    }
                }
            })
        }catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

    private fun setupBuyButton() {
        try {
            view!!.findViewById<CustomMaterialButton>(ViewIds.btnBuy)
                .setBackgroundColor(Color.parseColor(AppConstants.ACCENT_COLOR))
            view!!.findViewById<CustomMaterialButton>(ViewIds.btnBuy).text= TranslationUtils.translate(LocalizationHelper.buyKey(), requireContext().getString(R.string.buy))
            // The image button next to Buy hides the product card; Buy's own click is set per
            // product in showCurrentProduct.
            view!!.findViewById<AppCompatImageButton>(ViewIds.btnImgBuy)
                .setOnClickListener { onCloseCardClick() }
        }catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

    private fun onCloseCardClick() {
        this.view!!.findViewById<ConstraintLayout>(ViewIds.clProductCardView).visibility = View.GONE
    }

    /**
     * Puts one marker per product on the time bar at its offset. Every marker is flagged as
     * played, so all of them use the played-marker color, which is also white. The default resize
     * mode is ZOOM; the config key switches it to FILL for "stretch_fill", ZOOM for "aspect_fill"
     * or FIT for "aspect_fit", and any other value keeps ZOOM.
     */
    private fun setupAdMarkers() {
        try {
            val size = replayVideo!!.products!!.size
            val playedAdGroups = BooleanArray(size)
            for (ai in 0 until size) {
                playedAdGroups[ai] = true
            }

            // Needs initProductTimes to have run; an uninitialized adGroupTimeMs throws here, and
            // the catch skips every line below it.
            view!!.findViewById<PlayerView>(ViewIds.playerView).setExtraAdGroupMarkers(adGroupTimeMs, playedAdGroups)
            // red for the played part, white for the product markers
            view!!.findViewById<DefaultTimeBar>(ViewIds.exo_progress).setPlayedColor(Color.RED)
            view!!.findViewById<DefaultTimeBar>(ViewIds.exo_progress).setAdGroupTimesMs(adGroupTimeMs, playedAdGroups, replayVideo!!.products!!.size)
            view!!.findViewById<DefaultTimeBar>(ViewIds.exo_progress)
                .setPlayedAdMarkerColor(Color.WHITE)
            view!!.findViewById<DefaultTimeBar>(ViewIds.exo_progress).setAdMarkerColor(Color.WHITE)
            view!!.findViewById<PlayerView>(ViewIds.playerView).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM

            if (AppConfig.blynk != null && AppConfig.blynk.has("rewynd_video_scale")) {
                val scaleType = AppConfig.blynk.get("rewynd_video_scale") as? String
                if (scaleType == "stretch_fill"){
                    view!!.findViewById<PlayerView>(ViewIds.playerView).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                }else  if (scaleType == "aspect_fill"){
                    view!!.findViewById<PlayerView>(ViewIds.playerView).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                }else  if (scaleType == "aspect_fit"){
                    view!!.findViewById<PlayerView>(ViewIds.playerView).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                }
            }

        }catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

    /* Progress Updates */
    private fun startProgressUpdates() {
        // Schedules the first product check one second out on the main looper.
        try {
            handler = Handler(Looper.getMainLooper())
            // When called on the main thread, runOnUiThread runs the block immediately, so
            // mRunnable is assigned before postDelayed reads it.
            requireActivity().runOnUiThread { createProgressRunnable() }
            handler!!.postDelayed(mRunnable, 1000)
        }catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

    private fun createProgressRunnable() {
        mRunnable = Runnable { this.updateAdProgress() }
    }

    /**
     * Converts the playback position to whole seconds and refreshes the card when that second is
     * any product's start second. At 12,450 ms the position becomes 12 s, and a product stored at
     * 12 s triggers showCurrentProduct. Because the check runs about once a second, each start
     * second is usually matched at most once.
     */
    private fun updateAdProgress() {
        val time = TimeUnit.MILLISECONDS.toSeconds((player ?: return).currentPosition)

        if (adGroupTimeInSeconds.contains(time)) {
            showCurrentProduct()
        }

        // Reposts itself every second until onDestroy removes the callback; with no player it has
        // returned above and stops.
        handler!!.postDelayed(mRunnable, 1000)
    }


    /**
     * While scrubbing, it hides the card, moves the preview bubble to the position the view model
     * computes, and shows the image of the latest product whose offset the scrub has passed.
     */
    private fun setupScrubListener() {
        try {
            // Declared outside the listener, so it keeps the last chosen URL between moves; before
            // any product qualifies, it is empty.
            var selectedImageUrl = ""

            /*Setting the thumbnail view*/
            view!!.findViewById<DefaultTimeBar>(ViewIds.exo_progress)
                .addListener(object : TimeBar.OnScrubListener {
                    override fun onScrubStart(timeBar: TimeBar, position: Long) {}
                    override fun onScrubMove(timeBar: TimeBar, position: Long) {
                        view!!.findViewById<ConstraintLayout>(ViewIds.clProductCardView).visibility = View.GONE

                        val container: View =
                                view!!.findViewById(ViewIds.previewLayout)
                        val seekBar: DefaultTimeBar = view!!.findViewById(ViewIds.exo_progress)
                        val progress = position.toInt()
                        val duration = view!!.findViewById<PlayerView>(ViewIds.playerView).player!!.duration.toInt()

                        val finalX = viewModel.computeSeekBubbleX(
                                container,
                                seekBar,
                                progress,
                                duration
                        )

                        view!!.findViewById<ConstraintLayout>(ViewIds.previewLayout).x =
                                finalX.toFloat()

                        // Later products overwrite earlier ones, so the URL ends up as the highest
                        // index whose offset is at or before the position. With offsets [10,000,
                        // 40,000], a position of 25,000 picks product 0, and a position of 5,000
                        // hits the second branch and hides the preview. With no products, the loop
                        // does nothing and the preview's visibility stays as it was.
                        val size = replayVideo!!.products!!.size
                        for (i in 0 until size) {
                            try {
                                if (position >= adGroupTimeMs[i]) {
                                    view!!.findViewById<ConstraintLayout>(ViewIds.previewLayout).visibility = View.VISIBLE
                                    selectedImageUrl = replayVideo!!.products?.get(i)!!.image?.src.toString()

                                } else if (position < adGroupTimeMs[0]) {
                                    view!!.findViewById<ConstraintLayout>(ViewIds.previewLayout).visibility = View.GONE

                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        // Loads at the image's original size and caches the transformed resource
                        // on disk.
                        val thumbnailRequest =
                            Glide.with(view!!.findViewById<ImageView>(ViewIds.imgThumbnail))
                                .load(selectedImageUrl)
                                    .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

                        thumbnailRequest.into(view!!.findViewById<ImageView>(ViewIds.imgThumbnail))

                    }

                    // Hides the preview and the card, then rebuilds the card. showCurrentProduct
                    // reads the player's current position, not the scrub position, so each call in
                    // the loop gives the same result.
                    override fun onScrubStop(timeBar: TimeBar, position: Long, cancelled: Boolean) {
                        view!!.findViewById<ConstraintLayout>(ViewIds.previewLayout).visibility = View.INVISIBLE
                        view!!.findViewById<ConstraintLayout>(ViewIds.clProductCardView).visibility = View.GONE

                        val size = replayVideo!!.products!!.size
                        for (i in 0 until size) {
                            if (position >= adGroupTimeMs[i]) {
                                showCurrentProduct()
                            }
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

    /*Seeks to the product picked in the bottom sheet*/
    private fun observeReplayVideo() {
        // Seeks when a product is picked in a sheet that shares this view model. The value is the
        // product's epoch-second start, converted to a replay offset. The observer is tied to the
        // activity's lifecycle, not the fragment's.
        try {
            viewModel.getSelectedVideoId().observe(requireActivity()) {
                if (it != null) {
                    player?.seekTo(calculateOffsetMs(it.toString()))


                    /*For Dismissing Bottom Sheet (none when the list sheet was not opened here)*/
                    if (::bottomSheetProductFragment.isInitialized) bottomSheetProductFragment.dismiss()

                    // Showing the controls also moves the product card up through the controller
                    // visibility listener.
                    view!!.findViewById<PlayerView>(ViewIds.playerView).showController()
                    showCurrentProduct()
                } else {
                    // A null selection still closes the sheet, if one was opened here.
                    if (::bottomSheetProductFragment.isInitialized) bottomSheetProductFragment.dismiss()
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Opens the cart for this campaign without marking it live; closing it refreshes the cart
     * count.
     */
    fun showCartBottomSheet() {
        try {
            val cartBottomSheetFragment =  CartBottomSheetFragment(campaignId.orEmpty(),false) {
                try {
                    updateCartCount()
                }catch (e: Exception) {
                    e.printStackTrace()

                    MyApplicationKt.logException(e, true)
                }
            }
            cartBottomSheetFragment.show(
                requireActivity().supportFragmentManager,
                cartBottomSheetFragment.tag
            )
        }catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Opens the full product list with the last product preselected. The instance is kept in
     * bottomSheetProductFragment so a selection made in it can close it through
     * observeReplayVideo.
     */
    fun showProductBottomSheet() {
        try {
            bottomSheetProductFragment = ReplayProductBottomSheetFragment(
                productsList = replayVideo!!.products!!,
                selectedProductIndex = replayVideo!!.products!!.size-1,
                isLive = false,
                campaignId = campaignId.orEmpty(),
                purchasable = false,
                replayLiveVideoViewModel = viewModel
            ) {
                updateCartCount()
            }
            bottomSheetProductFragment.show(
                requireActivity().supportFragmentManager,
                bottomSheetProductFragment.tag
            )
        }catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

    /* Exit Dialog */
    fun showExitDialog() {
        // "Yes" finishes the hosting activity; "No" only closes the dialog.
        try {
            CommonUtils.showConfirmDialog(
                requireActivity(),
                TranslationUtils.translate("livevideo_page_alert_msg_exit",resources.getString(R.string.str_ask_exit)),
                TranslationUtils.translate("generic_alert_button_yes",resources.getString(R.string.alert_positive_yes)),
                TranslationUtils.translate("generic_alert_button_no",resources.getString(R.string.alert_negtive_no)), {
                    requireActivity().finish()
                }) { }
        }catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }


    /**
     * Picks the product for the current playback position and fills the card with its image, title
     * and price range. The loop keeps the last index whose offset is at or before the position, so
     * offsets [0, 30,000, 60,000] at 45,000 give index 1. With no player, or a position before the
     * first offset, index stays −1 and the card is left unchanged.
     */
    private fun showCurrentProduct() {
        try {
        var index = -1
        val size = replayVideo!!.products!!.size

        for (i in 0 until size) {
            if (player != null && player!!.currentPosition >= adGroupTimeMs[i]) {
                index = i
            }
        }
        if (index >= 0) {
            if (view?.findViewById<ConstraintLayout>(ViewIds.clProductCardView) != null)
                view!!.findViewById<ConstraintLayout>(ViewIds.clProductCardView).visibility =  View.VISIBLE

            // A product without an image source still loads, with an empty URL, so the previous
            // product's image is replaced.
            if (replayVideo!!.products!![index]!!.image != null && replayVideo!!.products!![index]!!.image?.src != null) {
                CommonUtils.loadRoundedImage(view!!.findViewById<AppCompatImageView>(ViewIds.imgPlayerProduct), replayVideo!!.products!![index]!!.image!!.src!!, requireContext())
            } else {
                CommonUtils.loadRoundedImage(view!!.findViewById<AppCompatImageView>(ViewIds.imgPlayerProduct), "", requireContext())
            }

            this.view!!.findViewById<CustomTextView>(ViewIds.tvProductTitle).text = replayVideo!!.products!![index]!!.title!!
            view!!.findViewById<CustomTextView>(ViewIds.tvProductPrice).text = LiveVideoUtils.updatePriceRange(replayVideo!!.products!![index]!!)
            // index is captured by value, so Buy opens the sheet for the product shown at this
            // moment.
            view!!.findViewById<CustomMaterialButton>(ViewIds.btnBuy)
                .setOnClickListener { onProductCardClick(index) }
        }}catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Opens the product sheet at the chosen index. The instance is not stored in
     * bottomSheetProductFragment, so observeReplayVideo's dismiss does not reach it. Closing it
     * refreshes the cart count.
     */
    private fun onProductCardClick(index: Int) {
        try {
        val fragment = ReplayProductBottomSheetFragment(
            productsList = replayVideo!!.products!!,
            selectedProductIndex = index,
            isLive = true,
            campaignId = campaignId.orEmpty(),
            purchasable = false,
            replayLiveVideoViewModel = viewModel
        ) {
            updateCartCount()
        };
        fragment.show(
            requireActivity().supportFragmentManager,
            fragment.tag)
        }catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Shows the product count from the fetched model and the title held on the companion.
     */
    private fun updateHeaderLabels() {
        try {
            view!!.findViewById<CustomTextView>(ViewIds.tvProductsCount).text = replayVideo!!.products!!.size.toString()
            view!!.findViewById<CustomTextView>(ViewIds.tvReplayVideoTitle).text = ReplayLiveVideoFragment.titleText
        }catch (e: Exception) {
            e.printStackTrace()

            MyApplicationKt.logException(e, true)
        }
    }

}
