/*
 * Shows push notification statistics, one row per NotificationDatas in the public items list:
 * English title and body, device and open totals, click-through rate, campaign and send date.
 * Callers fill or replace items, and the adapter reads it live for both the count and binding. The
 * view holder finds all nine views once when the row is made.
 */
package com.qualaro.robin.kotlin.analytics.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.model.NotificationDatas

class PushNotificationAdapter(private val context: Context) : RecyclerView.Adapter<PushNotificationAdapter.PushNotificationViewHolder>() {
     /**
      * Starts empty, so the list shows no rows until items is filled and the adapter is notified.
      */
     var items: MutableList<NotificationDatas> = ArrayList()

   
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PushNotificationAdapter.PushNotificationViewHolder {
         // Inflated from the constructor's context, not the parent's, and without attaching, since
         // RecyclerView adds the row.
         val view = LayoutInflater.from(context).inflate(R.layout.item_pushnotification_analytics,parent,false)
        return PushNotificationViewHolder(view)
    }

    override fun onBindViewHolder(holder: PushNotificationViewHolder, position: Int) {
        val item = items.get(position)

        // Rows without an English title hide it and give the body its own top-free padding of 5 on
        // the sides and bottom; the shown branch takes that padding off again for a recycled row.
        if(item.head.en.isNullOrEmpty()) {
            holder.titleView.visibility = View.GONE
            holder.bodyView.setPadding(5,0,5,5)
        }else {
            holder.titleView.visibility = View.VISIBLE
            holder.bodyView.setPadding(0,0,0,0)
            holder.titleView.text = item.head.en
        }
        // Body, totals and date are set on every bind, so a recycled row never keeps an old
        // entry's values.
        holder.bodyView.text = item.body.en
        holder.totalDeviceView.text = item.total_device
        holder.openView.text = item.total_open
        // The rate arrives as text and gets a suffix, so "12.5" shows as "12.5 %".
        holder.ctrView.text = item.ctr+" %"

        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift; the
        // campaign name is set at the next step either way.
        if(item.campaign_name.isNullOrEmpty()) {
            holder.campaignImageView.visibility = View.INVISIBLE
        } else {
            holder.campaignImageView.visibility = View.VISIBLE
        }

        holder.campaignView.text = item.campaign_name
        holder.dateView.text = item.sent_date

        if(position == items.size) {
            holder.progressBar.visibility = View.VISIBLE
        } else {
            holder.progressBar.visibility = View.GONE
        }

    }

    override fun getItemCount(): Int = items.size

    class PushNotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView : MaterialTextView = itemView.findViewById(ViewIds.pushNotificationAnalyticsTitleTextView)
        val bodyView: MaterialTextView = itemView.findViewById(ViewIds.pushNotificationAnalyticsBodyTextView)
        val totalDeviceView: MaterialTextView = itemView.findViewById(ViewIds.pushNotificationAnalyticsTotalDeviceTextView)
        val openView: MaterialTextView = itemView.findViewById(ViewIds.pushNotificationAnalyticsOpenTextView)
        val ctrView: MaterialTextView = itemView.findViewById(ViewIds.pushNotificationAnalyticsCTRTextView)
        val campaignView: MaterialTextView = itemView.findViewById(ViewIds.pushNotificationAnalyticsCampaignTextView)
        val dateView: MaterialTextView = itemView.findViewById(ViewIds.pushNotificationAnalyticsDateTimeTextView)
        val progressBar: ProgressBar = itemView.findViewById(ViewIds.pushnotificationitemlistloader)
        val campaignImageView: ImageView = itemView.findViewById(ViewIds.pushNotificationAnalyticsCampaignTextimage)
    }
}
