/*
 * Shows a fixed list of countries, each row with the country name, a logo loaded by Glide from the
 * country's image URL, and a chevron that follows the layout direction. Taps on a row go to the
 * listener that the owner assigns after building the adapter. The list must be non-null before the
 * adapter is laid out, and the listener must be set before any row is tapped.
 */
package com.qualaro.robin.kotlin.country.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.spoonstream.botella.R
import com.qualaro.robin.kotlin.onboarding.model.Country

class CountryAdapter(
    private val countries: List<Country>?,
    private val context: Context
) : RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {

    interface CountrySelectListener {
        fun onCountrySelected(country: Country)
    }

    /**
     * The click lambda reads this at tap time, not at bind time, so assigning it after rows are
     * bound still takes effect.
     */
    var listener: CountrySelectListener? = null

    class CountryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val logoView: ShapeableImageView = view.findViewById(R.id.countryLogoId)
        val nameView: TextView = view.findViewById(R.id.tvCountryName)
        val layoutView: LinearLayout = view.findViewById(R.id.countryViewLayout)
        val arrowView: ImageView = view.findViewById(R.id.arrow_img_id)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_country_view, parent, false)
        return CountryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        // The position indexes the constructor list directly; the adapter only reads it, so
        // getItemCount and positions always agree.
        val country = countries!![position]
        holder.nameView.text = country.countryName.toString()

        val imageUrl = country.img_url.toString()
        // Glide is given the adapter's context rather than the row view, so the load follows that
        // context's lifecycle.
        Glide.with(context).load(imageUrl).into(holder.logoView)

        // The direction comes from the adapter's context configuration, so in a right-to-left
        // locale the left chevron points toward the row's end.
        if (context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            holder.arrowView.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.exo_ic_chevron_left)
            )
        } else {
            holder.arrowView.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_chevron_right_black)
            )
        }

        // A new lambda is set on every bind, so a recycled row reports the country it currently
        // shows.
        holder.layoutView.setOnClickListener {
            listener!!.onCountrySelected(country)
        }
    }

    override fun getItemCount(): Int = countries!!.size
}
