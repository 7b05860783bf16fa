/*
 * Caches the six child views of a client row, looking each up once through ViewIds when the holder
 * is created, so that ClientAdapter's binding can set text, visibility, clicks and the logo
 * without repeated lookups.
 */
package com.qualaro.robin.kotlin.clientlist.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.qualaro.robin.ViewIds

class ClientViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val logoView: AppCompatImageView = view.findViewById(ViewIds.logoUrl)
    val websiteView: MaterialTextView = view.findViewById(ViewIds.websiteUrl)
    val nameView: MaterialTextView = view.findViewById(ViewIds.clientName)
    val cardView: CardView = view.findViewById(ViewIds.clientCard)
    val appIdView: MaterialTextView = view.findViewById(ViewIds.appid)
    /**
     * The version line that ClientAdapter builds goes into the view with the title id.
     */
    val versionView: MaterialTextView = view.findViewById(ViewIds.title)
}
