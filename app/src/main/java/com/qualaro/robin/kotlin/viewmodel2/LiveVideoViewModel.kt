/*
 * Backs the audience side of a live video screen: it loads the stream data through the repository,
 * keeps chat, viewer counts, blocked users, an API call version and product stock and prices in
 * sync through Firebase Realtime Database listeners, and builds the Agora event handler and render
 * views. The listeners return nothing to their callers; each observe or listen method keeps its
 * listener, and most also keep their query, in fields and pushes updates through the caller's
 * lambdas, so removeAllListeners has to run to detach them. Chat paging shares one piece of state:
 * listenToChatMessages records the oldest loaded key in lastChatKey, and loadOlderChatMessages
 * reads it and moves it back. Product data flows from fetchAudienceLiveVideo, which normalizes
 * stock, through observeProducts and syncProductVariants, which apply live updates, into
 * buildProductItem, which turns one product or variant into a cart Product and reports prices and
 * button states.
 */
package com.qualaro.robin.kotlin.viewmodel2

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModel
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment.AudienceLiveVideoFragment
import com.qualaro.robin.kotlin.layout.DebugLog
import com.qualaro.robin.kotlin.data.model.response.livevideo.LiveVideoResponse
import com.qualaro.robin.kotlin.data.model.response.livevideo.Product as ProductsItem
import com.qualaro.robin.kotlin.repository.LiveVideoRepository
import com.qualaro.robin.kotlin.strings.LiveVideoStrings
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.StringUtils
import com.qualaro.utils.TranslationUtils
import com.qualaro.integrations.agora.stats.AgoraStatsManager
import com.qualaro.integrations.agora.stats.LocalStatsData
import com.qualaro.integrations.agora.stats.RemoteStatsData
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.ChatMessage
import app.product.model.FirebaseProduct
import app.product.model.FirebaseVariant
import app.product.model.Product
import app.product.model.UserSession
import app.product.model.ViewerInfo
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import java.math.RoundingMode
import java.text.DecimalFormat
import org.json.JSONObject

/**
 * Holds no view references: context, inflater and views are passed into each call, while the
 * Firebase listeners and the chat paging state live in fields for the lifetime of the ViewModel.
 */
class LiveVideoViewModel(private val repository: LiveVideoRepository) : ViewModel() {

    /**
     * Per-uid stats store that the handler from createAgoraEventHandler writes into; every write
     * there is skipped while isEnabled is false, and uid 0 holds the local record.
     */
    val remoteStats = AgoraStatsManager()

    private val firebaseDatabase: FirebaseDatabase = MyApplicationKt.firebaseDatabase
    /**
     * Replaced by a new Product at the start of each buildProductItem call and returned from it,
     * so an object returned earlier is not changed by a later call.
     */
    private var currentProduct: Product = Product()

    /**
     * Key of the oldest chat message loaded so far; listenToChatMessages resets it on each live
     * update, and loadOlderChatMessages uses it as the inclusive end of the next older page and
     * then moves it back.
     */
    var lastChatKey = ""
    /**
     * Each query is stored beside its listener because removeAllListeners and
     * loadOlderChatMessages detach each listener from the query it was added to.
     */
    private var chatQuery: Query? = null
    private var chatListener: ValueEventListener? = null
    private var chatCountQuery: Query? = null
    private var chatCountListener: ValueEventListener? = null
    private var chatScrollListener: ValueEventListener? = null
    private var chatScrollQuery: Query? = null

    private var viewerCountQuery: Query? = null
    private var viewerCountListener: ValueEventListener? = null
    /**
     * Has no matching query field; removeAllListeners rebuilds the same path to detach it.
     */
    private var blockedUserListener: ChildEventListener? = null

    private var apiCallVersionQuery: Query? = null
    private var apiCallVersionListener: ValueEventListener? = null
    /**
     * Highest apiCallVersion delivered so far. It starts at 0, so only a positive version can fire
     * the callback, and it is only ever raised, never reset.
     */
    private var currentApiVersion = 0

    private var productsQuery: Query? = null
    private var productsListener: ValueEventListener? = null

