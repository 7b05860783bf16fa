/*
 * Shows cart products as RecyclerView rows and lets each row request its own deletion. Assigning
 * `products` redraws every row. Each bind fills in the name, the option label, a rounded image and
 * the price views from one Product. It also attaches a delete handler that fades the row and then
 * passes that Product to `onDeleteProduct`. `bindPricing` decides whether the struck retail price
 * and discount appear beside the selling price. The `showDeleteButton` flag is read only to turn
 * the row texts white.
 */
package com.qualaro.robin.kotlin.livevideo.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.product.model.Product
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.utils.PriceFormatter
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CartAdapter(private val context: Context, private  val showDeleteButton : Boolean,   private val onDeleteProduct: (Product) -> Unit) : RecyclerView.Adapter<CartAdapter.CartItemViewHolder>(){

    /**
     * The setter swaps the whole list and calls notifyDataSetChanged, so every visible row is
     * bound again with no diffing. Click handlers already attached keep the Product they captured.
     */
    var products: List<Product> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Views are looked up once per inflated row. Each field has a non-null Kotlin type, so a
     * layout missing one of these ids throws when the holder is built rather than later in bind.
     */
    class CartItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("NotifyDataSetChanged")
        val imageView: AppCompatImageView = itemView.findViewById(ViewIds.ivProduct)
        val productNameText: CustomTextView = itemView.findViewById(ViewIds.tvProductName)
        val sellingPriceText: CustomTextView = itemView.findViewById(ViewIds.tvSellingPrice)
        val retailPriceText: CustomTextView = itemView.findViewById(ViewIds.tvRetailPrice)
        val discountText: CustomTextView = itemView.findViewById(ViewIds.tvDiscount)
        val deleteButton: AppCompatImageView = itemView.findViewById(ViewIds.ivDelete)
        val optionTitleText: CustomTextView = itemView.findViewById(ViewIds.tvOptionTitle)
        val deleteContainer: ConstraintLayout = itemView.findViewById(ViewIds.clDelete)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartItemViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params resolve.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_live_video_cart_item, parent, false)
        return CartItemViewHolder(view)
    }

    override fun getItemCount(): Int = products.size

    override fun onBindViewHolder(holder: CartItemViewHolder, position: Int) {
        holder.productNameText.text = products.get(position).name
        var optionTitle = products[position].optionTitle
        
        // When the option title is "Default Title", the option label is left empty for this row.
        if(!optionTitle.contentEquals("Default Title")){
            holder.optionTitleText.text = products.get(position).optionTitle
        } else {
            holder.optionTitleText.text = ""
        }
        
        // Image loading is handed to CommonUtils with the adapter's context rather than the row's
        // own context.
        val imgUrl =  products[position].imageUrl
              CommonUtils.loadRoundedImage(holder.imageView,imgUrl,context )
        // The delete container fades out first, then after 500 ms the product bound here goes to
        // onDeleteProduct, even when another delete has replaced the list meanwhile. The row is
        // not removed here; that is left to the callback.
        val product = products[position]
        holder.deleteButton.setOnClickListener {
            // Run on the main thread using coroutines
            CoroutineScope(Dispatchers.Main).launch {
                // The outer catch covers a failure while loading or starting the animation; the
                // callback is then never reached.
                try {
                    // Run the fade-out animation
                    val fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out)
                    holder.deleteContainer.startAnimation(fadeOut)

                    // Wait 500 ms before removing the product
                    delay(500)

                    // Execute the delete logic after the wait
                    try {
                        // The callback has its own catch, so its exception is logged as its own
                        // failure, apart from animation errors.
                        onDeleteProduct(product)
                    } catch (e: Exception) {
                        MyApplicationKt.logException(e, true)
                    }

                } catch (e: Exception) {
                    MyApplicationKt.logException(e, true)
                }
            }
        }
        // Pricing is bound after the click handler, so a price error caught in bindPricing leaves
        // the delete action already attached.
        bindPricing(products[position], holder)

        // The flag is fixed for the adapter, so every row gets the same colors. When it is false
        // nothing is set here and the layout's own colors stay.
        if(showDeleteButton){
            holder.productNameText.setTextColor(ContextCompat.getColor(context, R.color.white))
            holder.optionTitleText.setTextColor(ContextCompat.getColor(context, R.color.white))
            holder.retailPriceText.setTextColor(ContextCompat.getColor(context, R.color.white))
            holder.sellingPriceText.setTextColor(ContextCompat.getColor(context, R.color.white))
        }

    }

    /**
     * The retail price and discount show only when retail is non-zero, differs from selling and is
     * not below it. For example, retail 50 and selling 40 give (50 - 40) / 50 * 100 = 20, which is
     * shown. Retail 40 and selling 50 hide both. A null price throws at `!!` and is logged, so the
     * row keeps whatever price text and visibility it had before.
     */
    private fun bindPricing(data: Product, holder: CartItemViewHolder) {
        try {
            var price = data.retailPrice!!
            var sPrice = data.sellingPrice!!
            val df = DecimalFormat("#")
            df.roundingMode = RoundingMode.CEILING
            // Floats are compared exactly, so 19.99 and 19.990001 count as different prices.
            if (price != sPrice) {
                if (price != 0.0F) {
                    if (!(price < sPrice)) {
                        holder.retailPriceText.setVisibility(View.VISIBLE)
                        holder.discountText.setVisibility(View.VISIBLE)
                        holder.retailPriceText
                            .setText(PriceFormatter.format(price))
                        holder.sellingPriceText
                            .setText(
                                PriceFormatter.format(
                                    sPrice
                                )
                            )

                        var discount =
                            (price - sPrice) / price * 100
                        // A discount at or below zero hides the retail and discount views, even
                        // after the code above has made them visible.
                        if (discount > 0) {
                            holder.discountText
                                .setText(PriceFormatter.formatDiscount(discount))
                        } else {
                            holder.retailPriceText.setVisibility(View.GONE)
                            holder.discountText.setVisibility(View.GONE)
                        }
                    } else {
                        holder.retailPriceText.setVisibility(View.GONE)
                        holder.discountText.setVisibility(View.GONE)
                    }
                } else {
                    holder.retailPriceText.setVisibility(View.GONE)
                    holder.discountText.setVisibility(View.GONE)
                }
            } else {
                holder.retailPriceText.setVisibility(View.GONE)
                holder.discountText.setVisibility(View.GONE)
            }
            // The selling price is written here on every path, including the branches that never
            // set it above.
            holder.sellingPriceText.setText(
                PriceFormatter.format(
                    sPrice
                )
            )
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }


    }
}
