/*
 * Shows a live-video product bottom sheet in one of two modes: a list of the stream's products, or
 * a single product with variant selection, price display, add-to-cart, cart and wishlist actions.
 * onViewCreated calls setupViews, which picks initMultiProductUI or initSingleProductUI. In single
 * mode each variant choice updates selectedVariantTitle, and loadProductDetails turns that title
 * into the cart product that add-to-cart and the wishlist read through getCart. Most helpers reach
 * views through rootView, which is set in onCreateView, so they may run only while the view
 * exists; a delayed coroutine later feeds product updates from the view model into
 * selectedProduct.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.spoonstream.botella.R
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.analytics.AnalyticsEvents
import com.qualaro.robin.kotlin.livevideo.adapter.LiveVideoProductAdapter
import com.qualaro.robin.kotlin.livevideo.adapter.OptionListAdapter
import com.qualaro.robin.kotlin.livevideo.adapter.VariantOptionsAdapter
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.layout.DebugLog
import com.qualaro.robin.kotlin.data.model.response.livevideo.LiveVideoResponse
import com.qualaro.robin.kotlin.data.model.response.livevideo.Product
import com.qualaro.robin.kotlin.data.model.response.livevideo.ProductOption
import com.qualaro.robin.kotlin.viewmodel.BlynkAnalyticsViewModelFactory
import com.qualaro.robin.kotlin.viewmodel.LiveVideoViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.BlynkAnalyticsViewModel
import com.qualaro.robin.kotlin.viewmodel2.LiveVideoViewModel
import com.qualaro.robin.kotlin.strings.LiveVideoStrings
import com.qualaro.robin.kotlin.strings.LocalizationHelper
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.database.CartHelper
import com.qualaro.utils.AnalyticsTracker
import com.qualaro.utils.AppSetup
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.TranslationUtils
import app.cart.limits.WishlistApi
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.Product as CartProduct
import app.product.model.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Locale

/**
 * Bottom sheet for products shown during a live video. With isSingleProduct it shows one product
 * with variant pickers, add-to-cart and wishlist; otherwise it lists productsList, and tapping an
 * item reopens this sheet for that item. onProductAddedToCart is always invoked with an empty
 * string. The defaults give the no-argument constructor the framework recreates the sheet with
 * (rotation, process restore); the arguments then come back from the Bundle in onCreate.
 */
