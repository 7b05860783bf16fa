/*
 * Shows a bottom sheet listing the cart products saved for one campaign, and lets the user remove
 * items, go to payment or close the sheet. onViewCreated creates the cart database helper and then
 * builds the views; onResume reloads the list from the database on every resume. A delete from the
 * adapter removes the product, reloads the list, sends an analytics event and calls the removal
 * callback. The payment button opens CartActivity and reports the cart contents to analytics.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.activity.CartActivity
import com.qualaro.robin.database.CartHelper
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.analytics.AnalyticsEvents
import com.qualaro.robin.kotlin.data.model.request.analytics.CartAnalyticsItem
import com.qualaro.robin.kotlin.livevideo.adapter.CartAdapter
import com.qualaro.robin.kotlin.strings.LiveVideoStrings
import com.qualaro.robin.kotlin.viewmodel.BlynkAnalyticsViewModelFactory
import com.qualaro.robin.kotlin.viewmodel.LiveVideoViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.BlynkAnalyticsViewModel
import com.qualaro.robin.kotlin.viewmodel2.LiveVideoViewModel
import com.qualaro.utils.TranslationUtils
import app.product.model.Product
import org.json.JSONObject
import java.util.Locale

// The defaults give the no-argument constructor the framework recreates the sheet with (rotation,
// process restore); the arguments then come back from the Bundle in onCreate.
class CartBottomSheetFragment(
    private var campaignId: String = "",
    private var isLiveSale: Boolean = false,
    private val onProductRemovedFromCart: (String) -> Unit = {}
) : BottomSheetDialogFragment(), LifecycleObserver {
    init {
        // The constructor values are copied into the arguments Bundle, so onCreate can read them
        // back after the framework recreates the sheet.
        arguments = Bundle().apply { putString("campaignId", campaignId); putBoolean("isLiveSale", isLiveSale) }
    }

    private lateinit var dbHelper: CartHelper
    // Starts as an empty list, so if the first load fails the empty-cart view is shown.
    private var cartItems: List<Product> = ArrayList()
    // Stays null until setupCartList builds it; refreshCartItems and sendCartToAnalytics
    // dereference it with !!.
    private var cartAdapter: CartAdapter? = null

    // Scoped to this fragment; requireContext means the first access must happen while the
    // fragment is attached.
    private val liveViewModel by lazy {
        ViewModelProvider(this, LiveVideoViewModelFactory(requireContext()))
            .get(LiveVideoViewModel::class.java)
    }
    private val analyticsViewModel by lazy {
        ViewModelProvider(
            this,
            BlynkAnalyticsViewModelFactory(requireContext())
        ).get(BlynkAnalyticsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
        // A recreated sheet takes its arguments back; the removal callback is not restored.
        if (savedInstanceState != null) requireArguments().let { campaignId = it.getString("campaignId")!!; isLiveSale = it.getBoolean("isLiveSale") }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cart_bottom_sheet, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs after onViewCreated, so dbHelper and the adapter normally exist; if setupCartList
        // failed before the adapter was created, the resulting exception is caught and logged
        // inside refreshCartItems.
        refreshCartItems()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The sheet's dialog exists by the time the view is created; the custom style sets its
        // open and close animations.
        val window = dialog!!.window!!
        window.attributes.run {
            windowAnimations = R.style.DialogAnimation
        }

        // Must be assigned before setupViews, because setupCartList reads the cart through this
        // helper.
        dbHelper = CartHelper(requireContext())
        setupViews(view)
    }

    fun setupViews(view: View) {
        applyLayoutDirection(view)
        setupPaymentButton()
        applyLocalizedText()
        setupCartList()

        // Handle close button
        requireView().findViewById<ConstraintLayout>(ViewIds.clClose).setOnClickListener {
            dismiss()
        }
    }

    private fun applyLayoutDirection(view: View) = try {
        // Only an Arabic default locale gets right-to-left layout; every other language is forced
        // to left-to-right.
        if (Locale.getDefault().language == "ar") {
            view.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            view.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
    } catch (e: Exception) {
        e.printStackTrace()
        MyApplicationKt.logException(e, true)
    }

    private fun setupPaymentButton() {
        liveViewModel.setRoundedAccentBackground(requireView().findViewById(ViewIds.llMakePayment))
    }

    // All assignments share one try, so an exception stops every label after the failing one from
    // being set.
    private fun applyLocalizedText() = try {
        requireView().findViewById<CustomTextView?>(ViewIds.tvCartTitle)?.text =
            TranslationUtils.translate(
                LiveVideoStrings.cartTitleLabel,
                resources.getString(R.string.label_live_video_product_in_cart),
            )
        requireView().findViewById<CustomTextView?>(ViewIds.tvMakePayment)?.text =
            TranslationUtils.translate(
                LiveVideoStrings.paymentButton, resources.getString(
                    R.string.str_live_video_make_payment
                ),
            )
        requireView().findViewById<CustomTextView?>(ViewIds.tvEmptyCartMessage)?.text =
            TranslationUtils.translate(
                LiveVideoStrings.emptyCartMessage,
                resources.getString(R.string.str_live_video_there_are_no_items_in_your_cart),
            )
        // Outside a live sale the watch button is hidden rather than given text.
        if (isLiveSale) {
            requireView().findViewById<CustomTextView?>(ViewIds.tvWatchLiveSale)?.text =
                TranslationUtils.translate(
                    LiveVideoStrings.watchLiveSaleButton,
                    resources.getString(R.string.watch_live_sale)
                )
        } else {
            requireView().findViewById<CustomTextView>(ViewIds.tvWatchLiveSale).visibility = View.GONE
        }

    } catch (e: Exception) {
        MyApplicationKt.logException(e, true)
    }

    private fun setupCartList() {
        // Load cart items
        try {
            // The cart is filtered by campaign: for campaignId "c1" the filter is built from
            // {"campaign_id":"c1"} and turned into the stored attribute string.
            val customAttributes = JSONObject().apply {
                put("campaign_id", campaignId)
            }

            cartItems = CartUtils.getCartProducts(
                dbHelper,
                CartUtils.toCustomAttrString(customAttributes)
            )

            // Setup RecyclerView
            requireView().findViewById<RecyclerView>(ViewIds.rvCartItems).layoutManager = LinearLayoutManager(requireContext())
            cartAdapter = CartAdapter(requireContext(), false, { deleteCartItem(it) })
                .apply { products = cartItems }
            requireView().findViewById<RecyclerView>(ViewIds.rvCartItems).adapter = cartAdapter
        } catch (e: Exception) {
            // If logging itself throws, the retry logs again and returns, which skips the
            // empty-state and button setup below; otherwise those steps still run with whatever
            // cartItems holds.
            try {
                MyApplicationKt.logException(e, true)
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
                return
            }
        }

        try {
            // Handle empty state
            if (cartItems.isEmpty()) {
                requireView().findViewById<RelativeLayout>(ViewIds.rlEmptyCart).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(ViewIds.rlCartItems).visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(ViewIds.rlEmptyCart).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(ViewIds.rlCartItems).visibility = View.VISIBLE
            }

            requireView().findViewById<CustomTextView>(ViewIds.tvWatchLiveSale).setOnClickListener {
                dismiss()
            }

            requireView().findViewById<CustomTextView>(ViewIds.tvMakePayment).setOnClickListener {
                // The navigation state is set before CartActivity is started, and the analytics
                // report is sent after the start call.
                AudienceLiveVideoFragment.setNavigationState(0)
                requireContext().startActivity(Intent(requireContext(), CartActivity::class.java))
                sendCartToAnalytics()
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    private fun sendCartToAnalytics() {
        try {
            // One analytics entry is made for each product currently held by the adapter; three
            // products give an array of three, filled by index with ID and name.
            val cartProductArrays: Array<CartAnalyticsItem> =
                Array<CartAnalyticsItem>(cartAdapter!!.products.size) {
                    CartAnalyticsItem("", "")
                }
            for (i in cartProductArrays.indices) {
                cartProductArrays[i].productid =
                    cartAdapter!!.products[i].productID
                cartProductArrays[i].title = cartAdapter!!.products[i].name
            }

            // The source value depends only on whether the sheet was opened for a live sale.
            val cartFrom =
                if (isLiveSale) AnalyticsEvents.liveSource else AnalyticsEvents.rewyndSource

            AnalyticsEvents.trackProductListEvent(
                analyticsViewModel,
                cartProductArrays,
                campaignId,
                AnalyticsEvents.makePaymentClickedEvent,
                cartFrom
            )
        } catch (e: Exception) {
            // Failures here are only printed, not passed to the app's exception logger as the
            // other methods do.
            e.printStackTrace()
        }
    }

    // Update methods
    private fun refreshCartItems() {
        // Repeats the campaign filter and empty-state toggling of setupCartList; keep the two in
        // step when changing either.
        try {
            val customAttributes = JSONObject().apply {
                put("campaign_id", campaignId)
            }

            cartItems = CartUtils.getCartProducts(
                dbHelper,
                CartUtils.toCustomAttrString(customAttributes)
            )
            // Replacing the adapter's list is how removals and changes made elsewhere reach the
            // screen.
            cartAdapter!!.products = cartItems

            // Handle empty state
            if (cartItems.isEmpty()) {
                requireView().findViewById<RelativeLayout>(ViewIds.rlEmptyCart).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(ViewIds.rlCartItems).visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(ViewIds.rlEmptyCart).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(ViewIds.rlCartItems).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    // Receives each delete from the adapter. The order is delete, reload, analytics, callback; if
    // the delete throws, none of the later steps run.
    private fun deleteCartItem(product: Product) {
        try {
            // The product is deleted through CartUtils directly, not through dbHelper.
            CartUtils.deleteCartProduct(product)
            // The list is reloaded before the event and callback, so the sheet already shows the
            // removal when the caller is told.
            refreshCartItems()

            // Send analytics
            AnalyticsEvents.trackProductEvent(
                analyticsViewModel,
                product,
                campaignId
            )

            // Notify the caller
            onProductRemovedFromCart("")
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }
}
