/*
 * Lists product options as selectable rows showing name, price and stock left, with at most one
 * row highlighted. Assigning options swaps the list and redraws every row. A row tap stores its
 * position in selectedIndex, passes the option name to onOptionSelected and redraws all rows so
 * the old highlight clears. selectedIndex starts at -1, which matches no row, and is kept when
 * options is replaced, so a new list highlights the same position.
 */
package com.qualaro.robin.kotlin.livevideo.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.data.model.response.livevideo.ProductOption
import com.qualaro.utils.PriceFormatter

import app.product.model.AppConfig

class OptionListAdapter(
    private val mContext: Context,
    private val onOptionSelected: (String) -> Unit
) : RecyclerView.Adapter<OptionListAdapter.OptionViewHolder>() {

    /**
     * The setter always redraws everything; there is no per-item diff.
     */
    var options: List<ProductOption?> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Holds an index into options, not a name; a value past the new list's end simply matches no
     * row.
     */
    private var selectedIndex = -1

    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: CustomTextView = itemView.findViewById(ViewIds.tvOptionName)
        val stockText: CustomTextView = itemView.findViewById(ViewIds.tvOptionStock)
        val priceText: CustomTextView = itemView.findViewById(ViewIds.tvOptionPrice)
        val checkIcon: AppCompatImageView = itemView.findViewById(ViewIds.ivOptionCheck)
        val container: LinearLayout = itemView.findViewById(ViewIds.llOptionItem)
    }

    override fun getItemCount() = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_option_list_layout, parent, false)
        return OptionViewHolder(view)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: OptionViewHolder, @SuppressLint("RecyclerView") position: Int) {
        try {
            // If this item is selected, style it as selected
            if (selectedIndex == position) {
                holder.container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black))
                holder.nameText.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                holder.priceText.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                holder.stockText.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                holder.checkIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_done))
            } else {
                // Otherwise, style it as unselected
                holder.container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.very_light_grey))
                holder.nameText.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_normal))
                holder.priceText.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_normal))
                holder.stockText.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_normal))
                holder.checkIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_silver_round))
            }
            // A null option throws and is logged. The row keeps its previous text but already has
            // the new selection styling. A null name shows an empty row.
            holder.nameText.text = options[position]!!.name
            holder.priceText.text = PriceFormatter.format(options[position]!!.price.toFloat())
            if (AppConfig.hide_instock_status) {
                // Cleared on every bind, so a recycled row cannot keep an earlier count.
                holder.stockText.text = ""
            } else {
                // A quantity of 3 shows as "3 left".
                holder.stockText.text = options[position]!!.quantity.toString() + " left"
            }
            holder.container.setOnClickListener {
                selectedIndex = position
                // The callback receives the option name, not its index, so options that share a
                // name cannot be told apart. An option with no name is reported as "".
                onOptionSelected(options[position]!!.name.orEmpty())
                // A full refresh restyles both the newly selected row and the previously selected
                // one, whose position is not kept anywhere else.
                notifyDataSetChanged()
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }
}
