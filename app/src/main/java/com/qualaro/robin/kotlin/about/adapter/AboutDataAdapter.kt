/*
 * Turns a list of about-screen entries into tappable rows, each with a title, an arrow and a
 * divider whose look comes from the shared screen config. onCreateViewHolder inflates the row, and
 * the view holder finds its three views once. onBindViewHolder then picks the title text, applies
 * font size, arrow, divider and padding from config.config, and sends a tap through openItem to
 * ActionHandler. The adapter needs items, config.config and its fontSize to be non-null, since
 * they are read with !!.
 */
package com.qualaro.robin.kotlin.about.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.data.model.about.AboutItem
import com.qualaro.robin.kotlin.data.model.about.AboutScreenConfig
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.utils.ActionHandler
import com.qualaro.utils.StringUtils
import com.qualaro.utils.TranslationUtils
import app.product.model.LocationItem

class AboutDataAdapter(val mContext: Context,
    private val items: List<AboutItem?>?,
private val activity: FragmentActivity,
    private val config: AboutScreenConfig
) : RecyclerView.Adapter<AboutDataAdapter.AboutDataViewHolder>() {


    override fun onBindViewHolder(holder: AboutDataViewHolder, position: Int) {
        val item = items?.get(position)
        var titleText = StringUtils.formatText(item?.name)
        // A translation wins only when translate_key is set and the result is non-empty; an empty
        // translation keeps the formatted name.
        if (item != null && item.translate_key != null) {
            val translatedText: CharSequence = TranslationUtils.translate(item.translate_key)
            if (translatedText.isNotEmpty()) {
                titleText = translatedText
            }
        }
// Remove line breaks from the title
        titleText = Regex("\n").replace(titleText, "")

        holder.tvTitle.text = titleText

        holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.config?.fontSize!!.toFloat())
        val show_arrow = config.config!!.showArrow
        // A null showArrow leaves the arrow as it was, so a recycled row keeps its last state; the
        // divider below instead falls back to visible.
        if (show_arrow != null) {
            if (show_arrow) {
                holder.arrowImage.visibility = View.VISIBLE
            } else {
                holder.arrowImage.visibility = View.GONE
            }
        } //if show_arrow
        val show_divider = config.config!!.showDivider
        if (show_divider != null) {
            if (show_divider) {
                holder.diverLayout.visibility = View.VISIBLE
            } else {
                holder.diverLayout.visibility = View.GONE
            }
        } else {
            holder.diverLayout.visibility = View.VISIBLE
        }
        val padding = config.config!!.textPadding
        // textPadding is taken as dp, turned into pixels and applied to all four sides; a null
        // value leaves the current padding untouched.
        if (padding != null) {
            holder.tvTitle.requestLayout()
            val text_padding = CommonUtils.dpToPx(padding)
            holder.tvTitle.setPadding(
                text_padding,
                text_padding,
                text_padding,
                text_padding
            )
        }


        // The listener captures this bind's item, so each rebind swaps in the row's current entry.
        holder.tvTitle.setOnClickListener {
            openItem(item,this,it)
        }

        // This runs after the divider step so it overrides showDivider: with 5 items, position 4
        // never shows a divider.
        if (items!!.size-1 == position) {
            holder.diverLayout.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AboutDataViewHolder {

        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_about_datas, parent, false)
        return AboutDataViewHolder(itemView)
    }


    override fun getItemCount(): Int {
        return items!!.size
    }


    class AboutDataViewHolder(
        itemView: View,
        val tvTitle: CustomTextView = itemView.findViewById(ViewIds.tvTitle),
        val arrowImage: AppCompatImageView = itemView.findViewById(ViewIds.arrowImage),
        val diverLayout: LinearLayout = itemView.findViewById(ViewIds.diverLayout)
    ) : RecyclerView.ViewHolder(itemView)

    /**
     * Copies only name, value and type into a new LocationItem; a null item yields a LocationItem
     * with all three null.
     */
    private fun openItem(item: AboutItem?,adapter: AboutDataAdapter,view: View){
        var location_item = LocationItem()
        location_item.name = item?.name
        location_item.value = item?.value
        location_item.type = item?.type
        ActionHandler.handleAction(
            adapter.activity,
            adapter.mContext,
            location_item,
            ""
        )
    }

}
