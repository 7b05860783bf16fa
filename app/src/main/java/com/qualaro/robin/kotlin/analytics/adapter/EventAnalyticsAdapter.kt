/*
 * Shows each EventAnalytics entry as one row of key and value text; the view holder looks up both
 * text views once, so binding only sets text.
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
import com.qualaro.robin.kotlin.model.EventAnalytics

class EventAnalyticsAdapter(private val context: Context, private val items: ArrayList<EventAnalytics>): RecyclerView.Adapter<EventAnalyticsAdapter.EventViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        // Inflates with the constructor's context rather than the parent's and without attaching,
        // since RecyclerView adds the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_event_analytics,parent,false)
        return EventViewHolder(view)
    }

    /**
     * Reads the list at bind time, so changes to the shared list show up only once the adapter is
     * notified.
     */
    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        holder.keyView.text = items.get(position).key
        holder.valueView.text = items.get(position).value

    }

    override fun getItemCount(): Int {
        return items.size
    }

    class EventViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val keyView: MaterialTextView = itemView.findViewById(ViewIds.eventKeyTextView)
        val valueView: MaterialTextView = itemView.findViewById(ViewIds.eventValueTextView)

    }


}
