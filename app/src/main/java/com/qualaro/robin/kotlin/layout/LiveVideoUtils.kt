/*
 * Drives a product card's buy-button area and the product chosen on it. Four view helpers switch
 * between the buy, view-cart and sold-out states. updatePriceRange reduces a product's variant
 * prices to one price or a range. buildSelectedProduct turns a response product and a chosen
 * option title into the cart's Product, and reports prices and which button to show through
 * callbacks. addToCart adds that Product to the session cart, shows a toast and notifies the
 * caller. Companion fields hold state shared by all callers: the price fields between
 * updatePriceRange calls, and product, which each buildSelectedProduct call replaces.
 */
package com.qualaro.robin.kotlin.layout

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.product.model.Product
import com.airbnb.lottie.LottieAnimationView
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.response.livevideo.Product as ProductItem
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.TranslationUtils
import java.math.RoundingMode
import java.text.DecimalFormat
import org.json.JSONObject

class LiveVideoUtils {
    companion object {
        /**
         * Log tag passed to DebugLog, which wraps it, so these messages appear under
         * "#LiveVideoUtils...".
         */
        private val liveVideoTag by lazy {
            "LiveVideoUtils"
        }
        /**
         * Used as the tag for exception messages, so they log under "#Kotlin Exception : ...".
         */
        private val exceptionPrefix by lazy {
            "Kotlin Exception : "
        }

        /**
         * Keeps the buy button visible but dimmed to half opacity, with its label view disabled
         * and not clickable, and hides view-cart and sold-out. Each of the four state helpers
         * leaves exactly one of these three views visible.
         */
        fun disableBuyButton(
            buyButton: View,
            tvBuyButton: View,
            viewCart: View,
            soldOut: View
        ) {
            tvBuyButton.isEnabled = false;
            tvBuyButton.isClickable = false;
            buyButton.setAlpha(0.5f);
            viewCart.setVisibility(View.GONE);
            buyButton.setVisibility(View.VISIBLE);
            soldOut.setVisibility(View.GONE);
        }

        /**
         * Gives the same visibility as disableBuyButton, but restores full opacity and makes the
         * label view enabled and clickable again.
         */
        fun enableBuyButton(
            buyButton: View,
            tvBuyButton: View,
            viewCart: View,
            soldOut: View
        ) {
            tvBuyButton.isEnabled = true;
            tvBuyButton.isClickable = true;
            buyButton.setAlpha(1f);
            viewCart.setVisibility(View.GONE);
            buyButton.setVisibility(View.VISIBLE);
            soldOut.setVisibility(View.GONE);
        }

        /**
         * Swaps the buy button for the view-cart control. Unlike the buy-button helpers, it leaves
         * the label view's enabled state as it was.
         */
        fun showViewCart(
            buyButton: View,
            viewCart: View,
            soldOut: View
        ) {
            viewCart.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.GONE);
            soldOut.setVisibility(View.GONE);
        }

        /**
         * Shows only the sold-out view and hides the buy and view-cart views.
         */
        fun showSoldOut(
            buyButton: View,
            viewCart: View,
            soldOut: View
        ) {
            viewCart.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            soldOut.setVisibility(View.VISIBLE);
        }

        /**
         * These fields are shared across calls and reset before a new product is priced, so a
         * product with no variants gets no price rather than the previous product's range.
         */
        var maxPrice: Float? = null
        var minPrice: Float? = null
        var priceRange: String? = null
        var lstPrice = ArrayList<Float>()
        var formattedMaxPrice: String? = null
        var formattedMinPrice: String? = null

