/*
 * Shows the titles of sold-out products, one string per row. The owner assigns a new list, which
 * redraws every row, and each bind only copies the string at that position into the row's title.
 */
package com.qualaro.robin.kotlin.soldout.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.widget.other.FontTextView

class SoldOutProductsAdapter : RecyclerView.Adapter<SoldOutProductsAdapter.SoldOutViewHolder>() {

    /**
     * Only assigning a new list refreshes the view, and the whole list is redrawn, e.g. going from
     * 3 to 5 titles rebinds all 5 rows.
     */
    var items: List<String> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SoldOutViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cart_sold_out_products_list_datas, parent, false)
        return SoldOutViewHolder(view)
    }

    override fun onBindViewHolder(holder: SoldOutViewHolder, position: Int) {
        holder.titleView.text = items[position]
    }

    override fun getItemCount(): Int = items.size

    inner class SoldOutViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val titleView: FontTextView =
            itemView.findViewById(ViewIds.tvSoldOutProductTitle)
    }
}
