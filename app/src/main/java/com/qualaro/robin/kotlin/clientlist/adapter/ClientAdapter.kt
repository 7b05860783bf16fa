/*
 * Binds a list of Client records to card rows in a RecyclerView. Each row shows the name, website,
 * app id, a composed version line and a logo, and a tap forwards the client to the callback given
 * at construction. The list starts empty. setClients replaces the whole list and triggers a full
 * rebind, and getClients returns the same list reference the adapter holds.
 */
package com.qualaro.robin.kotlin.clientlist.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.spoonstream.botella.R
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.model.Client

/**
 * Shows clients and passes the tapped client to onClientClick.
 */
class ClientAdapter(private val context: Context , onClientClick: (Client) -> Unit) : RecyclerView.Adapter<ClientViewHolder>() {

    /**
     * Callback that receives the client of a tapped card.
     */
    private val clickListener = onClientClick

    /**
     * Empty until setClients is called, so no rows are bound before then.
     */
    private var clients: List<Client> = emptyList()

    /**
     * Replaces the whole list by reference, without copying or diffing, and notifyDataSetChanged
     * makes every visible row rebind.
     */
    fun setClients(value: List<Client>) {
        clients = value
        notifyDataSetChanged()
    }

    // No-op.
    fun setEnabled(enabled: Boolean) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClientViewHolder {
        // Inflated with attachToRoot false so the RecyclerView can add the row itself.
        val v = LayoutInflater.from(context).inflate(R.layout.list_item_client, parent, false)
        return ClientViewHolder(v)
    }

    fun getClients(): List<Client> {
        return clients
    }

    override fun getItemCount(): Int {
        // Both branches yield clients.size, and an empty list gives 0.
        return if (clients.isNotEmpty()) clients.size else 0
    }

    override fun onBindViewHolder(holder: ClientViewHolder, position: Int) {
        holder.nameView.text = clients[position].name
        holder.websiteView.text = clients[position].website
        holder.appIdView.text = clients[position].appid
        // Builds e.g. "Live Android 2.1 / Sneak Peek Android 2.2 " from localized labels; each
        // value prefers qualaro_version over the top-level field.
        var title = ""
        if (clients[position].qualaro_version.live_android.isNotEmpty()) {
            title = title + context.getString(R.string.live_android) + " " + clients[position].qualaro_version.live_android + " "
        } else if (clients[position].live_android.isNotEmpty()) {
            title = title + context.getString(R.string.live_android) + " " + clients[position].live_android + " "
        }
        // The slash separator is added only when both a sneak-peek value and a live value exist,
        // from either source. With only a sneak-peek "2.2", the title is the sneak-peek label,
        // "2.2" and a trailing space, with no slash.
        if (clients[position].qualaro_version.sneakpeek_android.isNotEmpty() || clients[position].sneakpeek_android.isNotEmpty()) {
            if (clients[position].qualaro_version.live_android.isNotEmpty() || clients[position].live_android.isNotEmpty()) {
                title += context.getString(R.string.slash) + " "
            }
        }
        if (clients[position].qualaro_version.sneakpeek_android.isNotEmpty()) {
            title = title + context.getString(R.string.sneak_peek_android) + " " + clients[position].qualaro_version.sneakpeek_android + " "
        } else if (clients[position].sneakpeek_android.isNotEmpty()) {
            title = title + context.getString(R.string.sneak_peek_android) + " " + clients[position].sneakpeek_android + " "
        }
        // An empty title means neither version exists in either source, so the view is GONE and
        // takes no space. VISIBLE is set explicitly because a recycled holder may still be GONE
        // from an earlier row.
        if (title.isNotEmpty()) {
            holder.versionView.visibility = View.VISIBLE
            holder.versionView.text = title
        } else {
            holder.versionView.visibility = View.GONE
        }
        // The listener is set again on every bind, so a recycled card never keeps the click
        // handler of its previous row.
        holder.cardView.setOnClickListener {
            clickListener(clients[position])
        }
        // The logo is loaded through CommonUtils.loadImage using the adapter's context.
        CommonUtils.loadImage(holder.logoView, clients[position].logo, context)
    }

}
