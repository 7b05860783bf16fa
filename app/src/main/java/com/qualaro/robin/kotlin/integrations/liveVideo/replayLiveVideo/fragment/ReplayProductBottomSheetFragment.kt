/*
 * Shows a bottom sheet for the products of a live-video replay, in one of two modes: a list of all
 * products when isLive is false, or the detail of one product with variant picking, add to cart,
 * view cart and wishlist when isLive is true. Picking an item in the list dismisses this sheet and
 * opens a new detail-mode sheet on that index. In detail mode, option choices are joined into a
 * variant title such as "Red / M". refreshDetails hands that title to
 * LiveVideoUtils.buildSelectedProduct, and the resulting selectedProduct is what the cart,
 * wishlist and analytics calls use. A static dismissState, together with
 * ReplayProductAdapter.buyClicked, keeps the buy flag alive across one dismiss, and the back key
 * and close button switch from the options panel back to the details before they dismiss.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.replayLiveVideo.fragment

import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cart.limits.WishlistApi
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.Product as StoreProduct
import app.product.model.UserSession
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.database.CartHelper
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.viewmodel.BlynkAnalyticsViewModelFactory
import com.qualaro.robin.kotlin.viewmodel.ReplayLiveVideoViewModelFactory
import com.qualaro.robin.kotlin.data.model.response.livevideo.Product
import com.qualaro.robin.kotlin.data.model.response.livevideo.ProductOption
import com.qualaro.robin.kotlin.viewmodel2.BlynkAnalyticsViewModel
import com.qualaro.robin.kotlin.viewmodel2.ReplayViewModel
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment.CartBottomSheetFragment
import com.qualaro.robin.kotlin.strings.LocalizationHelper
import com.qualaro.robin.kotlin.livevideo.adapter.OptionListAdapter
import com.qualaro.robin.kotlin.livevideo.adapter.VariantOptionsAdapter
import com.qualaro.robin.kotlin.replay.adapter.ReplayProductAdapter
import com.qualaro.robin.kotlin.analytics.AnalyticsEvents
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.layout.LiveVideoUtils
import com.qualaro.utils.AnalyticsTracker
import com.qualaro.utils.AppSetup
import com.qualaro.utils.TranslationUtils
import java.util.Locale
import org.json.JSONObject

// The defaults give the no-argument constructor the framework recreates the sheet with (rotation,
// process restore); the arguments then come back from the Bundle in onCreate.
class ReplayProductBottomSheetFragment(
    private var productsList: List<Product?> = emptyList(),
    private var selectedProductIndex: Int = 0,
    private var isLive: Boolean = false,
    private var campaignId: String = "",
    private var purchasable: Boolean = false,
    private var replayLiveVideoViewModel: ReplayViewModel? = null,
    private var onProductAddedToCart: (String) -> Unit = {}
) : BottomSheetDialogFragment(), LifecycleObserver {

    // Created on first use and scoped to this sheet; the lazy delegate defers requireContext until
    // the fragment is attached.
    private val viewModel: BlynkAnalyticsViewModel by lazy {
        ViewModelProvider(this, BlynkAnalyticsViewModelFactory(requireContext()))
            .get(BlynkAnalyticsViewModel::class.java)
    }
    // Kept from onCreateView; some lookups use it with !! instead of requireView(), so
    // onCreateView must have run before them.
    private var rootView: View? = null
    // Lists the values of the last option, or of the only option; its callback writes the picked
    // value into selectedVariantOptions.
    private var variantListAdapter: OptionListAdapter? = null
    // Built only when the product has more than one option; in the other two cases it stays null.
    private var variantSelectorAdapter: VariantOptionsAdapter? = null
    // Set in onCreate from productsList[selectedProductIndex] and read by every detail-mode step,
    // so nothing may use it before onCreate.
    private lateinit var product: Product
    // Created in setupDialogWindow and passed to CartUtils for every wishlist read and write; null
    // until then.
    private var wishlistStore: CartHelper? = null
    // Tracks whether the product counts as wishlisted here; it decides whether a heart tap adds or
    // removes.
    private var inWishlist = false
    // Set by populateVariants when its filtered list is empty; onShowOptionsClicked reads it to
    // show or hide the no-variants text.
    private var noVariantsShown = false
    // Option values chosen so far, keyed by String; the OptionListAdapter callback uses the last
    // option's index as key, e.g. "1" when there are two options.
    private var selectedVariantOptions: HashMap<String, String> = HashMap()
    // Variant title such as "Red / M" from buildOptionsText, or the "Default Title" variant's
    // title; empty means nothing is chosen yet, which onResume checks.
    private var selectedVariantTitle = ""
    // Replaced on each bindReplayState by the product built for the chosen variant.
    private var selectedProduct: StoreProduct
    // Filled by buildOptionsText in the map's iteration order; populateVariants joins it into the
    // title prefix for the last option.
    private var selectedOptionValues: ArrayList<String> = arrayListOf()
    // Index of the last option, set by populateVariants and used as the map key when a value of
    // that option is picked.
    private var selectedOptionIndex: Int? = null


    companion object {
        /**
         * Static, so every instance shares it: 0 normally, and 1 after a dismiss that happened
         * while ReplayProductAdapter.buyClicked was set.
         */
        private var dismissState = 0
    }

    init {
        // Written at construction so that saved state holds the arguments; the product list is
        // stored as a Gson JSON string, while the view model and the callback are not stored.
        arguments = Bundle().apply {
            putString("productsList", Gson().toJson(productsList)); putInt("selectedProductIndex", selectedProductIndex)
            putBoolean("isLive", isLive); putString("campaignId", campaignId); putBoolean("purchasable", purchasable)
        }
        // Starts as an empty StoreProduct; bindReplayState replaces it once a variant title
        // exists.
        selectedProduct = StoreProduct()
    }

    // Makes the hardware back key act like the close button: on key-up it closes the options panel
    // if it is showing, otherwise it dismisses the sheet.
    private fun setupDismissKeyListener() {
        try {
            dialog!!.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event!!.action == KeyEvent.ACTION_UP) {
                    // isShown is true only if this layout and all its ancestors are visible.
                    val isOptionsListVisible =
                        requireView().findViewById<RelativeLayout>(ViewIds.rlReplayOptions).isShown

                    if (isOptionsListVisible) {
                        requireView().findViewById<RelativeLayout>(ViewIds.rlReplayOptions).visibility =
                            View.GONE
                        requireView().findViewById<AppCompatImageView>(ViewIds.imgReplayBack).visibility =
                            View.GONE
                        requireView().findViewById<CustomTextView>(ViewIds.tvReplayHeader).visibility =
                            View.VISIBLE
                        requireView().findViewById<AppCompatImageView>(ViewIds.imgReplayCloseIcon).visibility =
                            View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(ViewIds.clReplayProductDetails).visibility =
                            View.VISIBLE
                    } else if (!isOptionsListVisible) {
                        dismiss()
                    }
                    // Returning true on key-up keeps the dialog from also handling the back key
                    // itself; any other event returns false and goes on to the default handling.
                    true
                } else {
                    false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The error is reported remotely and the sheet carries on without the key listener.
            MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
        }
    }

    private fun setupCloseButton() {
        try {
            requireView().findViewById<ConstraintLayout>(ViewIds.clReplayClose).setOnClickListener { view ->
                onCloseClicked(view)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
        }
    }

    // Same toggle as the back key, except that it also makes clReplayClose visible again.
    private fun onCloseClicked(view: View) {
        val isOptionsListVisible =
            requireView().findViewById<RelativeLayout>(ViewIds.rlReplayOptions).isShown

        if (isOptionsListVisible) {
            requireView().findViewById<RelativeLayout>(ViewIds.rlReplayOptions).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(ViewIds.imgReplayBack).visibility = View.GONE
            requireView().findViewById<CustomTextView>(ViewIds.tvReplayHeader).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(ViewIds.clReplayClose).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(ViewIds.imgReplayCloseIcon).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(ViewIds.clReplayProductDetails).visibility = View.VISIBLE
        } else {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
        // A recreated sheet takes its arguments back, and the view model of the replay it belongs
        // to; the cart callback is not restored.
        if (savedInstanceState != null) requireArguments().let {
            // Gson returns an array, which is turned into the List the field holds.
            productsList = Gson().fromJson(it.getString("productsList"), Array<Product?>::class.java).toList()
            selectedProductIndex = it.getInt("selectedProductIndex"); isLive = it.getBoolean("isLive")
            campaignId = it.getString("campaignId")!!; purchasable = it.getBoolean("purchasable")
            // The replay's view model is taken from the fragment at R.id.replayLiveVideoFragment
            // in the parent manager, so that fragment must exist on restore or the !! throws.
            replayLiveVideoViewModel = ViewModelProvider(parentFragmentManager.findFragmentById(R.id.replayLiveVideoFragment)!!,
                ReplayLiveVideoViewModelFactory(requireContext())).get(ReplayViewModel::class.java)
        }
        // Fails when the index is out of range or the entry is null. A value of -1, which
        // setupProductListView checks for, also throws here.
        product = productsList[selectedProductIndex]!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_replay_product_bottom_sheet, container, false)
        return rootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All setup waits until the view exists because every step looks views up through
        // requireView().
        setupViews(view)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Keeps buyClicked set through exactly one dismiss. Trace: flag true with state 0 sets
        // state 1 and keeps the flag; the next dismiss goes to the else, sets state 0 and clears
        // the flag. A dismiss with the flag false also clears it.
        if (ReplayProductAdapter.buyClicked && dismissState == 0)
            dismissState = 1
        else {
            dismissState = 0
            ReplayProductAdapter.buyClicked = false
        }
        super.onDismiss(dialog)

    }

    private fun applyRtlLayout(view: View) {
        try {
            // Only an Arabic default language gives right-to-left; every other language gets
            // left-to-right.
            val direction = if (Locale.getDefault().language == "ar") {
                View.LAYOUT_DIRECTION_RTL
            } else {
                View.LAYOUT_DIRECTION_LTR
            }
            view.layoutDirection = direction
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
        }
    }

    private fun setupProductMode() {
        try {
            // isLive picks the mode: true shows one product in detail, false shows the product
            // list.
            if (isLive)
                setupSingleProductView()
            else if (!isLive)
                setupProductListView()
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
        }
    }

    private fun applyCornerRadius() {
        try {
            CommonUtils.setRoundedBackground(requireView().findViewById(ViewIds.llReplayBuyNow), 10.0F)
            CommonUtils.setRoundedBackground(requireView().findViewById(ViewIds.llReplayViewInCart), 10.0F)
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
        }
    }

    override fun onResume() {
        super.onResume()
        // buildSelectedProduct needs a variant title, so nothing is rebuilt until one has been
        // chosen.
        if (selectedVariantTitle.isNotEmpty())
            refreshDetails()
    }

    /**
     * Refresh the product details
     */
    private fun refreshDetails() {
        try {
            if (activity != null) {
                // runOnUiThread runs the block at once when the caller is already on the main
                // thread, so callers that read selectedProduct right afterwards see the new value;
                // from other threads the block is queued. Nothing happens while the sheet is
                // detached.
                requireActivity().runOnUiThread {
                    bindReplayState()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
        }
    }

    private fun bindReplayState() {
        // buildSelectedProduct takes the title, product and campaign and reports back through
        // three callbacks (image URL, prices, button state); its return value becomes
        // selectedProduct.
        selectedProduct = LiveVideoUtils.buildSelectedProduct(
            selectedVariantTitle,
            product,
            campaignId,
            { imageUrl ->
                if (context != null && imageUrl.isNotEmpty()) {
                    val requestBuilder = Glide.with(requireContext()).load(imageUrl)
                    requestBuilder.into(requireView().findViewById<ImageView>(ViewIds.imgReplayBottomProduct))
                }
            },
            { newPrice, newMRP, discount ->
                requireView().findViewById<CustomTextView>(ViewIds.tvReplaySellingPrice).let {
                    it.text = newPrice
                    it.visibility = View.VISIBLE
                }
                // Retail price and discount show only as a pair: if either is empty, both are
                // hidden.
                if (newMRP.isNotEmpty() && discount.isNotEmpty()) {
                    requireView().findViewById<CustomTextView>(ViewIds.tvReplayRetailPrice).let {
                        it.text = newMRP
                        it.visibility = View.VISIBLE
                    }
                    requireView().findViewById<CustomTextView>(ViewIds.tvReplayDiscount).let {
                        it.text = discount
                        it.visibility = View.VISIBLE
                    }
                } else {
                    requireView().findViewById<CustomTextView>(ViewIds.tvReplayRetailPrice).visibility = View.GONE
                    requireView().findViewById<CustomTextView>(ViewIds.tvReplayDiscount).visibility = View.GONE
                }
            },
            { canBuy, isSoldOut, isAddedToCart, isEditCartClicked ->
                if (canBuy)
                    LiveVideoUtils.enableBuyButton(
                        requireView().findViewById(ViewIds.llReplayBuyNow),
                        requireView().findViewById(ViewIds.tvReplayBuyNow),
                        requireView().findViewById(ViewIds.llReplayViewInCart),
                        requireView().findViewById(ViewIds.llReplaySoldOut)
                    )
                else if (isSoldOut)
                    LiveVideoUtils.showSoldOut(
                        requireView().findViewById(ViewIds.llReplayBuyNow),
                        requireView().findViewById(ViewIds.llReplayViewInCart),
                        requireView().findViewById(ViewIds.llReplaySoldOut)
                    )
                else if (isAddedToCart)
                    LiveVideoUtils.showViewCart(
                        requireView().findViewById(ViewIds.llReplayBuyNow),
                        requireView().findViewById(ViewIds.llReplayViewInCart),
                        requireView().findViewById(ViewIds.llReplaySoldOut)
                    )
                else if (isEditCartClicked)
                    LiveVideoUtils.disableBuyButton(
                        requireView().findViewById(ViewIds.llReplayBuyNow),
                        requireView().findViewById(ViewIds.tvReplayBuyNow),
                        requireView().findViewById(ViewIds.llReplayViewInCart),
                        requireView().findViewById(ViewIds.llReplaySoldOut)
                    )
            }
        )
    }

    // List mode: shows rvReplayProducts with every product and hides the detail block.
    // replayLiveVideoViewModel must be non-null here, or the !! throws and the catch leaves the
    // list without an adapter.
    private fun setupProductListView() {
        try {
            requireView().findViewById<RelativeLayout>(ViewIds.rlReplayProducts).visibility = View.VISIBLE
            requireView().findViewById<CustomTextView>(ViewIds.tvReplayHeader).visibility = View.VISIBLE
            requireView().findViewById<CustomTextView>(ViewIds.tvReplayHeader).text =
                TranslationUtils.translate(
                    LocalizationHelper.languageKey,
                    getString(R.string.label_replay_product_went_live)
                )
            requireView().findViewById<ConstraintLayout>(ViewIds.clReplayClose).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(ViewIds.clReplayProductDetails).visibility = View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.rvReplayProducts)
                .setLayoutManager(LinearLayoutManager(requireContext()))
            requireView().findViewById<RecyclerView>(ViewIds.rvReplayProducts)
                .setAdapter(ReplayProductAdapter(productsList, replayLiveVideoViewModel!!, requireContext(), viewModel, campaignId) { productIndex ->
                    dismiss()
                    // The new sheet opens in detail mode (isLive true) on the chosen index; its
                    // cart callback forwards to this sheet's callback with an empty string.
                    val newInstance = ReplayProductBottomSheetFragment(productsList, productIndex, true, campaignId, purchasable, replayLiveVideoViewModel) {
                        onProductAddedToCart("")
                    }
                    // Shown on the activity's fragment manager, since this sheet is being
                    // dismissed.
                    newInstance.show(requireActivity().supportFragmentManager, newInstance.tag)
                })
            if (selectedProductIndex == -1)
                requireView().findViewById<RelativeLayout>(ViewIds.rlReplayProducts).visibility = View.GONE
            else
                requireView().findViewById<RelativeLayout>(ViewIds.rlReplayProducts).visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
        }
    }

    // Detail mode: fills in the title, price range and image, then picks how variants are chosen
    // from the option count and the variant titles.
    private fun setupSingleProductView() {
        try {
            requireView().findViewById<RelativeLayout>(ViewIds.rlReplayProducts).visibility = View.GONE
            requireView().findViewById<CustomTextView>(ViewIds.tvReplayHeader).visibility = View.VISIBLE
            requireView().findViewById<CustomTextView>(ViewIds.tvReplayHeader).text =
                TranslationUtils.translate(
                    "livevideo_page_label_currently_showing",
                    getString(R.string.label_live_video_currenlty_showing)
                )
            requireView().findViewById<ConstraintLayout>(ViewIds.clReplayProductDetails).visibility = View.VISIBLE
            requireView().findViewById<CustomTextView>(ViewIds.tvReplayProductTitle).text = product.title
            requireView().findViewById<TextView>(ViewIds.tvReplaySellingPrice).text =
                LiveVideoUtils.updatePriceRange(product)

            if (product.image?.src != null)
                CommonUtils.loadImage(
                    requireView().findViewById(ViewIds.imgReplayBottomProduct),
                    product.image?.src!!,
                    requireContext()
                )

            // Adds the strike-through flag to the existing paint flags so the other flags stay
            // set.
            requireView().findViewById<TextView>(ViewIds.tvReplayRetailPrice)
                .setPaintFlags(rootView!!.findViewById<CustomTextView>(ViewIds.tvReplayRetailPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)

            requireView().findViewById<RecyclerView>(ViewIds.rvReplayOptionValues)
                .setLayoutManager(LinearLayoutManager(requireContext()))

            // Choosing a value closes the options panel, stores the value under
            // selectedOptionIndex, rebuilds the variant title and refreshes the price, image and
            // buttons.
            variantListAdapter = OptionListAdapter(
                requireContext(),                   //Adapter for selecting a value of the last option
                onOptionSelected = {
                    requireView().findViewById<RelativeLayout>(ViewIds.rlReplayOptions).visibility = View.GONE
                    requireView().findViewById<AppCompatImageView>(ViewIds.imgReplayBack).visibility = View.GONE
                    requireView().findViewById<CustomTextView>(ViewIds.tvReplayHeader).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(ViewIds.imgReplayCloseIcon).visibility =
                        View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(ViewIds.clReplayProductDetails).visibility = View.VISIBLE
                    requireView().findViewById<CustomTextView>(ViewIds.tvReplaySelectedOption).text = it
                    selectedVariantOptions[selectedOptionIndex.toString()] = it
                    selectedVariantTitle = buildOptionsText(selectedVariantOptions)
                    refreshDetails()
                })


            // Three cases. With one option whose first variant is titled "Default Title" in any
            // letter case, there is nothing to choose, so the title is set directly and the
            // chooser is hidden. With one option otherwise, buy stays disabled until a value is
            // picked from the list filled now. With several options, VariantOptionsAdapter handles
            // the selection and each change rebuilds the title and the last option's list.
            when {
                product.options!!.size == 1 && product.variants!!.isNotEmpty() && product.variants!![0]!!.title.equals(
                    "Default Title",
                    true
                ) -> {
                    // Uses the variant's own title, so its exact letter case is what goes to
                    // buildSelectedProduct.
                    selectedVariantTitle = product.variants!![0]!!.title!!
                    refreshDetails()
                    requireView().findViewById<LinearLayoutCompat>(ViewIds.llReplayChooseOption).visibility =
                        View.GONE
                }

                product.options!!.size == 1 -> {
                    LiveVideoUtils.disableBuyButton(
                        requireView().findViewById(ViewIds.llReplayBuyNow),
                        requireView().findViewById(ViewIds.tvReplayBuyNow),
                        requireView().findViewById(ViewIds.llReplayViewInCart),
                        requireView().findViewById(ViewIds.llReplaySoldOut)
                    )
                    // true: values are matched straight to variant titles, since with one option a
                    // variant's title is just the value.
                    populateVariants(true)
                    // The prompt joins str_choose and the last option's name with nothing added in
                    // between.
                    requireView().findViewById<TextView>(ViewIds.tvReplaySelectedOption).text =
                        getString(R.string.str_choose) + product.options!!.last()!!.name
                }

                else -> {
                    variantSelectorAdapter = VariantOptionsAdapter(
                        requireContext(),
                        product.variants,
                        onSelectionChanged = {
                            //Adapter for selecting the other options
                            selectedVariantOptions = it
                            selectedVariantTitle = buildOptionsText(it)
                            refreshDetails()
                            populateVariants(false)
                        })
                    requireView().findViewById<TextView>(ViewIds.tvReplaySelectedOption).text =
                        getString(R.string.str_choose) + product.options!!.last()!!.name
                    variantSelectorAdapter!!.optionGroups = product.options!!
                }
            }

            requireView().findViewById<RecyclerView>(ViewIds.rvReplayOptions)
                .setLayoutManager(LinearLayoutManager(requireContext()))
            // Null in the first two cases, so the options panel then has no selector list.
            requireView().findViewById<RecyclerView>(ViewIds.rvReplayOptions).adapter =
                variantSelectorAdapter
            requireView().findViewById<CustomTextView>(ViewIds.tvReplayBuyNow)
                .setOnClickListener { view ->
                    onAddToCartClicked(view)
                }
            requireView().findViewById<CustomTextView>(ViewIds.tvReplayViewCart)
                .setOnClickListener { view ->
                    onViewCartClicked(view)
                }
            requireView().findViewById<LinearLayoutCompat>(ViewIds.llReplayChooseOption)
                .setOnClickListener { view ->
                    onShowOptionsClicked(view)
                }

            // Needs wishlistStore, which setupDialogWindow created earlier in setupViews.
            setupWishlistButton(product)

        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
        }
    }

    // Adds selectedProduct, so bindReplayState must already have built it for the chosen variant;
    // isLiveStream is always true from here.
    private fun onAddToCartClicked(view: View) {
        LiveVideoUtils.addToCart(
            requireContext(),
            selectedProduct,
            isLiveStream = true,
            layoutInflater
        ) { isCartCreated ->
            onProductAddedToCart("")
            // Either branch moves to the view-cart state once the cart is created; when it is not,
            // the buttons are left as they were.
            if (isCartCreated && purchasable) {
                LiveVideoUtils.showViewCart(
                    requireView().findViewById(ViewIds.llReplayBuyNow),
                    requireView().findViewById(ViewIds.llReplayViewInCart),
                    requireView().findViewById(ViewIds.llReplaySoldOut)
                )
            } else if (isCartCreated) {
                LiveVideoUtils.showViewCart(
                    requireView().findViewById(ViewIds.llReplayBuyNow),
                    requireView().findViewById(ViewIds.llReplayViewInCart),
                    requireView().findViewById(ViewIds.llReplaySoldOut)
                )
            }
            // The shared buyClicked flag, which onDismiss keeps across one dismiss, picks the
            // event: true gives addToCartHangerEvent, false gives addToCartLiveEvent.
            if (ReplayProductAdapter.buyClicked) {
                AnalyticsEvents.trackReplayEvent(
                    viewModel,
                    selectedProduct,
                    campaignId,
                    AnalyticsEvents.addToCartHangerEvent
                )
            } else {
                AnalyticsEvents.trackReplayEvent(
                    viewModel,
                    selectedProduct,
                    campaignId,
                    AnalyticsEvents.addToCartLiveEvent
                )
            }
        }
    }

    private fun onViewCartClicked(view: View) {
        try {
            // When the cart sheet calls back, this sheet rebuilds its state so the buttons match
            // the cart, then passes the notice on.
            CartBottomSheetFragment(
                campaignId,
                false
            ) {
                refreshDetails()
                onProductAddedToCart("")
            }.also {
                it.show(
                    requireActivity().supportFragmentManager,
                    it.tag
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
        }
    }

    // Switches to the options panel: hides the header, close icon and details and shows the back
    // arrow. If populateVariants never ran, noVariantsShown is still false and the no-variants
    // text stays hidden.
    private fun onShowOptionsClicked(view: View) {
        requireView().findViewById<RelativeLayout>(ViewIds.rlReplayOptions).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(ViewIds.clReplayClose).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageView>(ViewIds.imgReplayBack).visibility = View.VISIBLE
        requireView().findViewById<CustomTextView>(ViewIds.tvReplayHeader).visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(ViewIds.imgReplayCloseIcon).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(ViewIds.clReplayProductDetails).visibility = View.GONE
        if (noVariantsShown)
            rootView!!.findViewById<CustomTextView>(ViewIds.tvReplayNoVariants).visibility = View.VISIBLE
        else
            rootView!!.findViewById<CustomTextView>(ViewIds.tvReplayNoVariants).visibility = View.GONE
    }

    private fun setButtonLabels() {
        try {
            // Each label is looked up by its translation key, with the bundled string passed
            // along.
            requireView().findViewById<TextView?>(ViewIds.tvReplayBuyNow)?.let {
                it.text = TranslationUtils.translate(
                    "livevideo_page_button_add_to_cart",
                    resources.getString(R.string.str_live_video_add_to_cart)
                )
            }
            requireView().findViewById<TextView?>(ViewIds.tvReplaySoldOut)?.let {
                it.text = TranslationUtils.translate(
                    "livevideo_page_button_out_of_stock",
                    resources.getString(R.string.str_live_video_soldout)
                )
            }
            requireView().findViewById<CustomTextView>(ViewIds.tvReplayViewCart).text =
                TranslationUtils.translate(
                    "livevideo_page_button_view_cart",
                    resources.getString(R.string.str_live_video_view_cart)
                )

        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
        }
    }

    // Order matters: setupDialogWindow creates wishlistStore before setupProductMode reaches
    // setupWishlistButton, and the button labels are set before the mode sets the button states.
    // Each step catches its own errors, so a failing step does not stop the rest.
    private fun setupViews(view: View) {
        try {
            applyRtlLayout(view)
            setupDialogWindow()
            applyCornerRadius()
            setButtonLabels()
            setupProductMode()
            setupCloseButton()
            setupDismissKeyListener()
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
        }
    }

    private fun setupDialogWindow() {
        try {
            // A dialog fragment's dialog already exists when onViewCreated runs. If this line
            // throws, wishlistStore stays null because it shares the try.
            dialog!!.window!!.attributes.windowAnimations = R.style.DialogAnimation
            wishlistStore = CartHelper(requireContext())
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
        }
    }

    private fun setupWishlistButton(productItem: Product) {
        try {
            // Looked up by the product id as a string; a hit plays the heart animation to show the
            // filled state and sets inWishlist.
            val isInWishlist = CartUtils.isInWishlist(productItem.id.toString(), wishlistStore)
            if (isInWishlist) {
                inWishlist = true
                requireView().findViewById<LottieAnimationView>(ViewIds.lottieReplayWishlist).playAnimation()
            }
            requireView().findViewById<LottieAnimationView>(ViewIds.lottieReplayWishlist)
                .setOnClickListener { view ->
                    onWishlistClicked(productItem, view)
                }
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
        }
    }

    // Toggles on inWishlist. With the wishlist enabled and a signed-in user, the server call goes
    // first, and the local store, animation and toast wait for its success; failure does nothing.
    // Otherwise only the local store changes.
    private fun onWishlistClicked(productItem: Product, view: View) {
        try {

            // Runs synchronously on the main thread (see refreshDetails), so selectedProduct is
            // current for the calls below.
            refreshDetails()
            if (!inWishlist) {
                if (AppConfig.isWishlistEnabled && UserSession.getCurrentUser() != null)
                    // Adding sends productItem.id, while removing below sends
                    // selectedProduct.productID.
                    WishlistApi.addToWishlist(productItem.id.toString(), null,
                        object : WishlistApi.WishlistCallback {
                            override fun success() {
                                CartUtils.addToWishlist(selectedProduct, wishlistStore)
                                requireView().findViewById<LottieAnimationView>(ViewIds.lottieReplayWishlist).playAnimation()
                                Toast.makeText(
                                    requireContext(), TranslationUtils.translate(
                                        "wishlist_page_item_added_text",
                                        requireContext().getString(R.string.item_added_wishlist)
                                    ), Toast.LENGTH_SHORT
                                ).show()
                                AnalyticsEvents.trackReplayEvent(
                                    viewModel,
                                    selectedProduct,
                                    campaignId,
                                    AnalyticsEvents.wishlistEvent
                                )
                            }

                            override fun failure() {}
                        })
                else {
                    CartUtils.addToWishlist(selectedProduct, wishlistStore)
                    requireView().findViewById<LottieAnimationView>(ViewIds.lottieReplayWishlist).playAnimation()
                    Toast.makeText(
                        requireContext(), TranslationUtils.translate(
                            "wishlist_page_item_added_text",
                            requireContext().getString(R.string.item_added_wishlist)
                        ), Toast.LENGTH_SHORT
                    ).show()
                    AnalyticsEvents.trackReplayEvent(
                        viewModel,
                        selectedProduct,
                        campaignId,
                        AnalyticsEvents.wishlistEvent
                    )
                }
                AppSetup.onAddedToWishlist(selectedProduct, requireContext())
                AnalyticsTracker.trackAddToWishlist(requireContext(), selectedProduct)
                // Set as soon as the request has been sent, before success or failure comes back;
                // the tracking calls around it also run at once.
                inWishlist = true
                val properties = JSONObject()
                try {
                    properties.put("Name", selectedProduct.name)
                    properties.put("App Name", AppConstants.APP_NAME)
                    properties.put("productId", selectedProduct.productID)
                    // quantity is converted with toInt before it is written.
                    properties.put("quantity", selectedProduct.quantity.toInt())
                    properties.put("price", selectedProduct.sellingPrice)
                } catch (e: Exception) {
                    e.printStackTrace()
                    MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
                }
                AnalyticsTracker.trackEvent("Added To Wishlist", properties, requireContext())
            } else {
                if (AppConfig.isWishlistEnabled && UserSession.getCurrentUser() != null)
                    WishlistApi.removeFromWishlist(selectedProduct.productID, null,
                        object : WishlistApi.WishlistCallback {
                            override fun success() {
                                CartUtils.removeFromWishlist(selectedProduct.productID, wishlistStore)
                                // On the server path inWishlist turns false only on success, while
                                // the removal events below fire either way.
                                inWishlist = false
                                requireView().findViewById<LottieAnimationView>(ViewIds.lottieReplayWishlist).cancelAnimation()
                                requireView().findViewById<LottieAnimationView>(ViewIds.lottieReplayWishlist)
                                    .setAnimation(R.raw.heart_animation)
                                // Reloading the heart animation and rewinding it to 0 shows the
                                // empty heart.
                                requireView().findViewById<LottieAnimationView>(ViewIds.lottieReplayWishlist).progress = 0f
                                Toast.makeText(
                                    requireContext(), TranslationUtils.translate(
                                        "wishlist_page_item_removed_text",
                                        requireContext().getString(R.string.item_removed_wishlist)
                                    ), Toast.LENGTH_SHORT
                                ).show()
                            }

                            override fun failure() {

                            }
                        })
                else {
                    CartUtils.removeFromWishlist(selectedProduct.productID, wishlistStore)
                    inWishlist = false
                    requireView().findViewById<LottieAnimationView>(ViewIds.lottieReplayWishlist).cancelAnimation()
                    requireView().findViewById<LottieAnimationView>(ViewIds.lottieReplayWishlist)
                        .setAnimation(R.raw.heart_animation)
                    requireView().findViewById<LottieAnimationView>(ViewIds.lottieReplayWishlist).progress = 0f
                    Toast.makeText(
                        requireContext(), TranslationUtils.translate(
                            "wishlist_page_item_removed_text",
                            requireContext().getString(R.string.item_removed_wishlist)
                        ), Toast.LENGTH_SHORT
                    ).show()
                }
                AppSetup.onRemovedFromWishlist(selectedProduct, requireContext())
                val properties = JSONObject()
                try {
                    properties.put("Name", selectedProduct.name)
                    properties.put("App Name", AppConstants.APP_NAME)
                } catch (e: Exception) {
                    e.printStackTrace()
                    MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
                }
                AnalyticsTracker.trackEvent("Removed From Wishlist", properties, requireContext())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
        }
    }

    // Builds the value list for the last option. With isTitleAvailable true, each value is matched
    // to a variant whose title equals it. With false, the values chosen for the earlier options
    // form a prefix, e.g. ["Red"] gives "Red / ", and each value is tried as "Red / S", "Red / M"
    // against the variant titles.
    private fun populateVariants(isTitleAvailable: Boolean) {
        try {
            val optionList: ArrayList<ProductOption> = ArrayList()
            val inventoryQtyList: ArrayList<String> = ArrayList()
            // The last option is always the one listed, e.g. index 1 for the options Color and
            // Size.
            selectedOptionIndex = product.options!!.size - 1

            if (isTitleAvailable)
                product.options!!.last()!!.values!!.forEach { variantOption ->
                    product.variants!!.forEach { variant ->
                        if (variantOption == variant!!.title!!) {
                            inventoryQtyList.add(variant.inventoryQuantity.toString())
                            val optionItem = ProductOption(
                                variantOption, variant.price!!,
                                variant.compareAtPrice, variant.inventoryQuantity
                            )
                            // With hide_outofstock_variants set, only variants whose
                            // inventoryQuantity is above 0 are listed; a null quantity throws, and
                            // the catch then skips the rest of this method.
                            if (AppConfig.hide_outofstock_variants) {
                                if (variant.inventoryQuantity!! > 0)
                                    optionList.add(optionItem)
                            } else
                                optionList.add(optionItem)
                        }
                    }
                }
            else {
                if (selectedOptionValues.size == product.options!!.size) {
                    // When every option already has a value, the entry at the last index is
                    // dropped so the prefix covers only the earlier options: ["Red","M"] becomes
                    // ["Red"].
                    selectedOptionValues.removeAt(selectedOptionIndex!!)
                }
                var currentVariantTitle = ""
                selectedOptionValues.forEach {
                    currentVariantTitle += "$it / "
                }
                product.options!!.last()!!.values!!.forEach { variantOption ->
                    val variantTitle = currentVariantTitle + variantOption
                    product.variants!!.forEach { variant ->
                        if (variantTitle == variant!!.title!!) {
                            inventoryQtyList.add(variant.inventoryQuantity.toString())
                            val optionItem = ProductOption(
                                variantOption, variant.price!!,
                                variant.compareAtPrice, variant.inventoryQuantity
                            )

                            if (AppConfig.hide_outofstock_variants) {
                                if (variant.inventoryQuantity!! > 0)
                                    optionList.add(optionItem)
                            } else
                                optionList.add(optionItem)
                        }
                    }
                }
            }
            // The same adapter is reused and only its options are replaced.
            requireView().findViewById<RecyclerView>(ViewIds.rvReplayOptionValues)
                .adapter = variantListAdapter!!.apply { options = optionList }

            val languageKey = LocalizationHelper.noVariantsAvailableLabel
            rootView!!.findViewById<CustomTextView>(ViewIds.tvReplayNoVariants).text =
                TranslationUtils.translate(
                    languageKey,
                    getString(R.string.replay_no_variants_available)
                )
            // An empty result sets the flag that onShowOptionsClicked reads and shows the
            // no-variants text.
            if (optionList.size == 0 || optionList.isEmpty()) {
                noVariantsShown = true
                rootView!!.findViewById<CustomTextView>(ViewIds.tvReplayNoVariants).visibility = View.VISIBLE
            } else {
                noVariantsShown = false
                rootView!!.findViewById<CustomTextView>(ViewIds.tvReplayNoVariants).visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
        }
    }


    // Joins the map's values with " / " in its iteration order and records them in
    // selectedOptionValues. Example: values Red and M give "Red / M / ", cutting the last two
    // characters leaves "Red / M ", and trim gives "Red / M".
    private fun buildOptionsText(map: HashMap<String, String>): String {
        try {
            var currentVariantTitle = ""
            selectedOptionValues = ArrayList()
            selectedOptionValues.clear()

            for (entry in map) {
                currentVariantTitle += "${entry.value} / "
                selectedOptionValues.add(entry.value)
            }
            // An empty map gives substring(0, -2), which throws; the catch then returns "" with
            // selectedOptionValues left empty.
            currentVariantTitle = currentVariantTitle.substring(0, currentVariantTitle.length - 2)
            return currentVariantTitle.trim()
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, isRemoteLoggingEnabled = true)
        }
        return ""
    }

}
