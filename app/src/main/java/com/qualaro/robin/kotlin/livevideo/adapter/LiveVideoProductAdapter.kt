/*
 * Shows the products of a live video as rows with image, title, first-variant price and discount,
 * a buy button and a wishlist heart. The number of rows is capped at maxVisibleCount unless
 * showAll is set. A buy tap records in the shared companion flag isExpanded whether it came from
 * the capped list, then hands the row position to onBuyButtonClick. A heart tap builds a fresh
 * CartProduct from the row's product and then removes or adds it. When the wishlist feature is on
 * and a user is signed in, this goes through WishlistApi and the local CartHelper store is updated
 * only on success; otherwise the local store is changed directly. App hooks and analytics events
 * follow in both cases.
 */
package com.qualaro.robin.kotlin.livevideo.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.database.CartHelper
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.analytics.AnalyticsEvents
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.data.model.response.livevideo.LiveVideoResponse
import com.qualaro.robin.kotlin.data.model.response.livevideo.Product
import com.qualaro.robin.kotlin.data.model.response.product.ProductVariant
import com.qualaro.robin.kotlin.viewmodel2.BlynkAnalyticsViewModel
import com.qualaro.utils.AnalyticsTracker
import com.qualaro.utils.AppSetup
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.TranslationUtils

import app.cart.limits.WishlistApi
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.Product as CartProduct
import app.product.model.UserSession

import org.json.JSONObject

import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Entries of products may be null; a null entry makes its row's bind throw and be logged.
 * onBuyButtonClick receives the adapter position of the tapped row, not a product.
 */
