/*
 * Lists a product's option groups, each with a horizontal list of its values in a nested
 * `OptionValueAdapter`. Choices are gathered in `selectedOptions`, keyed by group position as a
 * string. The whole map goes to `onSelectionChanged` each time any nested list reports a value,
 * including each list's first-bind default. Setting `optionGroups` rebinds every group, and each
 * bind builds a fresh nested adapter.
 */
package com.qualaro.robin.kotlin.livevideo.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.data.model.response.product.ProductOption
import com.qualaro.robin.kotlin.data.model.response.product.ProductVariant
import com.qualaro.robin.kotlin.MyApplicationKt

class VariantOptionsAdapter(private val context: Context, val variants: List<ProductVariant>?, var onSelectionChanged: (HashMap<String, String>) -> Unit) : RecyclerView.Adapter<VariantOptionsAdapter.OptionViewHolder>()
{
    var optionGroups: List<ProductOption> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Keys are row positions as strings, e.g. "0" and "1". The same map instance is passed on
     * every change, so a caller holding it sees later updates too.
     */
    var selectedOptions = HashMap<String, String>()

    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        @SuppressLint("NotifyDataSetChanged")
        val nameText: CustomTextView = itemView.findViewById(ViewIds.tvOptionTitle)
        val valuesRecycler: RecyclerView = itemView.findViewById(ViewIds.rvOptionValues)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder
    {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_option_layout, parent, false)
        return OptionViewHolder(view)
    }

    override fun getItemCount(): Int = optionGroups.size

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int)
    {
        try
        {
            // A null group name throws at !! and is logged, so the row gets no value list.
            holder.nameText.text = optionGroups[position].name!!

            // The last group gets no value list. With 3 groups, positions 0 and 1 get chips, and
            // position 2 shows only its name.
            if (optionGroups.size != position + 1)
            {
                // A null variants list throws at !! and is logged, leaving only the group name shown.
                val optionValueAdapter = OptionValueAdapter(optionGroups[position].values,context,{ selectedValue ->
                    selectedOptions[position.toString()] = selectedValue

                    // This also runs when the nested adapter reports its first-bind default, so
                    // the map is sent before the user taps anything.
                    onSelectionChanged(selectedOptions)

                },false,variants!!,optionGroups.size)
                // A rebound row keeps the value chosen before rather than reporting the first.
                selectedOptions[position.toString()]?.let { optionValueAdapter.selectedValue = it; optionValueAdapter.selectedPosition = optionValueAdapter.values!!.indexOf(it) }

                // The layout manager and adapter are replaced on every bind, so the nested list
                // starts again from its first chip.
                holder.valuesRecycler.layoutManager =  LinearLayoutManager(
                    context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
                holder.valuesRecycler.adapter = optionValueAdapter
            }

        } catch (e: Exception)
        {
            MyApplicationKt.logException(e, true)
        }

    }
}
