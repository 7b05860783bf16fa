/*
 * Shows NotificationItem entries as cards with a title, a message and an image loaded by Glide.
 * Tapping a card copies the item into a new LocationItem and hands it to
 * ActionHandler.handleAction with the activity, the context and the source label "Notification
 * Activity". The items list is read directly, so changes to it appear only after the adapter is
 * notified.
 */
package com.qualaro.robin.kotlin.notification.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.model.NotificationItem
import com.qualaro.utils.ActionHandler
import com.qualaro.widget.other.FontTextView
import app.product.model.LocationItem

class NotificationAdapter(val items: ArrayList<NotificationItem>, val context: Context, val activity: Activity)
    : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        // Inflated from the parent's context, while image loading uses the constructor context.
        val view = LayoutInflater.from(parent.context).inflate(
            com.spoonstream.botella.R.layout.template_notification,
            parent, false
        )
        return NotificationViewHolder(view)
    }
    override fun getItemCount() = items.size
    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.titleView.text = items[position].title
        holder.messageView.text = items[position].message
        // Each bind starts a new load into the recycled ImageView, which replaces the image the
        // view held for its earlier row.
        Glide.with(context).load(items[position].imageurl).into(holder.imageView)
        holder.cardView.setOnClickListener {
            // A fresh LocationItem is built on each tap. The title fills name, type and value are
            // copied, and the message and image are not passed on.
            val locationItem = LocationItem()
            locationItem.name = items[position].title
            locationItem.type = items[position].type
            locationItem.value = items[position].value
            ActionHandler.handleAction(activity, context, locationItem, "Notification Activity")
        }
    }

    /**
     * Holds the four views of a notification card, looked up once per inflated row.
     */
    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: FontTextView = itemView.findViewById(ViewIds.title_view)
        val messageView: FontTextView = itemView.findViewById(ViewIds.message_view)
        val imageView: ImageView = itemView.findViewById(ViewIds.image_view)
        val cardView: CardView = itemView.findViewById(ViewIds.card_view)
    }
}