        /**
         * Returns a single formatted price when every variant costs the same. Otherwise it returns
         * "max - min", for example 20.0 and 15.0 give "max(20) - min(15)", and "" for a product
         * with no variants. Any exception is logged, and the fields as far as they were set are
         * used.
         */
        fun updatePriceRange(product: ProductItem): String {
            try {
                // Reset first because lstPrice and the min and max fields live in the companion
                // and would otherwise carry values from the previous product.
                lstPrice.clear()
                maxPrice = null
                minPrice = null
                priceRange = null
                product.variants.let { list ->
                    if (list.isNullOrEmpty())
                        DebugLog.log(liveVideoTag, "Failure : Product Varient List is Empty or Null.")
                    else {
                        for (variant in list) {
                            val price = variant!!.price!!.toFloat()
                            lstPrice.add(price)
                            // Recomputed after every add, so once the loop ends they hold the
                            // extremes of all prices; with prices 12, 9 and 15 they end as 15 and
                            // 9.
                            maxPrice = lstPrice.maxOrNull()
                            minPrice = lstPrice.minOrNull()
                        }

                    }
                }
                formattedMaxPrice = PriceFormatter.format(maxPrice)
                formattedMinPrice = PriceFormatter.format(minPrice)
                // Guarded so that a product with no variants leaves priceRange null and the method
                // returns the empty string.
                if (lstPrice.isNotEmpty()) priceRange = "$formattedMaxPrice - $formattedMinPrice" //Prepare Price range according to Max and Min Price
            } catch (e: Exception) {
                DebugLog.log(exceptionPrefix, e.printStackTrace().toString())
                e.printStackTrace()
            }
            // Both null checks matter because two nulls compare equal. With prices 10 and 10 both
            // fields are 10.0, so only the single formatted price is returned instead of a range.
            return if (maxPrice != null && minPrice != null && maxPrice == minPrice) {
                formattedMaxPrice!!
            } else {
                priceRange ?: ""
            }
        }

        /**
         * Replaced with a new instance at the start of every buildSelectedProduct call, so an
         * object returned earlier is not changed by later calls.
         */
        var product: Product = Product()

