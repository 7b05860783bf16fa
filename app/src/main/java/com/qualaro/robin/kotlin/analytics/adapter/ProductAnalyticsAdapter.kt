/*
 * Lists ProductAnalytics entries as rows of a name and a count. onBindViewHolder picks which pair
 * of fields to show for each entry, and the view holder caches the two text views.
 */
package com.qualaro.robin.kotlin.analytics.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.model.ProductAnalytics

class ProductAnalyticsAdapter(private val items: ArrayList<ProductAnalytics>, mCotext: Context
): RecyclerView.Adapter<ProductAnalyticsAdapter.ProductViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
       val view = LayoutInflater.from(parent.context).inflate(R.layout.item_product_analytics,parent,false)
        return ProductViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = items.get(position)
        // A non-empty label is shown with labelDocCount, while an entry with no label falls back
        // to key and docCount. Both branches set both views, so a recycled row keeps nothing from
        // its last entry.
        if(product.label.length > 0) {
            holder.keyView.text = product.label
            holder.countView.text = product.labelDocCount.toString()
        }else {
            holder.keyView.text = product.key
            holder.countView.text = product.docCount.toString()
        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val keyView: MaterialTextView = itemView.findViewById(ViewIds.productKeyTextView)
        val countView: MaterialTextView = itemView.findViewById(ViewIds.productCountTextView)

    }


}