class ProductBottomSheetFragment(
    private var productsList: List<Product?> = emptyList(),
    private var selectedPosition: Int = 0,
    private var isSingleProduct: Boolean = false,
    var campaignId: String = "",
    var channelId: String = "",
    private var liveEnabled: Boolean = false,
    private var productPrice: String = "",
    private var liveVideoResponse: LiveVideoResponse = LiveVideoResponse(),
    private val onProductAddedToCart: (String) -> Unit = {}
) : BottomSheetDialogFragment(), LifecycleObserver {
    // Each construction writes the constructor values into the arguments Bundle, the lists and the
    // sale as Gson JSON and the rest as primitives. onCreate reads them back under these same
    // keys, so the key names here and there must match. The cart callback is a function and gets
    // no entry.
    init {
        arguments = Bundle().apply {
            putString("productsList", Gson().toJson(productsList)); putInt("selectedPosition", selectedPosition)
            putBoolean("isSingleProduct", isSingleProduct); putString("campaignId", campaignId); putString("channelId", channelId)
            putBoolean("liveEnabled", liveEnabled); putString("productPrice", productPrice)
            putString("liveVideoResponse", Gson().toJson(liveVideoResponse))
        }
    }
    // Cart product built by loadProductDetails for the chosen variant. Until the first build it is
    // a default CartProduct, and add-to-cart and the wishlist use whatever it holds at click time.
    private var cart: CartProduct = CartProduct()
    // Created only for products with more than one option group. For single-group products it
    // stays null, and rvVariantOptions then gets a null adapter.
    private var variantAdapter: VariantOptionsAdapter? = null
   // Chosen option values in selectedOptionsMap's iteration order. buildOptionsString rebuilds the
   // list, and populateVariants may drop its last entry before matching variant titles.
   private var selectedOptions: ArrayList<String> = ArrayList()
    // Variant title built from the chosen values, such as "Red / M". It stays empty until the user
    // picks something, and onResume and product updates refresh only when it is non-empty.
    private var selectedVariantTitle = ""
    // Chosen value per option group, keyed by the group index as a string ("0", "1", ...).
    // VariantOptionsAdapter's callback replaces it wholesale, while the option list updates only
    // the entry under selectedOptionIndex.
    private var selectedOptionsMap: HashMap<String, String> = HashMap()
    /**
     * Resolved when the fragment is created and again on each product update, so
     * selectedPosition must be a valid index into productsList and point to a non-null product.
     * Otherwise onCreate throws before any view exists.
     */
    private lateinit var selectedProduct: Product

    // Scratch list for buildPriceRange. It is cleared on each call, so it only holds the prices of
    // the last product priced.
    private var variantPrices = ArrayList<Float>()
    // Outputs of buildPriceRange, filled together with minPrice. They are fields, so their values
    // persist between calls.
    private var maxPrice: Float? = null
    private var priceRange: String? = null
    private var minPriceText: String? = null
    private var maxPriceText: String? = null
    // Set by populateVariants when no option can be offered. The option-select click reads it to
    // decide whether tvNoVariantsData shows.
    var noVariantsAvailable = false
    // Set through setAfterPurchaseListener and run only after a successful add to cart while
    // liveEnabled is true.
    private var afterPurchaseAction: (() -> Unit)? = null
    // The inflated layout, stored in onCreateView. The many rootView!! lookups throw if they run
    // before that.
    var rootView: View? = null
    // Index of the last option group, set by populateVariants. The option list stores its pick
    // under this index in selectedOptionsMap.
    private var selectedOptionIndex: Int? = null
    // Adapter for the values of the last option group. It is built in initSingleProductUI and
    // refilled by populateVariants, which dereferences it, so it must exist before
    // populateVariants runs.
    private var optionsAdapter: OptionListAdapter? = null
    // Drives the heart toggle. It is set from the local store when the button is set up and
    // flipped by the button's clicks.
    private var isWishlisted = false
    // Local wishlist storage. It is created in setupViews before the single-product UI reads it,
    // and is null until then.
    private var wishlistStore: CartHelper? = null
    private var minPrice: Float? = null

    // Scoped to this fragment and created on first use. That first use calls requireContext, so it
    // must come after the fragment is attached.
    private val productViewModel by lazy {
        ViewModelProvider(
            this,
            LiveVideoViewModelFactory(requireContext())
        )[LiveVideoViewModel::class.java]
    }

// Only initialize when needed

    private val analyticsViewModel by lazy {
        // Same scoping as productViewModel. It is passed to the product list adapter and to each
        // analytics event.
        ViewModelProvider(this, BlynkAnalyticsViewModelFactory(requireContext()))[BlynkAnalyticsViewModel::class.java]
    }

    // Joins the map's values into a title and rebuilds selectedOptions from the same values.
    // Example: {"0"="Red","1"="M"} builds "Red / M / ". Dropping the last two characters leaves
    // "Red / M ", and trim gives "Red / M". The order follows HashMap iteration.
    private fun buildOptionsString(selectedOptionsMap: HashMap<String, String>): String {
        try {
            var finalOption = ""
            selectedOptions = ArrayList()
            selectedOptions.clear()
            for ((_, value) in selectedOptionsMap) {
                finalOption += "$value / "
                selectedOptions.add(value)
            }
            // An empty map makes substring(0, -2) throw. The catch passes the exception to
            // logException, and the method returns "".
            DebugLog.log("Print Final Option.. ", finalOption.substring(0, finalOption.length - 2).trim())
            return finalOption.substring(0, finalOption.length - 2).trim()
        } catch (ex: Exception) {
            MyApplicationKt.logException(ex, true)
        }
        return ""
    }

    // Fills optionsAdapter with the values of the last option group and toggles the no-variants
    // label. With last true, each value matches a variant whose whole title equals it, which fits
    // single-group products. Otherwise the earlier choices form a prefix, and each value is
    // matched as prefix plus value. Each match becomes a ProductOption carrying that variant's
    // price, compare-at price and stock.
    private fun populateVariants(last: Boolean) {
        try {
            val options= ArrayList<ProductOption>()
            val quantity = ArrayList<String?>()
            // Only the last option group is offered in this list. Its index also keys the list's
            // pick in selectedOptionsMap.
            selectedOptionIndex = selectedProduct.options!!.size - 1
            if (last) {
                //Here the last variant is selected check the last position in options and filter all the variants of that selected item!
                for (title in selectedProduct.options!![selectedProduct.options!!.size - 1]!!.values!!) {
                    for (item in selectedProduct.variants!!) {
                        if (title == item!!.title!!) {
                            quantity.add(item.inventoryQuantity.toString())
                            val po = ProductOption(
                                title,
                                item.price!!,
                                item.compareAtPrice,
                                item.inventoryQuantity
                            )
                            // With hide_outofstock_variants on, variants whose stock is zero or
                            // below are left out. A null stock makes the !! throw, which ends the
                            // whole fill in the catch below.
                            if (AppConfig.hide_outofstock_variants){
                                if (item.inventoryQuantity!! >0){
                                    options.add(po)
                                }
                            }else{
                                options.add(po)
                            }
                        }
                    }
                }
            } else {
                //Here we loop through the selected options and form relavant option list
                if (selectedOptions.size == selectedProduct.options!!.size) {
                    selectedOptions.removeAt(selectedOptionIndex!!)
                }
                // Example: groups Color and Size with selectedOptions [Red, M]. The list shrinks
                // to [Red], the prefix becomes "Red / ", and Size values S and M are compared with
                // variant titles "Red / S" and "Red / M".
                var finalOption = ""
                for (title in selectedOptions) {
                    finalOption += "$title / "
                }
                for (title in selectedProduct.options!![selectedProduct.options!!.size - 1]!!.values!!) {
                    val tempTitle = finalOption + title
                    for (item in selectedProduct.variants!!) {
                        if (tempTitle == item!!.title!!) {
                            quantity.add(item.inventoryQuantity.toString())
                            val po = ProductOption(
                                title,
                                item.price!!,
                                item.compareAtPrice,
                                item.inventoryQuantity
                            )
                            if (AppConfig.hide_outofstock_variants){
                                if (item.inventoryQuantity!! >0){
                                    options.add(po)
                                }
                            }else{
                                options.add(po)
                            }
                        }
                    }
                }

            }


            // Hands over the filtered list and reattaches the adapter so the recycler shows it.
            optionsAdapter!!.options = options
            rootView!!.findViewById<RecyclerView>(R.id.rvOptionList).adapter =
                optionsAdapter

            rootView!!.findViewById<CustomTextView>(R.id.tvNoVariantsData).text =
                TranslationUtils.translate(
                    LocalizationHelper.noVariantsAvailableLabel,
                    getString(R.string.replay_no_variants_available)
                )

            // An empty result sets noVariantsAvailable, which the option-select click also reads
            // when it reopens the panel.
            if (options.size == 0 || options.isEmpty()) {
                noVariantsAvailable = true
                rootView!!.findViewById<CustomTextView>(R.id.tvNoVariantsData).visibility =
                    View.VISIBLE
            } else {
                noVariantsAvailable = false
                rootView!!.findViewById<CustomTextView>(R.id.tvNoVariantsData).visibility =
                    View.GONE
            }
        } catch (ex: Exception) {
            MyApplicationKt.logException(ex, true)
        }
    }

    // Handles the back key. The press is left unconsumed. On release, an open options panel is
    // closed and the product header restored; otherwise the sheet is dismissed. Returning true for
    // the release stops the dialog from handling that release itself.
    private fun setupDialogKeyListener() {
        try {
            // The dialog exists here because setupViews runs from onViewCreated.
            dialog!!.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event!!.action == KeyEvent.ACTION_UP) {
                        if (rootView!!.findViewById<RelativeLayout>(R.id.rlOptionsList).isShown) {
                            rootView!!.findViewById<RelativeLayout>(R.id.rlOptionsList).visibility =
                                View.GONE
                            rootView!!.findViewById<AppCompatImageView>(R.id.ivCloseOption).visibility =
                                View.GONE
                            rootView!!.findViewById<CustomTextView>(R.id.tvCurrentItems).visibility =
                                View.VISIBLE
                            rootView!!.findViewById<AppCompatImageView>(R.id.ivRightArrow).visibility =
                                View.VISIBLE
                            rootView!!.findViewById<ConstraintLayout>(R.id.cltProductStrip).visibility =
                                View.VISIBLE
                        } else
                            dismiss()
                        return@setOnKeyListener true
                    }
                }
                false
            }
        } catch (ex: Exception) {
            MyApplicationKt.logException(ex, true)
        }
    }

    // Only a default locale whose language is "ar" gets right-to-left. Every other language is set
    // to left-to-right explicitly, replacing whatever direction the layout declared.
    private fun applyRtlLayout(view: View) {
        try {
            // Right-to-left layout for Arabic locales
            if (Locale.getDefault().language == "ar") {
                view.layoutDirection = View.LAYOUT_DIRECTION_RTL
            } else {
                view.layoutDirection = View.LAYOUT_DIRECTION_LTR
            }
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, true)
        }
    }

    // Applies the view model's rounded accent background to the add/buy and view-in-cart
    // containers. It looks them up through view, so it must run after onCreateView has returned,
    // as it does from setupViews.
    private fun updateCartButtonVisibility() {
        productViewModel.setRoundedAccentBackground(
            view?.findViewById<LinearLayoutCompat>(R.id.llAddCartOrBuyNow)!!)
        productViewModel.setRoundedAccentBackground(view?.findViewById<LinearLayoutCompat>(R.id.llViewInCart)!!)
    }




    // List mode shows the product list under a translated header. Each item tap dismisses this
    // sheet and opens a new single-product sheet for that position, with the same list, ids and
    // sale. The new sheet's cart callback calls this sheet's callback with "".
    private fun initMultiProductUI() {
        try {
            this.rootView!!.findViewById<RelativeLayout>(R.id.rlProductList).visibility = View.VISIBLE
            this.rootView!!.findViewById<CustomTextView>(R.id.tvCurrentItems).visibility = View.VISIBLE
            this.rootView!!.findViewById<CustomTextView>(R.id.tvCurrentItems).text = TranslationUtils.translate(
                "livevideo_page_label_product_title",
                getString(R.string.str_live_video_product_s_that_went_live_today))
            this.rootView!!.findViewById<ConstraintLayout>(R.id.clProductDetails).visibility = View.VISIBLE
            this.rootView!!.findViewById<ConstraintLayout>(R.id.cltProductStrip).visibility = View.GONE
            rootView!!.findViewById<RecyclerView>(R.id.rvProductList).layoutManager = LinearLayoutManager(requireContext())
            rootView!!.findViewById<RecyclerView>(R.id.rvProductList).adapter =
                LiveVideoProductAdapter(
                    productsList, requireContext(),
                    selectedPosition, showAll = false,analyticsViewModel, liveVideoResponse,campaignId
                ) { position ->
                    dismiss()
                    val bottomSheet = ProductBottomSheetFragment(
                        productsList,
                        position,
                        true,
                        campaignId,channelId, liveEnabled,
                        productPrice,
                        liveVideoResponse
                    ) { onProductAddedToCart.invoke("") }
                    bottomSheet.show(
                        requireActivity().supportFragmentManager,
                        bottomSheet.tag
                    )

                }
            // Position 0 or -1 hides the list container again, right after it was made visible
            // above. Any other position keeps it shown.
            if (selectedPosition == 0 || selectedPosition == -1) {
                getView()?.findViewById<RelativeLayout>(R.id.rlProductList)!!.visibility =
                    View.GONE
            } else {
                getView()?.findViewById<RelativeLayout>(R.id.rlProductList)!!.visibility =
                    View.VISIBLE
            }
        } catch (ex: Exception) {
            MyApplicationKt.logException(ex, true)
        }
    }



    // Rebuilds the cart product for selectedVariantTitle through the view model. Three callbacks
    // then update the image, the prices and the button state. The result replaces cart, so getCart
    // reflects the latest choice only after this runs. Nothing happens while the fragment has no
    // activity.
    private fun loadProductDetails() {
        try {
            if (this.activity != null) {
                // runOnUiThread runs the block at once on the main thread, so callers there, such
                // as the wishlist click, see the rebuilt cart right after this call. From other
                // threads the block is queued.
                this.requireActivity().runOnUiThread {
                    // Resolve the selected variant into a cart product and refresh image, prices and buttons
                    setCart(
                        productViewModel.buildProductItem(
                            selectedVariantTitle,
                            selectedProduct,
                            campaignId,
                            { imageUrl ->
                                try {
                                    // The image callback can arrive after the fragment detaches.
                                    // The context check skips loading in that case.
                                    if (context != null) {
                                        Glide.with(requireContext()).load(imageUrl).into(
                                            rootView!!.findViewById<AppCompatImageView>(R.id.imgBottomProduct)!!
                                        )
                                    }
                                } catch (ex: Exception) {
                                    MyApplicationKt.logException(ex, true)
                                }
                            },
                            { sellingPrice, retailPrice, discountPercent ->
                                rootView!!.findViewById<CustomTextView>(R.id.tvPrice).text = sellingPrice
                                rootView!!.findViewById<CustomTextView>(R.id.tvPrice).visibility = View.VISIBLE
                                // Retail price and discount are shown only when both are
                                // non-empty. Otherwise both are hidden.
                                if (retailPrice.isNotEmpty() && discountPercent.isNotEmpty()) {
                                    rootView!!.findViewById<CustomTextView>(R.id.tvPriceRange).text = retailPrice
                                    rootView!!.findViewById<CustomTextView>(R.id.tvDiscount).text = discountPercent
                                    rootView!!.findViewById<CustomTextView>(R.id.tvPriceRange).visibility =
                                        View.VISIBLE
                                    rootView!!.findViewById<CustomTextView>(R.id.tvDiscount).visibility =
                                        View.VISIBLE
                                } else {
                                    rootView!!.findViewById<CustomTextView>(R.id.tvPriceRange).visibility =
                                        View.GONE
                                    rootView!!.findViewById<CustomTextView>(R.id.tvDiscount).visibility =
                                        View.GONE
                                }
                            },
                            { enableAddToCart, showBuyNow, showViewInCart, disableAddToCart ->
                                if (enableAddToCart) {
                                    enableAddToCartButton()
                                } else if (showBuyNow) {
                                    showBuyNowLayout()
                                } else if (showViewInCart) {
                                    showViewInCartLayout()
                                } else if (disableAddToCart) {
                                    disableAddToCartButton()
                                }
                            }
                        )
                    )
                }
            }
        } catch (ex: Exception) {
            MyApplicationKt.logException(ex, true)
        }
    }

    // Single mode fills the header, title, price range and image, then takes one of three paths. A
    // lone "Default Title" variant loads at once and hides the option picker. A single option
    // group lists its values and keeps add-to-cart disabled until one is picked. Several groups
    // use VariantOptionsAdapter. The method then wires the cart buttons, a delayed product
    // observer, the option picker and the wishlist button.
    private fun initSingleProductUI() {
        try {
            rootView!!.findViewById<RelativeLayout>(R.id.rlProductList).visibility = View.GONE
            rootView!!.findViewById<CustomTextView>(R.id.tvCurrentItems).visibility =
                View.VISIBLE
            rootView!!.findViewById<CustomTextView>(R.id.tvCurrentItems).text =
                TranslationUtils.translate(
                    LiveVideoStrings.currentlyShowingLabel,
                    getString(R.string.label_live_video_currenlty_showing)
                )
            rootView!!.findViewById<ConstraintLayout>(R.id.cltProductStrip).visibility =
                View.VISIBLE
            rootView!!.findViewById<CustomTextView>(R.id.tvProductTitle).text =
                selectedProduct.title
            rootView!!.findViewById<CustomTextView>(R.id.tvPrice).text =
                buildPriceRange(selectedProduct)

            try {
                CommonUtils.loadRoundedImage(
                    rootView!!.findViewById<AppCompatImageView>(R.id.imgBottomProduct),
                    selectedProduct.image!!.src!!,
                    requireContext()
                )
            } catch (ex: Exception) {
                MyApplicationKt.logException(ex, true)
            }
            // Adds strike-through to tvPriceRange, where loadProductDetails puts the retail price.
            rootView!!.findViewById<CustomTextView>(R.id.tvPriceRange).paintFlags =
                rootView!!.findViewById<CustomTextView>(R.id.tvPriceRange).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            rootView!!.findViewById<RecyclerView>(R.id.rvOptionList).layoutManager =
                LinearLayoutManager(requireContext())

            // Picking a value closes the options panel and shows the value as the current choice.
            // It is stored for the last group, and the cart product is reloaded for the new title.
            optionsAdapter =
                OptionListAdapter(requireContext()) { selectedOption ->
                    rootView!!.findViewById<RelativeLayout>(R.id.rlOptionsList).visibility =
                        View.GONE
                    rootView!!.findViewById<AppCompatImageView>(R.id.ivCloseOption).visibility =
                        View.GONE
                    rootView!!.findViewById<CustomTextView>(R.id.tvCurrentItems).visibility =
                        View.VISIBLE
                    rootView!!.findViewById<AppCompatImageView>(R.id.ivRightArrow).visibility =
                        View.VISIBLE
                    rootView!!.findViewById<ConstraintLayout>(R.id.cltProductStrip).visibility =
                        View.VISIBLE
                    rootView!!.findViewById<CustomTextView>(R.id.tvProductOptions).text =
                        selectedOption
                    selectedOptionsMap[selectedOptionIndex.toString()] = selectedOption
                    selectedVariantTitle = buildOptionsString(selectedOptionsMap)
                    loadProductDetails()
                }






            if (selectedProduct.options!!.size == 1) {
                //If there is only one option then directly populate the options

                if (selectedProduct.variants!!.isNotEmpty() && selectedProduct.variants!![0]!!.title.equals("Default Title",true)){
                    selectedVariantTitle = selectedProduct.variants!![0]!!.title!!
                    loadProductDetails()
                    rootView!!.findViewById<LinearLayoutCompat>(R.id.llOptionSelect).visibility = View.GONE
                }else{
                    // Add-to-cart stays disabled until a pick reloads the product and the
                    // button-state callback changes it.
                    disableAddToCartButton()
                    populateVariants(true)

                    rootView!!.findViewById<CustomTextView>(R.id.tvProductOptions).text =
                        getString(R.string.str_choose) +
                                selectedProduct.options!![selectedProduct.options!!.size - 1]!!.name

                }



            } else {
                //Else load the recycler view
                variantAdapter = VariantOptionsAdapter(
                    requireContext(),
                    selectedProduct.variants
                ){ selectedOption ->
                    selectedOptionsMap = selectedOption
                    selectedVariantTitle = buildOptionsString(selectedOption)
                    loadProductDetails()
                    populateVariants(false)
                }




                // The picker label is the str_choose string followed by the last option group's
                // name.
                rootView!!.findViewById<CustomTextView>(R.id.tvProductOptions).text =
                    getString(R.string.str_choose) +
                            selectedProduct.options!![selectedProduct.options!!.size - 1]!!.name

                    variantAdapter!!.optionGroups = selectedProduct.options!!

            }

            rootView!!.findViewById<RecyclerView>(R.id.rvVariantOptions).layoutManager = LinearLayoutManager(requireContext())
            rootView!!.findViewById<RecyclerView>(R.id.rvVariantOptions).adapter = variantAdapter
            // The add result arrives in a callback. The owner's callback runs whatever the
            // outcome, and a successful add switches to the view-in-cart layout.
            rootView!!.findViewById<CustomTextView>(R.id.tvAddToCart).setOnClickListener {
                productViewModel.addProductToCart(requireContext(), getCart(), true,layoutInflater) { isAdded ->
                    onProductAddedToCart.invoke("")
                    when {
                        isAdded && liveEnabled -> {
                            showViewInCartLayout()
                            afterPurchaseAction?.invoke()
                        }
                        isAdded -> {
                            showViewInCartLayout()
                        }
                    }

                    // The analytics event is chosen by the adapter's shared isExpanded flag. It is
                    // sent whether or not the add succeeded.
                    if (LiveVideoProductAdapter.isExpanded) {
                        AnalyticsEvents.trackProductInLiveVideo(   analyticsViewModel,  liveVideoResponse,   getCart(),
                            campaignId,   AnalyticsEvents.addToCartHangerEvent)
                    } else {
                        AnalyticsEvents.trackProductInLiveVideo(   analyticsViewModel,  liveVideoResponse,   getCart(),
                            campaignId,   AnalyticsEvents.addToCartLiveEvent)
                    }

                }
            }
            // Opens the cart sheet. When that sheet reports back, the cart product is rebuilt so
            // the buttons reflect the cart's contents, and the owner is notified.
            rootView!!.findViewById<CustomTextView>(R.id.tvViewCart).setOnClickListener {
                try {
                    val bottomSheetFragment = CartBottomSheetFragment(
                        campaignId, true
                    ) { _ ->
                        loadProductDetails()
                        onProductAddedToCart.invoke("")
                    }
                    bottomSheetFragment.show(
                        requireActivity().supportFragmentManager, bottomSheetFragment.tag
                    )
                } catch (ex: Exception) {
                    MyApplicationKt.logException(ex, true)
                }
            }

            // Launch a coroutine to observe product changes after a delay
            CoroutineScope(Dispatchers.Main).launch {
                delay(500) // Non-blocking delay with coroutines
                productViewModel.observeProducts(channelId,productsList.toMutableList()) { products ->
                    productsList = products
                    selectedProduct = productsList[selectedPosition]!!

                    if (selectedVariantTitle.isNotEmpty()) {
                        loadProductDetails()
                        if (selectedProduct.options!!.size == 1) {
                            populateVariants(true)
                        } else {
                            populateVariants(false)
                        }
                    }
                }
            }

        } catch (ex: Exception) {
            MyApplicationKt.logException(ex, true)
        }
        // Set up outside the try above, so the picker and wishlist button are still wired if an
        // earlier step threw. The click opens the options panel and hides the header and product
        // strip.
        rootView!!.findViewById<LinearLayoutCompat>(R.id.llOptionSelect).setOnClickListener {
            rootView!!.findViewById<RelativeLayout>(R.id.rlOptionsList).visibility =
                View.VISIBLE
            rootView!!.findViewById<ConstraintLayout>(R.id.clProductDetails).visibility = View.VISIBLE
            rootView!!.findViewById<AppCompatImageView>(R.id.ivCloseOption).visibility =
                View.VISIBLE
            rootView!!.findViewById<CustomTextView>(R.id.tvCurrentItems).visibility =
                View.GONE
            rootView!!.findViewById<AppCompatImageView>(R.id.ivRightArrow).visibility =
                View.GONE
            rootView!!.findViewById<ConstraintLayout>(R.id.cltProductStrip).visibility =
                View.GONE
            if (noVariantsAvailable) {
                rootView!!.findViewById<CustomTextView>(R.id.tvNoVariantsData).visibility =
                    View.VISIBLE
            } else {
                rootView!!.findViewById<CustomTextView>(R.id.tvNoVariantsData).visibility =
                    View.GONE
            }
        }
        setupWishlistButton(selectedProduct)
    }


    // The heart starts filled when the local store already holds the product id. Each click first
    // rebuilds the cart product, then adds or removes it. Signed-in users with the wishlist
    // enabled go through WishlistApi and update the local store only on success. Everyone else
    // changes only the local store. Both failure callbacks do nothing.
    private fun setupWishlistButton(product: Product) {
        // --- Wishlist Button Click Logic ---
        val isAlreadyWishlisted = CartUtils.isInWishlist(
            (product.id.toString()),
            wishlistStore
        )
        if (isAlreadyWishlisted) {
            isWishlisted = true
            view?.findViewById<LottieAnimationView>(R.id.wishlistLottieView)!!.playAnimation()
        }
        rootView!!.findViewById<LottieAnimationView>(R.id.wishlistLottieView).setOnClickListener {
            try {
                // Rebuilds cart so that every getCart call below carries the current variant.
                loadProductDetails()
                if (!isWishlisted) {
                    // If not already wishlisted -> Add to Wishlist

                    if (AppConfig.isWishlistEnabled && UserSession.getCurrentUser() != null) {
                        WishlistApi.addToWishlist(product.id.toString(),
                            null,
                            object : WishlistApi.WishlistCallback {
                                override fun success() {
                                    CartUtils.addToWishlist(getCart(), getWishlistStore())

                                    getView()?.findViewById<LottieAnimationView>(R.id.wishlistLottieView)!!
                                        .playAnimation()

                                    Toast.makeText(
                                        requireContext(),
                                        TranslationUtils.translate(
                                           "wishlist_page_item_added_text",
                                            requireContext().getString(
                                                R.string.item_added_wishlist
                                            )
                                        ),
                                        Toast.LENGTH_SHORT
                                    ).show()

                                     AnalyticsEvents.trackProductInLiveVideo(   analyticsViewModel,  liveVideoResponse,   getCart(),   campaignId,   AnalyticsEvents.wishlistEvent)


                                }

                                override fun failure() {
                                }
                            })

                    } else {
                        CartUtils.addToWishlist(getCart(), getWishlistStore())

                        getView()?.findViewById<LottieAnimationView>(R.id.wishlistLottieView)!!
                            .playAnimation()

                        Toast.makeText(
                            requireContext(),
                            TranslationUtils.translate(
                                "wishlist_page_item_added_text",
                                requireContext().getString(
                                    R.string.item_added_wishlist
                                )
                            ),
                            Toast.LENGTH_SHORT
                        ).show()

                        AnalyticsEvents.trackProductInLiveVideo(   analyticsViewModel,  liveVideoResponse,   getCart(),   campaignId,  AnalyticsEvents.wishlistEvent)
                    }


                    // These hooks, the tracking and isWishlisted = true run as soon as the add is
                    // requested, whether or not the remote call has answered.
                    AppSetup.onAddedToWishlist(getCart(), requireContext())

                    AnalyticsTracker.trackAddToWishlist(requireContext(), getCart())

                    isWishlisted = true

                    // Event properties are the name, app name, product id, quantity as an integer
                    // and selling price.
                    val productDetails = JSONObject()
                    try {
                        productDetails.put("Name", getCart().name)
                        productDetails.put("App Name", AppConstants.APP_NAME)
                        productDetails.put("productId", getCart().productID)
                        val quantity = getCart().quantity
                        productDetails.put("quantity", quantity.toInt())
                        productDetails.put("price", getCart().sellingPrice)
                    } catch (ex: Exception) {
                        MyApplicationKt.logException(ex, true)
                    }
                    AnalyticsTracker.trackEvent("Added To Wishlist", productDetails, requireContext())

                } else {
                    // If already wishlisted -> Remove

                    if (AppConfig.isWishlistEnabled && UserSession.getCurrentUser() != null) {
                        // Removal identifies the item by the cart product's productID, while
                        // adding used product.id.
                        WishlistApi.removeFromWishlist(getCart().productID,
                            null,
                            object : WishlistApi.WishlistCallback {
                                override fun success() {
                                    CartUtils.removeFromWishlist(getCart().productID, getWishlistStore())

                                    isWishlisted = false
                                    getView()?.findViewById<LottieAnimationView>(R.id.wishlistLottieView)!!
                                        .cancelAnimation()
                                    // Reloading the heart animation resets it to its unfilled
                                    // start.
                                    getView()?.findViewById<LottieAnimationView>(R.id.wishlistLottieView)!!
                                        .setAnimation(R.raw.heart_favourite)

                                    Toast.makeText(
                                        requireContext(),
                                        TranslationUtils.translate("wishlist_page_item_removed_text",
                                            requireContext().getString(R.string.item_removed_wishlist)),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                                override fun failure() {
                                }
                            })
                    } else {
                        CartUtils.removeFromWishlist(getCart().productID, getWishlistStore())

                        isWishlisted = false
                        getView()?.findViewById<LottieAnimationView>(R.id.wishlistLottieView)!!
                            .cancelAnimation()
                        getView()?.findViewById<LottieAnimationView>(R.id.wishlistLottieView)!!
                            .setAnimation(R.raw.heart_favourite)


                        Toast.makeText(
                            requireContext(),
                            TranslationUtils.translate("wishlist_page_item_removed_text", requireContext().getString(R.string.item_removed_wishlist)),
                            Toast.LENGTH_SHORT
                        ).show()
                    }



                    // The removal hooks and event run on both paths. Unlike adding, isWishlisted
                    // becomes false only once the removal has succeeded.
                    AppSetup.onRemovedFromWishlist(getCart(), requireContext())
                    val productDetails = JSONObject()
                    try {
                        productDetails.put("Name", getCart().name)
                        productDetails.put("App Name", AppConstants.APP_NAME)
                    } catch (ex: Exception) {
                        MyApplicationKt.logException(ex, true)
                    }
                    AnalyticsTracker.trackEvent("Removed From Wishlist", productDetails, requireContext())
                }
            } catch (ex: Exception) {
                MyApplicationKt.logException(ex, true)
            }
        }
    }


    // Returns one formatted price when the lowest and highest variant prices are equal, otherwise
    // "min - max". Example: prices "10" and "25" give PriceFormatter.format(10.0) + " - " +
    // PriceFormatter.format(25.0). Prices "10" and "10" give just the single formatted value.
    private fun buildPriceRange(product: Product): String {
        try {
            variantPrices.clear()
            product.variants?.forEach {
                // Prices are parsed as Float. A null or unparseable price throws into the catch,
                // which skips the formatting below.
                variantPrices.add(it!!.price!!.toFloat())
                minPrice = variantPrices.minOrNull()
                maxPrice = variantPrices.maxOrNull()
            }

            minPriceText = PriceFormatter.format(minPrice)
            maxPriceText = PriceFormatter.format(maxPrice)
            priceRange = "$minPriceText - $maxPriceText"

        } catch (ex: Exception) {
            MyApplicationKt.logException(ex, true)
        }
        // Returns priceRange when the prices differ, or "" if priceRange was never set.
        return if (minPrice != null && maxPrice != null && minPrice == maxPrice)
            minPriceText!!
        else
            priceRange ?: ""
    }

    // Registers the action run after a successful add to cart while liveEnabled is true. Calling
    // it again replaces the earlier action.
    fun setAfterPurchaseListener(listner: () -> Unit) {
        afterPurchaseAction = listner
    }


    // Called by loadProductDetails with each rebuilt product.
    fun setCart(cart: CartProduct) {
        this.cart = cart
    }

    fun getCart() = cart

    // Null until setupViews creates the store.
    fun getWishlistStore() = wishlistStore


    // Each of these three helpers shows exactly one of llViewInCart, llAddCartOrBuyNow and
    // llBuyNow and hides the other two.
    private fun showBuyNowLayout() {
        rootView!!.findViewById<LinearLayoutCompat>(R.id.llViewInCart).visibility = View.GONE
        rootView!!.findViewById<LinearLayoutCompat>(R.id.llAddCartOrBuyNow).visibility = View.GONE
        rootView!!.findViewById<LinearLayoutCompat>(R.id.llBuyNow).visibility = View.VISIBLE
    }

    private fun showViewInCartLayout() {
        rootView!!.findViewById<LinearLayoutCompat>(R.id.llViewInCart).visibility = View.VISIBLE
        rootView!!.findViewById<LinearLayoutCompat>(R.id.llAddCartOrBuyNow).visibility = View.GONE
        rootView!!.findViewById<LinearLayoutCompat>(R.id.llBuyNow).visibility = View.GONE
    }

    // Restores full opacity and clicks.
    private fun enableAddToCartButton() {
        rootView!!.findViewById<CustomTextView>(R.id.tvAddToCart).isEnabled = true
        rootView!!.findViewById<CustomTextView>(R.id.tvAddToCart).isClickable = true
        rootView!!.findViewById<LinearLayoutCompat>(R.id.llAddCartOrBuyNow).alpha = 1f
        rootView!!.findViewById<LinearLayoutCompat>(R.id.llViewInCart).visibility = View.GONE
        rootView!!.findViewById<LinearLayoutCompat>(R.id.llAddCartOrBuyNow).visibility = View.VISIBLE
        rootView!!.findViewById<LinearLayoutCompat>(R.id.llBuyNow).visibility = View.GONE
    }

    // Keeps the button visible at half opacity but stops it from taking clicks.
    private fun disableAddToCartButton() {
        rootView!!.findViewById<CustomTextView>(R.id.tvAddToCart).isEnabled = false
        rootView!!.findViewById<CustomTextView>(R.id.tvAddToCart).isClickable = false
        rootView!!.findViewById<LinearLayoutCompat>(R.id.llAddCartOrBuyNow).alpha = .5f
        rootView!!.findViewById<LinearLayoutCompat>(R.id.llViewInCart).visibility = View.GONE
        rootView!!.findViewById<LinearLayoutCompat>(R.id.llAddCartOrBuyNow).visibility = View.VISIBLE
        rootView!!.findViewById<LinearLayoutCompat>(R.id.llBuyNow).visibility = View.GONE

    }



    // Order matters here. wishlistStore must exist before initSingleProductUI reaches
    // setupWishlistButton, and the getView lookups need the view that onCreateView returned. The
    // details container then acts as a close control: it shuts an open options panel, otherwise it
    // dismisses the sheet.
    fun setupViews(view: View) {
        applyRtlLayout(view)
        updateCartButtonVisibility()
        updateButtonLabels()
        wishlistStore = CartHelper(requireContext())
          if (isSingleProduct) initSingleProductUI() else initMultiProductUI()
        getView()?.findViewById<ConstraintLayout>(R.id.clProductDetails)!!.setOnClickListener {
            if (rootView!!.findViewById<RelativeLayout>(R.id.rlOptionsList).isShown) {
                rootView!!.findViewById<RelativeLayout>(R.id.rlOptionsList).visibility =
                    View.GONE
                rootView!!.findViewById<AppCompatImageView>(R.id.ivCloseOption).visibility =
                    View.GONE
                rootView!!.findViewById<CustomTextView>(R.id.tvCurrentItems).visibility =
                    View.VISIBLE
                rootView!!.findViewById<ConstraintLayout>(R.id.clProductDetails).visibility =
                    View.VISIBLE
                rootView!!.findViewById<AppCompatImageView>(R.id.ivRightArrow).visibility =
                    View.VISIBLE
                rootView!!.findViewById<ConstraintLayout>(R.id.cltProductStrip).visibility =
                    View.VISIBLE
            } else
                dismiss()
        }
        setupDialogKeyListener()
    }

    // Sets translated labels, falling back to string resources. The safe calls skip any view the
    // layout lacks. tvBuy gets the sold-out label.
    private fun updateButtonLabels() {
        try {
            getView()?.findViewById<CustomTextView>(R.id.tvAddToCart)?.text =
                TranslationUtils.translate(
                    LiveVideoStrings.addToCartButton,
                    resources.getString(R.string.str_live_video_add_to_cart)
                )

            getView()?.findViewById<CustomTextView>(R.id.tvBuy)?.text = TranslationUtils.translate(
                LiveVideoStrings.outOfStockButton,resources.getString(
                    R.string.str_live_video_soldout))

            getView()?.findViewById<CustomTextView>(R.id.tvViewCart)?.text =
                TranslationUtils.translate(
                    LiveVideoStrings.viewCartButton,
                    resources.getString(R.string.str_live_video_view_cart)
                )
        } catch (ex: Exception) {
            MyApplicationKt.logException(ex, true)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment observes its own lifecycle, registered before its arguments are read back.
        lifecycle.addObserver(this)
        // A recreated sheet takes its arguments back (the products and the sale from JSON); the
        // cart callback is not restored.
        if (savedInstanceState != null) requireArguments().let {
            // The Array type tells Gson the element class, and the result is turned into a list.
            productsList = Gson().fromJson(it.getString("productsList"), Array<Product?>::class.java).toList()
            selectedPosition = it.getInt("selectedPosition"); isSingleProduct = it.getBoolean("isSingleProduct")
            campaignId = it.getString("campaignId")!!; channelId = it.getString("channelId")!!
            liveEnabled = it.getBoolean("liveEnabled"); productPrice = it.getString("productPrice")!!
            liveVideoResponse = Gson().fromJson(it.getString("liveVideoResponse"), LiveVideoResponse::class.java)
        }
        selectedProduct = productsList[selectedPosition]!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_product_bottom_sheet, container, false)
        // Kept in rootView so helpers can find views before getView is usable, for example inside
        // callbacks.
        rootView = view
        return view
    }

    // Example: with isExpanded true and dismissFlag 0, the first dismiss sets the flag to 1 and
    // leaves isExpanded true. The next dismiss finds the flag at 1, resets it to 0 and clears
    // isExpanded. With isExpanded false, every dismiss keeps the flag at 0.
    override fun onDismiss(dialog: DialogInterface) {
        // Keep the expanded state through one dismiss, reset it on the next
        if (LiveVideoProductAdapter.isExpanded && dismissFlag == 0) {
            dismissFlag = 1
        } else {
            dismissFlag = 0
            LiveVideoProductAdapter.isExpanded = false
        }

        super.onDismiss(dialog)
    }

    // Refreshes price and buttons when the sheet resumes, for example after another screen changed
    // the cart. With no chosen variant, nothing is rebuilt.
    override fun onResume() {
        super.onResume()
        if (selectedVariantTitle.isNotEmpty()) {
            loadProductDetails()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog already exists once the view is created, so the window animation is set
        // before the views are wired.
        dialog!!.window!!.attributes.windowAnimations =
            R.style.DialogAnimation
        setupViews(view)
    }

    companion object {
        /**
         * Companion field shared by every instance for the life of the process, so one sheet's
         * dismiss affects the next sheet's.
         */
        private var dismissFlag = 0
    }
}