        /**
         * Builds a cart Product from a response product and the chosen option title. Prices go to
         * onDisplayPrice as the selling price, the crossed-out original price and the discount
         * text; the last two are empty when there is no discount. Button state goes to
         * onShowButton as the flags buy, sold out, view cart and choose option. Any exception is
         * logged, and the product is returned as far as it was filled.
         */
        fun buildSelectedProduct(
            optionTitle: String,
            productItem: ProductItem,
            campaignId: String,
            onUpdateProductImage: (String) -> Unit,
            onDisplayPrice: (String, String, String) -> Unit,
            onShowButton: (
                showBuy: Boolean,
                showSoldOut: Boolean,
                showViewCart: Boolean,
                showVaryingOption: Boolean,
            ) -> Unit
        ): Product {
            try {
                product = Product()
                product.name = productItem.title
                product.productID = "${productItem.id}"
                productItem.image?.let {
                    product.imageUrl = it.src!!
                }
                product.vendor = productItem.vendor
                if (product.customAttributes == null)
                    product.customAttributes = JSONObject()
                // campaign_id is only put when a campaign is given, so an empty id adds no such
                // key.
                if (campaignId.isNotEmpty())
                    product.customAttributes.put("campaign_id", campaignId)
                // A null variants list takes the no-variant path, as an empty one does.
                val lstVariant = productItem.variants
                if (lstVariant.isNullOrEmpty()) {
                    product.optionString = productItem.optionString
                    product.optionTitle = productItem.optionTitle
                    product.sku = productItem.sku
                    product.availableQuantity = productItem.availableQuantity
                    product.quantity = 1
                    product.barcode = productItem.barcode
                    // These non-null assertions throw for a product without prices. The outer
                    // catch then returns the product without any price or button callback having
                    // been made.
                    product.retailPrice = productItem.retailPrice!!.toFloat()
                    product.sellingPrice = productItem.sellingPrice!!.toFloat()
                    product.handle = productItem.handle

                    val actualPrice = product.retailPrice!!
                    val sellingPrice = product.sellingPrice!!


                    // No original price or discount is shown when retail equals selling, is zero,
                    // or is below selling. For example, retail 50 and selling 40 give (50 - 40) /
                    // 50 * 100 = 20, so the callback receives the selling price, the retail price
                    // and the discount text for 20.
                    if (actualPrice == sellingPrice || actualPrice == 0f || actualPrice < sellingPrice) {
                        onDisplayPrice(
                            PriceFormatter.format(sellingPrice),
                            "", ""
                        )
                    } else {
                        // The df formatter is configured with ceiling rounding but never used.
                        // Rounding is left to PriceFormatter.formatDiscount.
                        val df = DecimalFormat("#")
                        df.setRoundingMode(RoundingMode.CEILING)
                        val percentDiscount = (actualPrice - sellingPrice) / actualPrice * 100

                        // The else branch can still give a non-positive value for a negative
                        // retail price. Retail -10 and selling -20 give (-10 + 20) / -10 * 100 =
                        // -100, which falls back to showing only the plain price.
                        if (percentDiscount > 0)
                            onDisplayPrice(
                                PriceFormatter.format(sellingPrice),
                                PriceFormatter.format(actualPrice),
                                PriceFormatter.formatDiscount(percentDiscount)
                            )
                        else
                            onDisplayPrice(
                                PriceFormatter.format(sellingPrice),
                                "", ""
                            )
                    }
                    // Button priority: a product already in the cart shows view cart, otherwise
                    // stock above zero shows buy, otherwise it shows sold out.
                    if (CartUtils.isProductInCart(product))
                        onShowButton(false, false, true, false)
                    else
                        if (product.availableQuantity!! > 0)
                            onShowButton(true, false, false, false)
                        else
                            onShowButton(false, true, false, false)
                    // Returns the shared product field, the same object the end of the method
                    // returns.
                    return product
                } else {
                    product.handle = productItem.handle
                    // Scans for the variant whose title equals optionTitle, and each earlier
                    // variant triggers the choose-option callback. With titles S, M and L and
                    // optionTitle M, S reports choose option, then M fills the product and the
                    // loop breaks before reaching L. With no match, the product keeps only its
                    // base fields and handle, and the choose-option callback fires once per
                    // variant.
                    for (variant in lstVariant) {
                        // A null variant or title throws here, which ends the loop through the
                        // outer catch.
                        if (optionTitle == variant!!.title!!) {
                            product.optionString = variant.id
                            product.optionTitle = variant.title
                            product.sku = variant.sku
                            product.availableQuantity = variant.inventoryQuantity
                            product.quantity = 1
                            product.barcode = variant.barcode
                            // Without a compare-at price, the retail price keeps whatever value
                            // the fresh Product holds.
                            variant.compareAtPrice?.let { retail_price ->
                                product.retailPrice = retail_price.toFloat()
                            }
                            product.sellingPrice = variant.price!!.toFloat()

                            // Finds the variant's image by comparing each image id, as a string,
                            // with imageId. The inner try lets one bad image entry be skipped
                            // without stopping the scan, and the outer try covers a missing image
                            // list. The scan does not stop at a match, so the last matching image
                            // wins.
                            try {
                                for (lstImg in productItem.images!!) {
                                    try {
                                        if (lstImg!!.id.toString() == variant.imageId) {
                                            lstImg.src?.let { onUpdateProductImage(it) }
                                            // Set even when src is null, which replaces the
                                            // product-level image set earlier.
                                            product.imageUrl = lstImg.src
                                        }
                                    } catch (e: Exception) {
                                        MyApplicationKt.logException(e, true)
                                    }
                                }
                            } catch (e: Exception) {
                                MyApplicationKt.logException(e, true)
                            }
                            // Pricing sits in its own try so that a failure here still lets the
                            // button state below be reported.
                            try {
                                var actualPrice = 0f
                                var sellingPrice = 0f

                                // A missing compare-at price becomes 0, which the check below
                                // treats as no discount.
                                actualPrice = when (variant.compareAtPrice) {
                                    null -> 0f
                                    else -> variant.compareAtPrice!!.toFloat()
                                }
                                sellingPrice = variant.price!!.toFloat()

                                // Set Price Values
                                if (actualPrice == sellingPrice || actualPrice == 0f || actualPrice < sellingPrice) {
                                    onDisplayPrice(
                                        PriceFormatter.format(sellingPrice),
                                        "", ""
                                    )
                                } else {
                                    val df = DecimalFormat("#")
                                    df.setRoundingMode(RoundingMode.CEILING)
                                    val percentDiscount = (
                                            (actualPrice - sellingPrice) / actualPrice * 100)

                                    // Uses the same rule as the no-variant branch: retail 80 and
                                    // selling 60 give 25 percent, while a negative retail price
                                    // gives a non-positive value and only the selling price is
                                    // shown.
                                    if (percentDiscount > 0) {
                                        onDisplayPrice(
                                            PriceFormatter.format(sellingPrice),
                                            PriceFormatter.format(actualPrice),
                                            PriceFormatter.formatDiscount(percentDiscount)
                                        )
                                    } else {
                                        onDisplayPrice(
                                            PriceFormatter.format(sellingPrice),
                                            "", ""
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                                MyApplicationKt.logException(e, true)
                            }
                            if (CartUtils.isProductInCart(product)) {
                                onShowButton(false, false, true, false)
                            } else {
                                // inventoryQuantity is the value copied into availableQuantity
                                // above, so this follows the same in-cart, in-stock, sold-out
                                // order as the no-variant branch.
                                if (variant.inventoryQuantity!! > 0) {
                                    onShowButton(true, false, false, false)
                                } else {
                                    onShowButton(false, true, false, false)
                                }
                            }
                            // Stops at the first variant whose title matches, so later variants
                            // cannot override the selection or trigger the choose-option callback.
                            break
                        } else {
                            onShowButton(false, false, false, true)
                        }
                    }
                }
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
            }
            return product
        }

        /**
         * Inflates the custom toast layout and fills its text by passing a key and the string
         * resource to TranslationUtils.translate. It then sets the done animation and shows the
         * toast centred for a short duration. A missing view throws and is logged rather than
         * propagated.
         */
        private fun showAddedToCartToast(context: Context, inflater: LayoutInflater) {
            try {
                val layout = inflater.inflate(
                    R.layout.custom_toast_lottie,
                    null
                )
                val toastText = layout.findViewById<TextView>(ViewIds.toastMessageText)
                toastText?.text = TranslationUtils.translate(
                    "livevideo_page_toast_added_to_cart",
                    context.getString(R.string.str_livevideo_added_to_cart)
                )
                layout.findViewById<LottieAnimationView>(ViewIds.toastAnimationView)
                    .setAnimation("done_white.json")

                val toast = Toast(context)
                toast.duration = Toast.LENGTH_SHORT
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.view = layout
                toast.show()
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
            }
        }

        /**
         * The toast and the callback only follow an add that CartUtils.addToCart reports as
         * successful. The callback also requires that the product is then found in the cart, and
         * isLiveStream is passed through unchanged.
         */
        fun addToCart(
            context: Context,
            selectedProduct: Product,
            isLiveStream: Boolean,
            layoutInflater: LayoutInflater,
            onProductAddedToCart: (Boolean) -> Unit
        ) {
            try {
                if (CartUtils.addToCart(selectedProduct, MyApplicationKt.session.cartItems, context)) {
                    showAddedToCartToast(context, layoutInflater)

                    if (CartUtils.isProductInCart(selectedProduct)) {
                        onProductAddedToCart(isLiveStream)
                    }
                }
            } catch (e: Exception) {
                MyApplicationKt.logException(e, true)
            }
        }
    }
}