class LiveVideoProductAdapter(
    val products: List<Product?>,
    val mContext: Context,
    private val maxVisibleCount: Int,
    private val showAll: Boolean,
    private val blynkAnalyticsViewModel: BlynkAnalyticsViewModel,
    private val liveVideoResponse: LiveVideoResponse,
    private val campaignId: String,
    private val onBuyButtonClick: (Int) -> Unit // Pass position
) : RecyclerView.Adapter<LiveVideoProductAdapter.ProductViewHolder>() {

    /**
     * Looks up each child view once per inflated row. Every property has a non-null type, so an id
     * missing from the inflated layout makes construction throw.
     */
    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: CustomTextView = itemView.findViewById(ViewIds.tvProductName)
        val imageView: AppCompatImageView = itemView.findViewById(ViewIds.ivProductImage)
        val variantList: RecyclerView = itemView.findViewById(ViewIds.rvProductVariants)
        val priceText: CustomTextView = itemView.findViewById(ViewIds.tvProductPrice)
        val compareAtPriceText: CustomTextView = itemView.findViewById(ViewIds.tvCompareAtPrice)
        val discountText: CustomTextView = itemView.findViewById(ViewIds.tvDiscount)
        val buyNowText: CustomTextView = itemView.findViewById(ViewIds.tvAddCartOrBuyNow)
        val addCartLayout: LinearLayoutCompat = itemView.findViewById(ViewIds.llAddCartOrBuyNow)
        val wishlistAnimation: LottieAnimationView = itemView.findViewById(ViewIds.lottieButtonMultiProductWishlist)
    }

    /**
     * Equals the smaller of maxVisibleCount and products.size unless showAll is set; e.g. a cap of
     * 3 shows 3 of 5 products but both of 2.
     */
    override fun getItemCount() = if (showAll) products.size else {
        if (maxVisibleCount < products.size) maxVisibleCount else products.size
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {

        try {
            // Everything below sits in one try, so the first failing step (a null product, a null
            // variant list or a null first variant) skips the rest of the bind, including the
            // click listeners and the wishlist state. The recycled row then keeps those of the
            // product it showed before.
            val product = products[position]!!
            holder.nameText.text = product.title
            if (product.image != null && product.image?.src != null) {
                CommonUtils.loadImage(holder.imageView, products[position]!!.image?.src!!, mContext)
            }
            wishlistStore = CartHelper(mContext)
            // OR-ing the flag keeps it set without disturbing other paint flags, so repeated binds
            // of a recycled row leave the flags unchanged.
            holder.compareAtPriceText.paintFlags = (holder.compareAtPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
            // Only the first variant's prices are shown. With an empty variant list the price
            // views are not touched and keep a recycled row's earlier text.
            if(products[position]!!.variants!!.isNotEmpty()) bindPrice(products[position]!!.variants!![0]!!, holder)

            // The listener captures the bind-time position. isExpanded becomes true for a tap from
            // the capped list and false for one from the full list, and it is set before the
            // callback, so code the callback runs sees the new value.
            holder.buyNowText.setOnClickListener {
                isExpanded = !showAll
                onBuyButtonClick(position)
            }

            // Only the full list switches text to white and there is no else branch; showAll is
            // fixed per adapter, so its rows never need resetting.
            if (showAll){
                holder.priceText.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                holder.nameText.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            }
            applyRoundedBackground(holder.addCartLayout)
            bindWishlistButton(product, holder, position)
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself; the parent is still passed
     * so the layout's params apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_live_video_product_item, parent, false)
        return ProductViewHolder(view)
    }

    /**
     * A missing compareAtPrice counts as 0, which hides the struck-through price and the discount.
     * A null price throws before any view changes, so the price text keeps its old value.
     */
    private fun bindPrice(variant: ProductVariant, holder: ProductViewHolder) {
        try {
            val compareAtPrice =  variant.compareAtPrice?.toFloat() ?: 0f
            val price = variant.price!!.toFloat()

            // The old price and discount appear only when compareAtPrice is nonzero and above
            // price; e.g. 50 against 40 shows them, while 40 against 40 or 30 against 40 hides
            // them.
            if (compareAtPrice == price || compareAtPrice == 0f || compareAtPrice < price) {
                holder.compareAtPriceText.visibility = View.GONE
                holder.discountText.visibility = View.GONE
            } else {
                DecimalFormat("#").roundingMode = RoundingMode.CEILING
                holder.compareAtPriceText.visibility = View.VISIBLE
                holder.discountText.visibility = View.VISIBLE
                holder.compareAtPriceText.text = PriceFormatter.format(compareAtPrice)
                holder.priceText.text = PriceFormatter.format(price)

                // Percentage off the old price: (50 − 40) / 50 × 100 = 20. In this branch
                // compareAtPrice exceeds price, so the result is positive unless compareAtPrice is
                // negative, and the else below then hides both views.
                val discount = (compareAtPrice - price) / compareAtPrice * 100
                if (discount > 0) {
                    holder.discountText.text = PriceFormatter.formatDiscount(discount)
                } else {
                    holder.compareAtPriceText.visibility = View.GONE
                    holder.discountText.visibility = View.GONE
                }
            }
            // Set on every path, so the current price replaces recycled text even when the old
            // price is hidden.
            holder.priceText.text = PriceFormatter.format(price)
            holder.variantList.visibility = View.GONE
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * A new drawable is made per call. An unparsable ACCENT_COLOR throws from parseColor, is
     * logged, and leaves the layout's own background.
     */
    private fun applyRoundedBackground(view: View) {
        try {
            val shape = GradientDrawable()
            shape.cornerRadius = 10f
            shape.setColor(Color.parseColor(AppConstants.ACCENT_COLOR))
            view.background = shape
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * Replaced on every bind. Click callbacks read this field when they run, so every row uses the
     * helper from the most recent bind, not the one made during its own bind.
     */
    var wishlistStore: CartHelper? = null
    /**
     * Not filled: each wishlist tap fills a CartProduct of its own (fillProductData), so a second
     * tap before a reply arrives does not change what the first callback stores.
     */
    val selectedProduct = CartProduct()
    /**
     * The product's own fields are set first, so a product with an empty variant list or no
     * image is still itself. The loop overwrites the variant fields for each variant, so the
     * last variant's id, sku and prices win.
     */
    private fun fillProductData(i: Int):CartProduct {
        val selectedProduct = CartProduct()
        try {
            selectedProduct.name = products[i]!!.title
            selectedProduct.productID = products[i]!!.id.toString()
            selectedProduct.imageUrl = products[i]!!.image?.src.orEmpty()
            selectedProduct.vendor = products[i]!!.vendor
            selectedProduct.handle = products[i]!!.handle
            // A null variant list, a null variant or a null price throws inside this try. The
            // catch then returns the product with whatever fields were set so far. An empty list
            // leaves every variant field at its CartProduct default.
            for (variant in products[i]!!.variants!!) {
                selectedProduct.optionString = variant!!.id
                selectedProduct.optionTitle = variant.title
                selectedProduct.sku = variant.sku
                selectedProduct.availableQuantity = variant.inventoryQuantity
                selectedProduct.quantity = 1
                selectedProduct.barcode = variant.barcode
                selectedProduct.retailPrice = variant.compareAtPrice?.toFloat() ?: 0f
                selectedProduct.sellingPrice = variant.price!!.toFloat()
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }

        return selectedProduct
    }

    private fun bindWishlistButton(
        product: Product,
        holder: ProductViewHolder,
        i: Int
    ) {
        try {
            // The initial heart state comes from the local store only and is read once at bind
            // time.
            if (CartUtils.isInWishlist(
                    product.id.toString(),
                    wishlistStore
                )
            ) {
                holder.wishlistAnimation.playAnimation()
            } else {
                // A recycled row may still show an earlier product's heart.
                holder.wishlistAnimation.cancelAnimation()
                holder.wishlistAnimation.progress = 0f
            }

            holder.wishlistAnimation.setOnClickListener {
                // This must run before the membership check because every branch below reads
                // selectedProduct, this tap's own.
                val selectedProduct = fillProductData(i)
                // Membership is read again at tap time, so a change made since the bind, on this
                // row or another showing the same product, still picks the right branch.
                if (CartUtils.isInWishlist(        // item already in wishlist
                        product.id.toString(),
                        wishlistStore
                    )
                ) {
                    // The local store, heart and toast change only in success. Failure does
                    // nothing, so the item stays in the store and the heart stays as it was.
                    if (AppConfig.isWishlistEnabled && UserSession.getCurrentUser() != null) {
                        WishlistApi.removeFromWishlist(
                            selectedProduct.productID,
                            null,
                            object : WishlistApi.WishlistCallback {
                                override fun success() {
                                    CartUtils.removeFromWishlist(
                                        selectedProduct.productID,
                                        wishlistStore
                                    )
                                    holder.wishlistAnimation.cancelAnimation()
                                    holder.wishlistAnimation.setAnimation(R.raw.heart_favourite)
                                    Toast.makeText(
                                        mContext, TranslationUtils.translate(
                                            "wishlist_page_item_removed_text",
                                            mContext.getString(R.string.item_removed_wishlist)
                                        ), Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }

                                override fun failure() {
                                }
                            })
                    } else {
                        CartUtils.removeFromWishlist(
                            selectedProduct.productID,
                            wishlistStore
                        )
                        holder.wishlistAnimation.cancelAnimation()
                        holder.wishlistAnimation.setAnimation(R.raw.heart_favourite)
                        Toast.makeText(
                            mContext, TranslationUtils.translate(
                                "wishlist_page_item_removed_text",
                                mContext.getString(R.string.item_removed_wishlist)
                            ), Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                    // These hooks and the event below run as soon as the branch above returns. On
                    // the server path the request is still pending, so they fire whether or not it
                    // later succeeds.
                    AppSetup.onRemovedFromWishlist(selectedProduct, mContext)
                    val obj = JSONObject()
                    // A failing put is logged and the event is still sent with the fields set
                    // before it.
                    try {
                        obj.put("Name", selectedProduct.name)
                        obj.put("App Name", AppConstants.APP_NAME)
                    } catch (e: Exception) {
                        MyApplicationKt.logException(e, true)
                    }

                    AnalyticsTracker.trackEvent(
                        "Removed From Wishlist",
                        obj,
                        mContext
                    )
                } else {        // item not in wishlist yet

                    if (AppConfig.isWishlistEnabled && UserSession.getCurrentUser() != null) {
                        // The request is keyed by product.id, while the removal above uses
                        // selectedProduct.productID; fillProductData sets the latter from the same
                        // id.
                        WishlistApi.addToWishlist(
                            product.id.toString(),
                            null,
                            object : WishlistApi.WishlistCallback {
                                override fun success() {
                                        CartUtils.addToWishlist(
                                            selectedProduct,
                                            wishlistStore
                                        )
                                        holder.wishlistAnimation.playAnimation()

                                        Toast.makeText(
                                            mContext, TranslationUtils.translate(
                                                "wishlist_page_item_added_text",
                                                mContext.getString(R.string.item_added_wishlist)
                                            ), Toast.LENGTH_SHORT
                                        ).show()

                                        // The live-video wishlist event fires only once the add is
                                        // stored locally: inside success here, and directly in the
                                        // local branch below. The general hooks after this branch
                                        // do not wait for it.
                                        AnalyticsEvents.trackProductInLiveVideo(blynkAnalyticsViewModel, liveVideoResponse, selectedProduct, campaignId, AnalyticsEvents.wishlistEvent)
                                }

                                override fun failure() {
                                }
                            })
                    } else {
                        CartUtils.addToWishlist(
                            selectedProduct,
                            wishlistStore
                        )

                        holder.wishlistAnimation.playAnimation()
                        Toast.makeText(
                            mContext, TranslationUtils.translate(
                                "wishlist_page_item_added_text",
                                mContext.getString(R.string.item_added_wishlist)
                            ), Toast.LENGTH_SHORT
                        ).show()

                        AnalyticsEvents.trackProductInLiveVideo(blynkAnalyticsViewModel, liveVideoResponse, selectedProduct, campaignId, AnalyticsEvents.wishlistEvent)


                    }
                    AppSetup.onAddedToWishlist(
                        selectedProduct,
                        mContext
                    )

                    AnalyticsTracker.trackAddToWishlist(mContext, selectedProduct)
                    val obj = JSONObject()
                    try {
                        obj.put("Name", selectedProduct.name)
                        obj.put("App Name", AppConstants.APP_NAME)
                        obj.put("productId", selectedProduct.productID)
                        // quantity is 1 when the product has at least one variant. sellingPrice is
                        // the last variant's price, which can differ from the first variant's
                        // price shown in the row.
                        obj.put("quantity", selectedProduct.quantity.toInt())
                        obj.put("price", selectedProduct.sellingPrice)
                    } catch (e: Exception) {
                        MyApplicationKt.logException(e, true)
                    }

                    AnalyticsTracker.trackEvent(
                        "Added To Wishlist",
                        obj,
                        mContext
                    )
                }
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    companion object {
        /**
         * Kept on the companion, so it is one value shared by every adapter instance and outlives
         * any one list; only buy taps in this adapter write it.
         */
        var isExpanded = false
    }
}
