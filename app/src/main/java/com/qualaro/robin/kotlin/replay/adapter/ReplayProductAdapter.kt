/*
 * Shows the products linked to a replay video as rows. Each row has a name, an image, prices taken
 * from the first variant, a discount badge, a wishlist heart and play and buy buttons. Each row's
 * data binding receives the adapter and the product, which gives the layout access to
 * onBuyButtonClicked and publishStartTime. A tap on the heart goes to WishlistApi when the
 * wishlist feature is on and a user is signed in; otherwise it writes straight to the local store
 * through CartUtils. Both paths update the heart, show a toast and send analytics. State shared
 * across calls: WishlistStore is replaced on every bind and read by later clicks, and the
 * companion's buyClicked flag is shared by all instances.
 */
package com.qualaro.robin.kotlin.replay.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.cart.limits.WishlistApi
import app.cart.limits.WishlistApi.WishlistCallback
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.Product
import app.product.model.UserSession
import com.airbnb.lottie.LottieAnimationView
import com.spoonstream.botella.R
import com.qualaro.robin.database.CartHelper
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.databinding.LayoutReplayLiveVideoProductItemBinding
import com.qualaro.robin.kotlin.customWidget.CustomMaterialButton
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.data.model.response.product.ProductVariant
import com.qualaro.robin.kotlin.data.model.response.livevideo.Product as ReplayProduct
import com.qualaro.robin.kotlin.viewmodel2.BlynkAnalyticsViewModel
import com.qualaro.robin.kotlin.viewmodel2.ReplayViewModel
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.layout.LiveVideoUtils
import com.qualaro.robin.kotlin.analytics.AnalyticsEvents
import com.qualaro.robin.kotlin.strings.LocalizationHelper
import com.qualaro.utils.AnalyticsTracker
import com.qualaro.utils.AppSetup
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.TranslationUtils
import org.json.JSONObject
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * products may contain nulls, but every bind dereferences its entry with !!, so a null entry
 * throws and the catch in onBindViewHolder logs it. onBuyButtonClick receives the adapter position
 * of the tapped row.
 */