    /**
     * Adds the product to the shared session cart through CartUtils. The toast appears only when
     * addToCart reports success, and the callback, which receives proceed unchanged, runs only if
     * the product is then found in the cart. Exceptions, including ones thrown by the callback,
     * are logged and swallowed.
     */
    fun addProductToCart(
        context: Context,
        selectedProduct: Product,
        proceed: Boolean,
        layoutInflater: LayoutInflater,
        onProductAddedToCart: (proceed: Boolean) -> Unit
    ) {
        try {
            if (CartUtils.addToCart(
                    selectedProduct,
                    MyApplicationKt.session.cartItems,
                    context
                )
            ) {
                showAddedToCartToast(context, layoutInflater)
                if (CartUtils.isProductInCart(selectedProduct)) {
                    onProductAddedToCart.invoke(proceed)
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    fun attachFragment(fragment: AudienceLiveVideoFragment) {

    }

    /**
     * Builds a toast around a custom inflated layout. The message comes from TranslationUtils,
     * with the bundled string resource as the fallback, and a Lottie animation is loaded by its
     * asset file name.
     */
    private fun showAddedToCartToast(
        context: Context,
        inflater: LayoutInflater
    ) {
        try {
            // Inflated with a null root because the layout becomes the toast's view and has no
            // parent.
            val layout = inflater.inflate(R.layout.custom_toast_lottie, null)
            // The safe call leaves the message unset if the text view is missing. A missing
            // animation view instead ends in an exception, which is logged, and no toast is shown.
            val toastText = layout.findViewById<TextView>(ViewIds.toastMessageText)
            toastText?.text = TranslationUtils.translate(
                LiveVideoStrings.addedToCartToast,
                context.getString(R.string.str_livevideo_added_to_cart)
            )
            val lottieAnimationView: LottieAnimationView =
                layout.findViewById(ViewIds.toastAnimationView)
            lottieAnimationView.setAnimation("done_white.json")
            val toast = Toast(context)
            toast.duration = Toast.LENGTH_SHORT
            // Centered on screen with zero x and y offsets.
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.view = layout
            toast.show()
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }


    /**
     * Gives the view a rounded rectangle in the app accent color; cornerRadius is in pixels, not
     * dp. If the accent string cannot be parsed, the exception is logged and the view keeps its
     * old background.
     */
    fun setRoundedAccentBackground(view: View) {
        try {
            val background = GradientDrawable()
            background.cornerRadius = 10f
            background.setColor(Color.parseColor(AppConstants.ACCENT_COLOR))
            view.background = background
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Makes the view visible and pulses its alpha from 0 to 1 over 1800 ms and back again,
     * repeating without end, so one full fade-in and fade-out takes 3600 ms.
     */
    fun blinkView(viewCommentBlink: View) {
        viewCommentBlink.visibility = View.VISIBLE
        val animator = ObjectAnimator.ofFloat(viewCommentBlink, "alpha", 0f, 1f)
        animator.duration = 1800
        animator.repeatMode = ObjectAnimator.REVERSE
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.start()
    }

    /**
     * Checks connectivity first. When offline, errorBlock gets a Throwable with a fixed message
     * and the repository is not called. When online, the first lambda passed to subscribe receives
     * the failure and forwards it to errorBlock, and the second receives the response, normalizes
     * its stock counts and then hands it to onAudienceLiveVideoSuccess.
     */
    fun fetchAudienceLiveVideo(
        onAudienceLiveVideoSuccess: (liveVideoResponse: LiveVideoResponse) -> Unit,
        errorBlock: (t: Throwable) -> Unit,
    ) {
        if (MyApplicationKt.isOnline()) {
            try {
                repository.getAudienceLiveVideoData().subscribe({
                    DebugLog.log("LiveVideoViewModel", it.message.toString())
                    errorBlock.invoke(it)
                }, {
                    // Normalizes stock per variant. A variant with no inventoryManagement always
                    // gets MAX_CART_QUANTITY. One whose management contains the checked marker and
                    // whose policy contains "continue" gets it only when its quantity is 0 or
                    // less. Every other variant keeps its count. Example: quantity -3 with policy
                    // "continue" becomes MAX_CART_QUANTITY, while quantity 5 stays 5.
                    it.data?.products?.forEach {
                        it!!.variants!!.forEach {
                            if (it!!.inventoryManagement != null) {
                                if (it.inventoryManagement!!.contains("shopify") && it.inventoryPolicy!!.contains(
                                        "continue"
                                    )
                                ) {
                                    if (it.inventoryQuantity!! <= 0) {
                                        it.inventoryQuantity = AppConstants.MAX_CART_QUANTITY
                                    }
                                }
                            } else {
                                it.inventoryQuantity = AppConstants.MAX_CART_QUANTITY
                            }
                        }
                    }
                    onAudienceLiveVideoSuccess.invoke(it)
                })
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
            }
        } else {
            errorBlock.invoke(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * Keeps a live listener on the newest 15 comments of the channel. Every change delivers the
     * whole window again, so onFetchChat gets a complete replacement list, not only what changed.
     */
    fun listenToChatMessages(channelId: String, onFetchChat: (chats: ArrayList<ChatMessage>) -> Unit) {
        val reference = firebaseDatabase.reference
        // With no explicit ordering, limitToLast takes the last 15 children by key. Keys from
        // push() sort by creation time, so these are the 15 newest messages, listed oldest first.
        chatQuery = reference.child("live_video_chats")
            .child(AppConstants.APP_ID)
            .child(channelId)
            .child("comments").limitToLast(15)
        chatListener = chatQuery!!.addValueEventListener(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {}
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    try {
                        val chats = ArrayList<ChatMessage>()
                        // Reset on every update so the paging boundary follows the window. With
                        // comments k20 to k34 loaded, lastChatKey becomes k20, the first child
                        // iterated.
                        lastChatKey = ""
                        for (chatdataSnapshot in dataSnapshot.children) {
                            val chat = chatdataSnapshot.getValue(ChatMessage::class.java)
                            // A child that does not map to a ChatMessage throws here; the
                            // exception is logged and onFetchChat is not called for that update.
                            chats.add(chat!!)
                            if (lastChatKey.isEmpty()) {
                                lastChatKey = chatdataSnapshot.key!!
                            }
                        }
                        onFetchChat.invoke(chats)
                    } catch (e: Exception) {
                        MyApplicationKt.logException(e, true)
                    }
                }
            })
    }

    /**
     * Listens to the whole comments node rather than the 15-message window and reports its child
     * count on every change, so each change delivers the full node just to count it.
     */
    fun observeChatCount(channelId: String, onChatCount: (chatsCount: Int) -> Unit) {
        val reference = firebaseDatabase.reference
        chatCountQuery = reference.child("live_video_chats")
            .child(AppConstants.APP_ID)
            .child(channelId)
            .child("comments")

        chatCountListener = chatCountQuery!!.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {}
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                try {
                    onChatCount.invoke(dataSnapshot.children.count())
                } catch (e: Exception) {
                    MyApplicationKt.logException(e, true)
                }
            }
        })
    }

    /**
     * Fetches, once, the page of messages just older than lastChatKey, so listenToChatMessages
     * must have set the key first. The query ends at lastChatKey inclusive and takes up to 15
     * keys, so it returns the boundary message plus up to 14 older ones. Example: lastChatKey k20
     * yields k6 to k20; k20 is dropped, k6 to k19 are delivered, and lastChatKey moves to k6 for
     * the next call.
     */
    fun loadOlderChatMessages(
        channelId: String,
        onScrollFetchChat: (oldChats: ArrayList<ChatMessage>) -> Unit,
    ) {
        try {

            val reference = firebaseDatabase.reference
            // One page at a time: a page not delivered yet gives way to this request for it.
            chatScrollListener?.let { chatScrollQuery?.removeEventListener(it) }
            chatScrollQuery = reference
                .child("live_video_chats")
                .child(AppConstants.APP_ID)
                .child(channelId)
                .child("comments")
                .orderByKey().endAt(lastChatKey).limitToLast(15)
            chatScrollListener = chatScrollQuery!!
                .addValueEventListener(object :
                    ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {}
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // Each page is read once, so a later change does not deliver it again.
                        chatScrollQuery?.removeEventListener(this)
                        // Reset before reading; if the page has no children, the key is left empty
                        // and onScrollFetchChat is not invoked.
                        lastChatKey = ""
                        val chats = ArrayList<ChatMessage>()
                        for (chatdataSnapshot in dataSnapshot.children) {
                            val chat = chatdataSnapshot.getValue(ChatMessage::class.java)
                            chats.add(chat!!)
                            // The first child iterated is the oldest, so it becomes the boundary
                            // for the next call.
                            if (lastChatKey.isEmpty()) lastChatKey = chatdataSnapshot.key!!
                        }
                        // The last message is the boundary key, which is already shown
                        if (chats.size > 0) {
                            chats.removeAt(chats.size - 1)
                            // A page holding only the boundary message still invokes the callback,
                            // with an empty list.
                            onScrollFetchChat.invoke(chats)
                            // Cleared after the callback returns, so a caller that keeps this list
                            // instead of copying it ends up holding an empty list.
                            chats.clear()
                        }
                    }
                })
        } catch (e: Exception) {

            MyApplicationKt.logException(e, true)
        }
    }


    /**
     * Watches the channel's apiCallVersion and fires onRunTimeProductCount only for a value above
     * the highest seen so far. Example: 3 fires, a repeated 3 or a later 2 is ignored, and 4 fires
     * again. Because currentApiVersion persists, a second call for another channel fires only for
     * values above those already seen.
     */
    fun observeApiCallVersion(channelId: String, onRunTimeProductCount: (apiCallVersion: Int) -> Unit) {
        val reference = firebaseDatabase.reference
        apiCallVersionQuery = reference.child("live_video_info")
            .child(AppConstants.APP_ID)
            .child(channelId).child("apiCallVersion")

        apiCallVersionListener = apiCallVersionQuery!!.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {}
            override fun onDataChange(snapshot: DataSnapshot) {
                try {

                    if (snapshot.value != null) {
                        val apiVersion = snapshot.getValue(Int::class.java)
                        if (apiVersion!! > currentApiVersion) {
                            currentApiVersion = apiVersion
                            onRunTimeProductCount.invoke(apiVersion)
                        }
                    }
                } catch (e: Exception) {
                    MyApplicationKt.logException(e, true)
                }
            }
        })
    }

    /**
     * Chooses between the real-time and the stored viewer count node using
     * AppConfig.liveVideoRealTimeViewerCountEnabled at the moment of the call. The raw value is
     * passed in its toString form, so a numeric 12 arrives as "12", and a missing node sends
     * nothing.
     */
    fun observeViewerCount(channelId: String, onViewCounts: (viewCounts: String) -> Unit) {
        try {
            val reference = firebaseDatabase.reference
            viewerCountQuery = if (AppConfig.liveVideoRealTimeViewerCountEnabled) {
                reference.child("live_video_chats")
                    .child(AppConstants.APP_ID)
                    .child(channelId)
                    .child("real_time_viewer_count")
            } else {
                reference.child("live_video_chats")
                    .child(AppConstants.APP_ID)
                    .child(channelId)
                    .child("viewer_count")
            }
            viewerCountListener = viewerCountQuery!!.addValueEventListener(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {}
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.value != null) {
                        onViewCounts.invoke(dataSnapshot.value.toString())
                    }
                }
            })
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Child listener on the app's blocked email list. onChildAdded fires once for each existing
     * child when the listener is attached and then for each new one, so a user who is already
     * blocked is reported at once. A match reports true when a child is added and false when one
     * is removed. The comparison is exact and case-sensitive, so a stored value that differs only
     * in letter case gives no callback.
     */
    fun observeBlockedUsers(onBlockUserMail: (blocked: Boolean) -> Unit) {
        try {
            val reference = firebaseDatabase.reference
            blockedUserListener = reference.child("blocked_users").child("live_video").child(AppConstants.APP_ID)
                .child("email_id")
                .addChildEventListener(object : ChildEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {}
                    override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
                    override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
                    override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                        try {
                            // Iterates one level down, so an email is only found when it sits
                            // under a grouping child of email_id, not directly as that child's
                            // value.
                            for (childSnapshot in snapshot.children) {
                                val email = childSnapshot.value!!
                                if (email == UserSession.getCurrentUser().email) {
                                    onBlockUserMail.invoke(true)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onChildRemoved(snapshot: DataSnapshot) {
                        try {
                            for (childSnapshot in snapshot.children) {
                                val email = childSnapshot.value!!
                                if (email == UserSession.getCurrentUser().email) {
                                    onBlockUserMail.invoke(false)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adapts Agora's callback class to plain lambdas, passing on only some of each event's
     * arguments; for example, onRemoteVideoStateChanged drops uid and elapsed. The stats overrides
     * write into remoteStats instead of forwarding anything.
     */
    fun createAgoraEventHandler(
        onSetupRemoteVideo: (uid: Int) -> Unit,
        onRemoteUserLeft: (uid: Int, reason: Int) -> Unit,
        onLeaveChannel: (stats: IRtcEngineEventHandler.RtcStats) -> Unit,
        onRemoteUserVideoMuted: (uid: Int, muted: Boolean) -> Unit,
        onRejoinSuccess: (uid: Int, elapsed: Int) -> Unit,
        onNetworkQualityStatus: (txQuality: Int, rxQuality: Int) -> Unit,
        onRemoteVideoChangedStatus: (state: Int, reason: Int) -> Unit
    ): IRtcEngineEventHandler {
        return object : IRtcEngineEventHandler() {
            override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
                // Fires on the first decoded remote frame rather than on join, so the remote view
                // is set up only once video actually arrives.
                onSetupRemoteVideo(uid)
            }

            override fun onUserOffline(uid: Int, reason: Int) {
                onRemoteUserLeft(uid, reason)
            }

            override fun onLeaveChannel(stats: RtcStats) {
                onLeaveChannel.invoke(stats)
            }

            override fun onUserMuteVideo(uid: Int, muted: Boolean) {
                onRemoteUserVideoMuted(uid, muted)
            }

            override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
                super.onRejoinChannelSuccess(channel, uid, elapsed)
                onRejoinSuccess(uid, elapsed)
            }

            override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
                // Quality is forwarded before the enabled check, so the lambda gets every report
                // even while stats are off. The stats record is updated only if getStatsData
                // returns one for this uid.
                onNetworkQualityStatus(txQuality, rxQuality)
                if (!remoteStats.isEnabled) {
                    return
                }
                val networkQuality = remoteStats.getStatsData(uid) ?: return
                networkQuality.txQuality = remoteStats.toQualityLevel(txQuality)
                networkQuality.rxQuality = remoteStats.toQualityLevel(rxQuality)
            }

            override fun onRemoteVideoStats(stats: RemoteVideoStats) {
                if (!remoteStats.isEnabled) {
                    return
                }
                // These handlers expect remoteStats to hold a RemoteStatsData for every remote uid
                // while stats are enabled, since the result is cast without a null check.
                val remote = remoteStats.getStatsData(stats.uid) as RemoteStatsData
                remote.width = stats.width
                remote.height = stats.height
                remote.frameRate = stats.rendererOutputFrameRate
                remote.delay = stats.delay
            }

            override fun onRemoteAudioStats(stats: RemoteAudioStats) {
                if (!remoteStats.isEnabled) {
                    return
                }
                val remote = remoteStats.getStatsData(stats.uid) as RemoteStatsData
                remote.networkTransportDelay = stats.networkTransportDelay
                remote.jitterBufferDelay = stats.jitterBufferDelay
                remote.audioLossRate = stats.audioLossRate
                remote.quality = remoteStats.toQualityLevel(stats.quality)
            }

            override fun onRtcStats(stats: RtcStats) {
                if (!remoteStats.isEnabled) {
                    return
                }
                // uid 0 is the local user, the same uid used for the local canvas in
                // createVideoView, and this slot must hold a LocalStatsData.
                val local = remoteStats.getStatsData(0) as LocalStatsData
                local.lastmileDelay = stats.lastmileDelay
                local.txVideoKBitRate = stats.txVideoKBitRate
                local.rxVideoKBitRate = stats.rxVideoKBitRate
                local.txAudioKBitRate = stats.txAudioKBitRate
                local.rxAudioKBitRate = stats.rxAudioKBitRate
                local.cpuAppUsage = stats.cpuAppUsage
                local.cpuUsage = stats.cpuTotalUsage
                local.txPacketLossRate = stats.txPacketLossRate
                local.rxPacketLossRate = stats.rxPacketLossRate
            }

            override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
                super.onRemoteVideoStateChanged(uid, state, reason, elapsed)
                onRemoteVideoChangedStatus(state, reason)
            }

        }
    }

    /**
     * Turns one live-video product, or its variant titled optionTitle, into a fresh cart Product
     * and reports display data through callbacks: the image URL, the price trio of price, compare
     * price and discount, and the button flags. Results go out through both the callbacks and the
     * return value, and on any exception the partly filled product is still returned.
     */
    fun buildProductItem(
        optionTitle: String,
        productItem: ProductsItem,
        campaignId: String,
        onUpdateProductImage: (url: String) -> Unit,
        onDisplayPrice: (price: String, comparePrice: String, discount: String) -> Unit,
        onShowButton: (viewButton: Boolean, viewOutOfStock: Boolean, viewAddToCart: Boolean, viewMobileCompatible: Boolean) -> Unit
    ): Product {
        try {
            currentProduct = Product()
            currentProduct.name = productItem.title
            currentProduct.productID = productItem.id.toString()
            // The product image is the default; a matching variant image may replace it later.
            if (productItem.image != null) {
                currentProduct.imageUrl = productItem.image!!.src!!
            }
            currentProduct.vendor = productItem.vendor
            // Only a missing customAttributes object is created, so campaign_id is added to
            // whatever the object already holds; an empty campaignId adds no key.
            if (currentProduct.customAttributes == null) {
                currentProduct.customAttributes = JSONObject()
            }
            if (campaignId.isNotEmpty()) {
                currentProduct.customAttributes!!.put("campaign_id", campaignId)
            }
            // With no variants, the product's own fields describe the single purchasable item, and
            // the cart quantity starts at 1.
            if (productItem.variants!!.isEmpty()) {
                currentProduct.optionString = productItem.optionString
                currentProduct.optionTitle = productItem.optionTitle
                currentProduct.sku = productItem.sku
                currentProduct.availableQuantity = productItem.availableQuantity
                currentProduct.quantity = 1
                currentProduct.barcode = productItem.barcode
                currentProduct.retailPrice = productItem.retailPrice!!.toFloat()
                currentProduct.sellingPrice = productItem.sellingPrice!!.toFloat()
                currentProduct.handle = productItem.handle
                val retailPrice: Float = currentProduct.retailPrice!!
                val sellingPrice: Float = currentProduct.sellingPrice!!
                // Only the selling price is shown when there is no real markdown: equal prices, a
                // zero retail price, or a retail price below the selling price. Example: retail 40
                // and selling 50 shows only the formatted 50.
                if (retailPrice == sellingPrice || retailPrice == 0f || retailPrice < sellingPrice) {
                    val sellPriceToShow = PriceFormatter.format(sellingPrice)
                    onDisplayPrice.invoke(sellPriceToShow, "", "")
                } else {
                    val cf = DecimalFormat("#")
                    cf.roundingMode = RoundingMode.CEILING
                    // Percentage off the retail price. Example: retail 50 and selling 40 gives (50
                    // - 40) / 50 * 100 = 20, shown with both prices and PriceFormatter's discount
                    // text. Here percentDiff can be 0 or less only when the retail price is
                    // negative.
                    val percentDiff = (retailPrice - sellingPrice) / retailPrice * 100
                    if (percentDiff > 0) {
                        val sellPriceToShow = PriceFormatter.format(sellingPrice)
                        val retailPriceToShow =
                            PriceFormatter.format(retailPrice)
                        val discount = PriceFormatter.formatDiscount(percentDiff)
                        onDisplayPrice.invoke(sellPriceToShow, retailPriceToShow, discount)
                    } else {
                        val sellPriceToShow = PriceFormatter.format(sellingPrice)
                        onDisplayPrice.invoke(sellPriceToShow, "", "")
                    }
                }
                // Button flags are viewButton, viewOutOfStock, viewAddToCart and
                // viewMobileCompatible, in that order. A product already in the cart sets only
                // viewAddToCart. Otherwise, stock of 0 or less sets only viewOutOfStock and
                // positive stock sets only viewButton.
                if (!CartUtils.isProductInCart(currentProduct)) {
                    if (currentProduct.availableQuantity!! <= 0) {
                        onShowButton(false, true, false, false)
                    } else {
                        onShowButton(true, false, false, false)
                    }
                } else {
                    onShowButton(false, false, true, false)
                }
            } else {
                // With variants, every product-level field except the handle is ignored; the
                // variant whose title equals optionTitle exactly supplies the rest.
                currentProduct.handle = productItem.handle
                for (i in productItem.variants!!.indices) {
                    val variant = productItem.variants!![i]!!
                    if (optionTitle == variant.title!!) {
                        currentProduct.optionString = variant.id
                        currentProduct.optionTitle = variant.title
                        currentProduct.sku = variant.sku
                        currentProduct.availableQuantity = variant.inventoryQuantity
                        currentProduct.quantity = 1
                        currentProduct.barcode = variant.barcode
                        // retailPrice keeps Product's default when the variant has no compare
                        // price; the price check below uses 0 instead, which shows only the
                        // selling price.
                        if (variant.compareAtPrice != null) {
                            currentProduct.retailPrice = variant.compareAtPrice!!.toFloat()
                        }
                        currentProduct.sellingPrice = variant.price!!.toFloat()
                        try {
                            // Each image whose id text equals the variant's imageId calls
                            // onUpdateProductImage and sets imageUrl. A null src still overwrites
                            // imageUrl with null but skips the callback. An image that fails is
                            // logged and the loop goes on to the next one.
                            for (j in productItem.images!!.indices) {
                                try {
                                    val productImage =
                                        productItem.images!![j]!!
                                    if (productImage.id.toString() == variant.imageId) {
                                        if (productImage.src != null) {
                                            onUpdateProductImage.invoke(productImage.src!!)
                                        }
                                        currentProduct.imageUrl = productImage.src
                                    }
                                } catch (e: Exception) {
                                    MyApplicationKt.logException(e, true)
                                }
                            }
                        } catch (e: Exception) {
                            MyApplicationKt.logException(e, true)
                        }
                        try {
                            // Same price rules as the branch without variants, with an absent
                            // compare price treated as 0.
                            val retailPrice = if (variant.compareAtPrice != null) {
                                variant.compareAtPrice!!.toFloat()
                            } else {
                                0.0f
                            }
                            val sellingPrice = variant.price!!.toFloat()
                            if (retailPrice == sellingPrice || retailPrice == 0f || retailPrice < sellingPrice) {
                                val sellPriceToShow = PriceFormatter.format(sellingPrice)
                                onDisplayPrice.invoke(sellPriceToShow, "", "")
                            } else {
                                val cf = DecimalFormat("#")
                                cf.roundingMode = RoundingMode.CEILING
                                val percentDiff =
                                    (retailPrice - sellingPrice) / retailPrice * 100
                                if (percentDiff > 0) {
                                    val sellPriceToShow = PriceFormatter.format(sellingPrice)
                                    val retailPriceToShow =
                                        PriceFormatter.format(retailPrice)
                                    val discount = PriceFormatter.formatDiscount(percentDiff)
                                    onDisplayPrice.invoke(sellPriceToShow, retailPriceToShow, discount)
                                } else {
                                    val sellPriceToShow = PriceFormatter.format(sellingPrice)
                                    onDisplayPrice.invoke(sellPriceToShow, "", "")
                                }
                            }
                        } catch (e: Exception) {
                            MyApplicationKt.logException(e, true)
                        }
                        // Stock is read from the variant's inventoryQuantity, which
                        // fetchAudienceLiveVideo and syncProductVariants may have raised or
                        // replaced.
                        if (!CartUtils.isProductInCart(currentProduct)) {
                            if (variant.inventoryQuantity!! <= 0) {
                                onShowButton(false, true, false, false)
                            } else {
                                onShowButton(true, false, false, false)
                            }
                        } else {
                            onShowButton(false, false, true, false)
                        }
                        // Stops at the first title match.
                        break
                    } else {
                        // Runs for every variant checked before the match, so several flag reports
                        // can arrive and the caller must treat the last one as current. Example:
                        // with variants S and M and optionTitle M, only viewMobileCompatible is
                        // reported for S, then M's real flags follow. If no title matches, only
                        // viewMobileCompatible is the final report.
                        onShowButton(false, false, false, true)
                    }
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
        return currentProduct
    }

    /**
     * Detaches every listener this class registered, skipping any whose observe method was never
     * called. The first exception stops the remaining removals and is printed rather than logged.
     */
    fun removeAllListeners() {
        try {
            // The blocked-users listener is removed through a newly built reference to the same
            // path, since no query was stored for it.
            blockedUserListener?.let { firebaseDatabase.reference.child("blocked_users").child("live_video").child(AppConstants.APP_ID).child("email_id").removeEventListener(it) }
            // The non-null assertions rely on each query being assigned together with its listener
            // in the observe methods.
            apiCallVersionListener?.let { apiCallVersionQuery!!.removeEventListener(it) }
            productsListener?.let { productsQuery!!.removeEventListener(it) }
            viewerCountListener?.let { viewerCountQuery!!.removeEventListener(it) }
            chatCountListener?.let { chatCountQuery!!.removeEventListener(it) }
            chatListener?.let { chatQuery!!.removeEventListener(it) }
            chatScrollListener?.let { chatScrollQuery!!.removeEventListener(it) }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Creates a SurfaceView for Agora rendering from the application instance and binds it to the
     * engine: the local preview uses uid 0, and a remote view uses the given uid.
     * RENDER_MODE_HIDDEN fills the view and crops the overflow while keeping the aspect ratio.
     * With a null engine, the view is returned unbound.
     */
    fun createVideoView(
        uid: Int,
        isLocal: Boolean,
        engine: RtcEngine?
    ): SurfaceView {
        val view = RtcEngine.CreateRendererView(MyApplicationKt.instance)
        if (isLocal) {
            engine?.setupLocalVideo(
                VideoCanvas(
                    view,
                    VideoCanvas.RENDER_MODE_HIDDEN,
                    0
                )
            )//Here, you initialise the canvas and display the current video
        } else {
            engine?.setupRemoteVideo(
                VideoCanvas(
                    view,
                    VideoCanvas.RENDER_MODE_HIDDEN,
                    uid
                )
            )
        }
        return view
    }

    /**
     * Deletes only the user's entry under real_time_viewers, keyed by StringUtils.toKey of the
     * user id as in addViewer; the entry under viewers stays.
     */
    fun removeRealTimeViewer(channelId: String) {
        try {
            val reference = firebaseDatabase.reference
            val viewerInfo = ViewerInfo()
            viewerInfo.email = UserSession.getCurrentUser().email
            viewerInfo.name = UserSession.getCurrentUser().name
            reference.child("live_video_chats").child(AppConstants.APP_ID)
                .child(channelId)
                .child("real_time_viewers")
                .child(StringUtils.toKey(UserSession.getCurrentUser().id)).removeValue()
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * push() creates a new key that sorts by creation time, which is what lets the key-based
     * paging in listenToChatMessages and loadOlderChatMessages treat key order as time order. The
     * write's completion is not observed here.
     */
    fun sendChatMessage(channelId: String, videoChat: ChatMessage) {
        try {
            val reference = firebaseDatabase.reference
            reference.child("live_video_chats").child(AppConstants.APP_ID)
                .child(channelId)
                .child("comments")
                .push()
                .setValue(videoChat)
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Records the current user under viewers and, when the real-time count flag is on, also under
     * real_time_viewers. Both entries use the same key as removeRealTimeViewer, so a second call
     * overwrites the entries instead of adding new ones.
     */
    fun addViewer(channelId: String) {
        try {
            val reference = firebaseDatabase.reference
            val viewerInfo = ViewerInfo()
            viewerInfo.email = UserSession.getCurrentUser().email
            viewerInfo.name = UserSession.getCurrentUser().name
            reference.child("live_video_chats").child(AppConstants.APP_ID)
                .child(channelId)
                .child("viewers")
                .child(StringUtils.toKey(UserSession.getCurrentUser().id)).setValue(viewerInfo)
            if (AppConfig.liveVideoRealTimeViewerCountEnabled) {
                reference.child("live_video_chats")
                    .child(AppConstants.APP_ID)
                    .child(channelId)
                    .child("real_time_viewers")
                    .child(StringUtils.toKey(UserSession.getCurrentUser().id))
                    .setValue(viewerInfo)
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Copies live stock and prices from the Firebase variants onto the product in place and
     * returns the same object. Ids are compared case-insensitively after StringUtils.safe, and if
     * two Firebase variants share an id, the later one wins. A product with variants is matched
     * variant by variant; one without variants matches its optionString against the Firebase
     * variant ids.
     */
    fun syncProductVariants(
        product: ProductsItem,
        firebaseVariants: ArrayList<FirebaseVariant>,
    ): ProductsItem {
        try {
            if (product.variants!!.isNotEmpty()) {
                for (variant in product.variants!!) {
                    for (firebaseVariant in firebaseVariants) {
                        if (StringUtils.safe(variant!!.id).equals(
                                StringUtils.safe(firebaseVariant.id), true
                            )
                        ) {
                            // inventory_quantity arrives as a string; a non-integer value throws
                            // here, which ends the whole sync and keeps the updates already made.
                            variant.inventoryQuantity = firebaseVariant.inventory_quantity.toInt()
                            variant.price = firebaseVariant.price
                            // compare_at_price is "0" when the node had none, which
                            // buildProductItem treats as no markdown.
                            variant.compareAtPrice = firebaseVariant.compare_at_price
                        }
                    }
                }
            } else {
                for (i in firebaseVariants.indices) {
                    if (StringUtils.safe(product.optionString).equals(
                            StringUtils.safe(firebaseVariants[i].id), true
                        )
                    ) {
                        product.availableQuantity =
                            firebaseVariants[i].inventory_quantity.toInt()
                        product.sellingPrice = firebaseVariants[i].price
                        product.retailPrice = firebaseVariants[i].compare_at_price
                    }
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
        return product
    }

    /**
     * Listens to the channel's products node. On every change it parses the node into
     * FirebaseProduct and FirebaseVariant objects, syncs the matching entries of productsItem in
     * place, and passes that same list to onUpdateProduct. Items with no matching product in the
     * snapshot keep their previous values.
     */
    fun observeProducts(
        channelId: String, productsItem: MutableList<ProductsItem?>, onUpdateProduct: (products: MutableList<ProductsItem?>) -> Unit,
    ) {
        val reference = firebaseDatabase.reference
        productsQuery = reference.child("live_video_info")
            .child(AppConstants.APP_ID)
            .child(channelId).child("products")
        productsListener = productsQuery!!.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {}
            override fun onDataChange(snapshot: DataSnapshot) {
                try {
                    val firebaseProducts = ArrayList<FirebaseProduct>()
                    for (productSnapshot in snapshot.children) {
                        val firebaseVariants = ArrayList<FirebaseVariant>()
                        val firebaseProduct = FirebaseProduct()
                        // Calling toString on a missing child's value yields the text "null".
                        firebaseProduct.id = productSnapshot.child("id").value.toString()
                        for (variantSnapshot in productSnapshot.child("variants").children) {
                            val variants =
                                FirebaseVariant()
                            try {
                                // An absent compare price becomes "0", while other missing fields
                                // become the text "null", which makes toInt throw for the quantity
                                // in syncProductVariants.
                                if (variantSnapshot.hasChild("compare_at_price")) {
                                    variants.compare_at_price =
                                        variantSnapshot.child("compare_at_price").value.toString()
                                } else {
                                    variants.compare_at_price = "0"
                                }
                                variants.id = variantSnapshot.child("id").value.toString()
                                variants.inventory_quantity =
                                    variantSnapshot.child("inventory_quantity").value.toString()
                                variants.price = variantSnapshot.child("price").value.toString()
                            } catch (ex: Exception) {
                                MyApplicationKt.logException(ex, true)
                            }
                            // A variant whose parsing failed is still added, with whatever fields
                            // were set before the exception.
                            firebaseVariants.add(variants)
                        }
                        firebaseProduct.firebaseVariants = firebaseVariants
                        firebaseProducts.add(firebaseProduct)
                    }

                    // Compares every item with every snapshot product by id text, ignoring case. A
                    // null item throws, and the exception skips onUpdateProduct for this change.
                    for (i in productsItem.indices) {
                        for (firebaseProduct: FirebaseProduct in firebaseProducts) {
                            if (firebaseProduct.id.equals(
                                    productsItem[i]!!.id.toString(), true
                                )
                            ) {
                                productsItem[i] = syncProductVariants(
                                    productsItem[i]!!, firebaseProduct.firebaseVariants
                                )
                            }
                        }
                    }
                    onUpdateProduct.invoke(productsItem)
                } catch (e: Exception) {
                    MyApplicationKt.logException(e, true)
                }
            }
        })
    }
}
