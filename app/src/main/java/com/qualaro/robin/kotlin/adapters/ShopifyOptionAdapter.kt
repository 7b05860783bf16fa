/*
 * Shows a product's custom options as rows, with the row at selectedPos drawn as chosen. The
 * chosen row gets a black background, white text and a done icon; every other row gets light grey,
 * dark text and a silver circle. Both branches set all three views, so a recycled row keeps no
 * earlier look. A tap reports the row's position and option name to onProductShopifyOption. The
 * adapter never changes selectedPos itself, so the highlight stays where the constructor put it.
 */
package com.qualaro.robin.kotlin.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.product.model.ProductCustomOption
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.customWidget.CustomTextView

/**
 * selectedPos is matched against positions as given, so a value outside 0 until optionValues.size,
 * such as -1, leaves every row unselected.
 */
class ShopifyOptionAdapter(
    private var optionValues: List<ProductCustomOption>,
    private var selectedPos: Int,
    private var mContext: Context,
    private var onProductShopifyOption: (position: Int, text:String) -> Unit
) : RecyclerView.Adapter<ShopifyOptionAdapter.ViewHolder>() {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception while binding is printed and swallowed, so the row can be left partly
        // bound instead of crashing the list.
        try {
            val option = optionValues[position]

            holder.optionTv.text = option.name
            if (selectedPos == position) {
                holder.backgroundLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.black
                    )
                )
                holder.optionTv.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                holder.checkIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.ic_done
                    )
                )
            } else {
                holder.backgroundLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.very_light_grey
                    )
                )
                holder.optionTv.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.font_color_dark
                    )
                )
                holder.checkIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.bg_silver_round
                    )
                )
            }

            holder.backgroundLayout.setOnClickListener {
                // Reads optionValues[position] again at tap time instead of reusing option from
                // this bind.
                onProductShopifyOption(position, optionValues[position].name)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_product_detail_shopify_options, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val optionTv: CustomTextView = view.findViewById(ViewIds.optionName)
        val checkIcon: AppCompatImageView = view.findViewById(ViewIds.optionCheckIcon)
        val backgroundLayout: LinearLayout = view.findViewById(ViewIds.optionBackground)
    }

    override fun getItemCount(): Int {
        return optionValues.size
    }
}