class ReplayProductAdapter(
    val products: List<ReplayProduct?>,
    private val replayLiveVideoViewModel: ReplayViewModel,
    private val mContext: Context,
    private val blynkAnalyticsViewModel: BlynkAnalyticsViewModel,
    private val campaignId: String,
    private val onBuyButtonClick: (position: Int) -> Unit
) : RecyclerView.Adapter<ReplayProductAdapter.ReplayProductViewHolder>() {

    /**
     * Null until the first bind, then a new CartHelper on every bind. Wishlist checks and clicks
     * use whichever instance was created last.
     */
    var WishlistStore: CartHelper? = null
        private set
    /**
     * Not filled: each wishlist click fills a Product of its own (fillCartProduct), so a callback
     * that returns after another click still reads its own item.
     */
    val cartProduct = Product()

    class ReplayProductViewHolder(private val binding: LayoutReplayLiveVideoProductItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        // Common UI elements
        val productNameText: CustomTextView = binding.tvReplayProductName
        val productImage: AppCompatImageView = binding.imgReplayProduct
        val sellingPriceText: CustomTextView = binding.tvReplaySellingPrice
        val retailPriceText: CustomTextView = binding.tvReplayLiveRetailPrice
        val discountText: CustomTextView = binding.tvReplayDiscount
        val buyButton: CustomMaterialButton = binding.btnReplayBuy
        val playButton:CustomMaterialButton = binding.btnReplayPlay

        val wishlistAnimation: LottieAnimationView = binding.lottieButtonReplayProductWishlist

        // Writes the position into the bound product's adapterPosition, so the shared product
        // object is changed. executePendingBindings applies the binding now instead of on the next
        // frame, so the row shows the new product before it is drawn.
        fun bind(productItem: ReplayProduct, position: Int) {
            binding.setProductItem(productItem)
            val boundItem = binding.getProductItem()
            boundItem?.adapterPosition = position
            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplayProductViewHolder {
        val binding = DataBindingUtil.inflate<LayoutReplayLiveVideoProductItemBinding>(
            LayoutInflater.from(parent.context),
            R.layout.layout_replay_live_video_product_item,
            parent,
            false
        )
        // Set once per inflated binding, and kept across every later rebind of this holder.
        binding.setAdapter(this@ReplayProductAdapter)

        return ReplayProductViewHolder(binding)
    }

    /**
     * Everything runs in one try, so the first failure skips the rest of the row. For example,
     * null variants stops the bind before the wishlist button and holder.bind are set up.
     */
    override fun onBindViewHolder(holder: ReplayProductViewHolder, position: Int) {
        try {

            // Buttons
            holder.playButton.text = TranslationUtils.translate(LocalizationHelper.playKey(), mContext.getString(R.string.lable_play))
            holder.buyButton.text = TranslationUtils.translate(LocalizationHelper.buyKey(), mContext.getString(R.string.buy))

            // Common content
            holder.productNameText.text = products[position]!!.title


            // Product Image
            if (products[position]!!.image != null && products[position]!!.image!!.src != null) {
                CommonUtils.loadImage(
                    holder.productImage,
                    products[position]!!.image?.src!!,
                    mContext
                )
            }


            // The strike-through flag is OR-ed in, so other paint flags stay set and repeated
            // binds change nothing.
            holder.retailPriceText.paintFlags = holder.retailPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            WishlistStore = CartHelper(mContext)


            // Only the first variant sets the displayed prices. With no variants, bindPrice is
            // skipped and the price views are emptied.
            if (products[position]!!.variants!!.isNotEmpty()) {
                bindPrice(products[position]!!.variants!![0]!!, holder, products[position]!!)
            } else {
                holder.sellingPriceText.text = ""
                holder.retailPriceText.visibility = View.GONE
                holder.discountText.visibility = View.GONE
            }

            bindWishlistButton(products[position]!!, holder, position)

            // parseColor throws on a malformed color string. The catch below then logs it, and
            // holder.bind is skipped.
            holder.buyButton.setBackgroundColor(Color.parseColor(AppConstants.ACCENT_COLOR))


            // Bind to data binding for action callbacks
            holder.bind(products[position]!!, position)

        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, true)
        }
    }

     /**
      * Sets the shared buyClicked flag before the callback runs, so the callback already sees it
      * as true.
      */
     fun onBuyButtonClicked(position: Int) {
         buyClicked = true
        onBuyButtonClick(position)
    }

    /**
     * Writes the product's start time into the value returned by getSelectedVideoId, where
     * observers of the view model can read it.
     */
    fun publishStartTime(productItem: ReplayProduct) {
        replayLiveVideoViewModel.getSelectedVideoId().value = (productItem.productStartTime)
    }

    override fun getItemCount(): Int = products.size

    /**
     * Decides whether the strike-through retail price and the discount are shown. A null price
     * throws at its !!, and the catch logs it. That exception also skips the final
     * updatePriceRange text.
     */
    private fun bindPrice(
        variant: ProductVariant,
        holder: ReplayProductViewHolder,
        product: ReplayProduct
    ) {
        try {
            var sellingPrice = 0F
            var retailPrice = 0F

            // A missing compareAtPrice becomes 0, and the check below then hides the retail price
            // and the discount.
            retailPrice = if (variant.compareAtPrice != null) {
                variant.compareAtPrice!!.toFloat()
            } else 0F

            sellingPrice = variant.price!!.toFloat()

            // The retail price and discount are hidden unless retail is strictly greater than
            // selling. For example, retail 80 with selling 80 hides both.
            if (retailPrice == sellingPrice || retailPrice == 0f ||  retailPrice < sellingPrice) {
                holder.retailPriceText.visibility = View.GONE
                holder.discountText.visibility = View.GONE

            } else {
                val format = DecimalFormat("#")
                format.roundingMode = RoundingMode.CEILING

                holder.retailPriceText.visibility = View.VISIBLE
                holder.discountText.visibility = View.VISIBLE

                holder.retailPriceText.text = PriceFormatter.format(retailPrice)
                holder.sellingPriceText.text = PriceFormatter.format(sellingPrice)

                // With retail 100 and selling 80, this gives (100 − 80) / 100 × 100 = 20, which
                // formatDiscount turns into the badge text.
                val discount = ((retailPrice - sellingPrice) / retailPrice) * 100
                if (discount > 0) {
                    holder.discountText.text = PriceFormatter.formatDiscount(discount)
                } else {
                    holder.retailPriceText.visibility = View.GONE
                    holder.discountText.visibility = View.GONE
                }
            }
            // Whatever was set earlier, the selling price shown in the end is the text from
            // LiveVideoUtils.updatePriceRange.
            holder.sellingPriceText.text = LiveVideoUtils.updatePriceRange(product)
        } catch (e: Exception) {
            MyApplicationKt.logException(e = e, isRemoteLoggingEnabled = true)
        }

    }

    /**
     * Builds a new Product on every call. With no variants, only the name and id are set. If an
     * exception is thrown partway through, the partly filled Product is still returned.
     */
    private fun fillCartProduct(position: Int): Product {
        val cartProduct = Product()
        try {
            // The product's name and id come first; each variant then overwrites the same fields,
            // so cartProduct ends up holding the last variant's data.
            cartProduct.name = products[position]!!.title
            cartProduct.productID = products[position]!!.id.toString()
            for (item in products[position]!!.variants!!) {
                cartProduct.optionString = item!!.id
                cartProduct.optionTitle = item.title
                cartProduct.sku = item.sku
                cartProduct.availableQuantity = item.inventoryQuantity
                cartProduct.quantity = 1
                cartProduct.barcode = item.barcode

                cartProduct.retailPrice = item.compareAtPrice?.toFloat() ?: 0F
                cartProduct.sellingPrice = item.price!!.toFloat()

                // A product without an image throws here. The returned item then lacks the image
                // URL, vendor and handle, although the prices of the current variant are already
                // set.
                cartProduct.imageUrl = products[position]!!.image!!.src!!

                cartProduct.vendor = products[position]!!.vendor
                cartProduct.handle = products[position]!!.handle
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
        return cartProduct
    }

    private fun bindWishlistButton(
        product: ReplayProduct,
        holder: ReplayProductViewHolder,
        position: Int
    ) {
        try {
            // Restores the filled heart for items already in the wishlist, and empties it for the
            // others, since a recycled holder can keep a filled heart from another item.
            if (CartUtils.isInWishlist(
                    product.id.toString(),
                    WishlistStore
                )
            ) {
                holder.wishlistAnimation.playAnimation()
            } else {
                holder.wishlistAnimation.cancelAnimation()
                holder.wishlistAnimation.progress = 0f
            }

            // Set click listener for wishlist button
            holder.wishlistAnimation.setOnClickListener { view ->
                onWishlistClick(position, product, holder, view)
            }


        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, true)
        }
    }

    /**
     * The local store decides between removing and adding. The heart and the toast follow from
     * that, not from the heart's current state.
     */
    private fun onWishlistClick(
        position: Int,
        productItem: ReplayProduct,
        holder: ReplayProductViewHolder,
        view: View
    ) {
        // Fills this click's cartProduct first; every branch below reads from it.
        val cartProduct = fillCartProduct(position)
        // Check if the product is already in the wishlist
        if (CartUtils.isInWishlist(
                productItem.id.toString(),
                WishlistStore
            )
        ) {
            // The local store and the heart change only when the remote removal succeeds. On
            // failure, both stay as they were.
            val callback: WishlistCallback = object : WishlistCallback {
                override fun success() {
                    // Handle successful wishlist removal
                    CartUtils.removeFromWishlist(
                        cartProduct.getProductID(),
                        WishlistStore
                    )
                    holder.wishlistAnimation.cancelAnimation()
                    holder.wishlistAnimation.setAnimation(R.raw.heart_animation)
                    holder.wishlistAnimation.progress = 0f
                    Toast.makeText(
                        mContext,
                        TranslationUtils.translate(
                            "wishlist_page_item_removed_text",
                            mContext.getString(R.string.item_removed_wishlist)
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun failure() {
                    // Handle failure case (no action needed)
                }
            }

            // The remote path needs both the wishlist feature and a signed-in user. Any other
            // combination updates only the local store, right away.
            if (AppConfig.isWishlistEnabled && UserSession.getCurrentUser() != null) {
                WishlistApi.removeFromWishlist(
                    cartProduct.getProductID(),
                    null,
                    callback
                )
            } else {
                // Handle the case when the wishlist feature is disabled or no user session
                CartUtils.removeFromWishlist(
                    cartProduct.getProductID(),
                    WishlistStore
                )
                holder.wishlistAnimation.cancelAnimation()
                holder.wishlistAnimation.setAnimation(R.raw.heart_animation)
                holder.wishlistAnimation.progress = 0f
                Toast.makeText(
                    mContext,
                    TranslationUtils.translate(
                        "wishlist_page_item_removed_text",
                        mContext.getString(R.string.item_removed_wishlist)
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            }

            // Runs as soon as the request has been started, without waiting for the remote
            // callback. So this hook and the analytics below fire even when the removal later
            // fails.
            AppSetup.onRemovedFromWishlist(cartProduct, mContext)

            // Track removal from wishlist with analytics
            val properties = JSONObject()
            try {
                properties.put("Name", cartProduct.getName())
                properties.put("App Name", AppConstants.APP_NAME)
            } catch (e: java.lang.Exception) {
                MyApplicationKt.logException(e, true)
            }
            AnalyticsTracker.trackEvent(
                "Removed From Wishlist",
                properties,
                mContext
            )
        } else {
            // Product is not in the wishlist, so add it
            val callback: WishlistCallback = object : WishlistCallback {
                // On success, the item is saved locally, the heart plays and a replay wishlist
                // event is recorded for campaignId.
                override fun success() {
                    // Handle successful wishlist addition
                    CartUtils.addToWishlist(
                        cartProduct,
                        WishlistStore
                    )
                    holder.wishlistAnimation.playAnimation()
                    Toast.makeText(
                        mContext,
                        TranslationUtils.translate(
                            "wishlist_page_item_added_text",
                            mContext.getString(R.string.item_added_wishlist)
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                    AnalyticsEvents.trackReplayEvent(
                        blynkAnalyticsViewModel,
                        cartProduct,
                        campaignId,
                        AnalyticsEvents.wishlistEvent
                    )
                }

                override fun failure() {
                    // Handle failure case (no action needed)
                }
            }

            if (AppConfig.isWishlistEnabled && UserSession.getCurrentUser() != null) {
                // The remote add sends productItem's id, while the local store receives the whole
                // cartProduct built from the last variant.
                WishlistApi.addToWishlist(
                    productItem.id.toString(),
                    null,
                    callback
                )
            } else {
                // Handle the case when the wishlist feature is disabled or no user session
                CartUtils.addToWishlist(
                    cartProduct,
                    WishlistStore
                )
                holder.wishlistAnimation.playAnimation()
                Toast.makeText(
                    mContext,
                    TranslationUtils.translate(
                        "wishlist_page_item_added_text",
                        mContext.getString(R.string.item_added_wishlist)
                    ),
                    Toast.LENGTH_SHORT
                ).show()
                AnalyticsEvents.trackReplayEvent(
                    blynkAnalyticsViewModel,
                    cartProduct,
                    campaignId,
                    AnalyticsEvents.wishlistEvent
                )
            }

            // As with removal, this hook and the tracking below run without waiting for the remote
            // add to finish.
            AppSetup.onAddedToWishlist(cartProduct, mContext)


            // Track addition to wishlist with analytics
            AnalyticsTracker.trackAddToWishlist(
                mContext,
                cartProduct
            )
            // quantity is 1 when the product has at least one variant. price is the selling price
            // of the last variant, not the first variant shown in the row.
            val properties = JSONObject()
            try {
                properties.put("Name", cartProduct.getName())
                properties.put("App Name", AppConstants.APP_NAME)
                properties.put("productId", cartProduct.getProductID())
                properties.put("quantity", cartProduct.getQuantity().toInt())
                properties.put("price", cartProduct.getSellingPrice())

            } catch (e: java.lang.Exception) {
                MyApplicationKt.logException(e, true)
            }
            AnalyticsTracker.trackEvent(
                "Added To Wishlist",
                properties,
                mContext
            )
        }
    }

    companion object{
        /**
         * Shared by every instance of this adapter. onBuyButtonClicked is the only code in this
         * class that writes it, and it only ever sets it to true.
         */
        var buyClicked: Boolean = false
    }
}
