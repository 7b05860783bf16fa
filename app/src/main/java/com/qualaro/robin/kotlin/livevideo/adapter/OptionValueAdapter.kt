/*
 * Shows one option's values as selectable chips, with a single selection held by position. A tap
 * stores the new position, redraws every chip and reports the tapped value through
 * `onSelectedValue`. The first bind with an empty `selectedValue` also reports that row's value
 * once, so a default reaches the caller without a tap. Values containing "Default Title" are
 * hidden. The `productActivity`, `variants` and `size` arguments are not used here.
 */
package com.qualaro.robin.kotlin.livevideo.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.data.model.response.product.ProductVariant

@SuppressLint("NotifyDataSetChanged")
class OptionValueAdapter(
    val values: List<String>?,
    private val context: Context,
    private val onSelectedValue: (String) -> Unit,
    productActivity: Boolean,
    private val variants: List<ProductVariant>?,
    size: Int,

    ) : RecyclerView.Adapter<OptionValueAdapter.OptionValueViewHolder>() {

    class OptionValueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val valueText: CustomTextView = itemView.findViewById(ViewIds.tvOptionValue)
    }

    /**
     * Defaults to 0, so the first chip is drawn as selected. An index of -1, as indexOf gives for
     * a value not in the list, leaves no chip selected.
     */
    var selectedPosition = 0
    /**
     * An empty string means nothing has been reported yet; once set, the first-bind report below
     * never runs again.
     */
    var selectedValue = ""


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionValueViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_optionvalue_layout, parent, false)
        return OptionValueViewHolder(view)
    }

    /**
     * A null values list throws here, since it is dereferenced with !!.
     */
    override fun getItemCount(): Int = values!!.size

    override fun onBindViewHolder(holder: OptionValueViewHolder, position: Int) {


            if (selectedPosition == position) {
                holder.valueText.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_selected_option_value
                )
                holder.valueText.setTextColor(ContextCompat.getColor(context, R.color.white))
            } else {
                holder.valueText.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_unselected_option_value
                )
                holder.valueText.setTextColor(ContextCompat.getColor(context, R.color.font_color_normal))
            }

        holder.valueText.text = values!![position]

          holder.valueText.setOnClickListener {
            // The position is stored before notifyDataSetChanged so the redraw highlights the
            // tapped chip; the value is reported after that.
            selectedPosition = position
            notifyDataSetChanged()
            onSelectedValue(values!![position])
        }

        // Whichever row binds first sets the value and reports it, while selectedPosition still
        // stays at its default.
        if(selectedValue == ""){
            selectedValue = values!![position]
            onSelectedValue(values!![position])
        }

        // Visibility is only ever set to GONE here, never back to VISIBLE.
        if(values!![position].contains("Default Title")){
            holder.valueText.visibility = View.GONE
        }

    }
}
