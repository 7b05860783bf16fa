/*
 * Shows delivery slots as fixed-width cards with a day name, a date and a time-slot text, and
 * reports taps to a SelectionListener. Each bind sizes the card, styles and fills its texts,
 * paints it as selected or not from the item's own isSelected flag, and then runs the availability
 * check. That check dims and disables a card when its English day abbreviation is listed in
 * pdDayoff, or when the slot is today and the current hour has reached pdCutoff. updateSettings
 * swaps both rules and rebinds every row.
 */
package com.qualaro.robin.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.spoonstream.botella.R
import com.qualaro.robin.kotlin.data.model.response.delivery.DeliveryDetail
import com.qualaro.robin.kotlin.strings.CartStrings
import com.qualaro.utils.TranslationUtils
import com.qualaro.widget.other.FontTextView
import app.product.model.AppConstants
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PrivateDeliverySlotAdapter(
    private var mContext: Context,
    private var limitList: List<DeliveryDetail>,
    private var pdCutoff: Int,
    private var pdDayoff: String
) :
    RecyclerView.Adapter<PrivateDeliverySlotAdapter.SlotViewHolder>() {

    /**
     * While null, taps still flip isSelected on the item but report nothing.
     */
    private var listener: SelectionListener? = null

    /**
     * onSelected fires after the flag became true, onDeselected after it became false.
     */
    interface SelectionListener {
        fun onSelected(slot: DeliveryDetail)
        fun onDeselected(slot: DeliveryDetail)
    }

    inner class SlotViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_day_view: FontTextView = view.findViewById(R.id.tv_day_view)
        val tv_slot_view: FontTextView = view.findViewById(R.id.tv_slot_view)
        val tv_date_view: FontTextView = view.findViewById(R.id.tv_date_view)
        val private_delivery_parent_layout: CardView = view.findViewById(R.id.private_delivery_parent_layout)
    }

    fun setSelectionListener(privateDeliverySlotSelectionListener: SelectionListener) {
        listener = privateDeliverySlotSelectionListener
    }

    /**
     * notifyDataSetChanged reruns onBindViewHolder for each row, so the availability check is
     * applied again with the new cutoff hour and day-off list.
     */
    fun updateSettings(cutoff: Int, dayOff: String) {
        try {
            pdCutoff = cutoff
            pdDayoff = dayOff
            notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Parses an English "dd/MMM/yyyy" date. For example, "05/Mar/2024" gives the weekday
     * abbreviation in the current app language, or "05 Mar" formatted with the default locale.
     */
    private fun formatSlotDate(date: String, isDayName: Boolean): String {
        val sdf = SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH)
        val parsedDate = sdf.parse(date)
        return if (parsedDate != null) {
            if (isDayName) {
                SimpleDateFormat("EEE", Locale(TranslationUtils.currentLanguage())).format(parsedDate).toString()
            } else {
                SimpleDateFormat("dd MMM").format(parsedDate).toString()
            }
        } else {
            ""
        }
    }

    /**
     * Taking the minimum gives the same card width in portrait and landscape. For example, a
     * 1080x2340 screen yields 1080, so each card is 270 px wide.
     */
    private fun getSmallerScreenDimension(context: Context): Int {
        val displayMetrics = context.resources.displayMetrics
        return minOf(displayMetrics.widthPixels, displayMetrics.heightPixels)
    }

    /**
     * The drawable is mutated first, so its colours do not reach other users of the same drawable
     * state.
     */
    fun applySelectionStyle(holder: SlotViewHolder, selected: Boolean) {
        // A selected slot gets a black fill and white text, and an unselected one a light grey
        // fill. The stroke width is 0 in both cases, so no border is drawn.
        try {
            val background = ContextCompat.getDrawable(mContext, R.drawable.rounded_quantity_border)!!.mutate() as GradientDrawable
            background.cornerRadius = 5F

            if (selected) {
                val fillColor = ContextCompat.getColor(mContext, R.color.black)
                background.setColor(ColorStateList.valueOf(fillColor))
                background.setStroke(0, Color.WHITE)
                holder.tv_slot_view.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            } else {
                val fillColor = ContextCompat.getColor(mContext, R.color.light_grey)
                background.setColor(ColorStateList.valueOf(fillColor))
                background.setStroke(0, Color.WHITE)
            }
            holder.tv_slot_view.setPadding(4,10,4,10)
            holder.tv_slot_view.setBackground(background)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBindViewHolder(holder: SlotViewHolder, position: Int) {
        // Binding never turns a disabled card back on, and it never resets dimmed text colours.
        // Keeping the holder out of the recycle pool stops that styling reaching another position.
        holder.setIsRecyclable(false)
        val deliveryDetail = limitList[position]
        sizeParentLayout(holder)
        // The listener captures this row's DeliveryDetail. After setSlotDisabled sets isEnabled to
        // false, Android does not deliver clicks to it.
        holder.private_delivery_parent_layout.setOnClickListener {
            toggleSelection(deliveryDetail)
        }
        styleHeaders(holder)
        bindTexts(holder, deliveryDetail)
        bindSelectionStyle(holder, deliveryDetail)
        // This runs last so that the dimmed colours and removed background override the selection
        // style applied just before.
        applyAvailability(holder, deliveryDetail)
    }

    // Each slot card takes a quarter of the smaller screen side
    private fun sizeParentLayout(holder: SlotViewHolder) {
        val width = getSmallerScreenDimension(mContext) / 4
        // This replaces any layout params from the inflated layout with plain
        // ViewGroup.LayoutParams of the computed width and wrap-content height.
        holder.private_delivery_parent_layout.layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        val params: ViewGroup.LayoutParams = holder.private_delivery_parent_layout.layoutParams
        params.width = width
        holder.private_delivery_parent_layout.setContentPadding(5, 5, 5, 5)
        holder.private_delivery_parent_layout.requestLayout()
    }

    private fun bindTexts(holder: SlotViewHolder, deliveryDetail: DeliveryDetail) {
        val slotDayName = formatSlotDate(deliveryDetail.date, true)
        val slotDateNumber = formatSlotDate(deliveryDetail.date, false)
        holder.tv_day_view.text = slotDayName
        holder.tv_date_view.text = slotDateNumber
        holder.tv_slot_view.text = deliveryDetail.time_slot
    }

    private fun styleHeaders(holder: SlotViewHolder) {
        holder.tv_day_view.setTextColor(Color.parseColor(AppConstants.PRIMARY_COLOR))
        holder.tv_day_view.setAllCaps(true)
        holder.tv_date_view.setTextColor(Color.parseColor(AppConstants.PRIMARY_COLOR))
    }

    private fun bindSelectionStyle(holder: SlotViewHolder, deliveryDetail: DeliveryDetail) {
        if (deliveryDetail.isSelected) {
            applySelectionStyle(holder, true)
        } else {
            applySelectionStyle(holder, false)
        }
    }

    /**
     * Only the flag and the callback change here. The card's colours catch up the next time this
     * row is bound.
     */
    private fun toggleSelection(deliveryDetail: DeliveryDetail) {
        deliveryDetail.isSelected = !deliveryDetail.isSelected
        if (deliveryDetail.isSelected) listener?.onSelected(deliveryDetail)
        else listener?.onDeselected(deliveryDetail)
    }

    override fun getItemCount(): Int = limitList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.template_private_delivery_slot_list, parent, false)
        return SlotViewHolder(view)
    }

    /**
     * The day name comes from formatSlotDateSafe, which uses English abbreviations such as "Sun",
     * so pdDayoff entries are matched against those and not against the translated header text. A
     * listed day wins, and the cutoff check is skipped.
     */
    private fun applyAvailability(holder: SlotViewHolder, deliveryDetail: DeliveryDetail) {
        val slotDayName = formatSlotDateSafe(deliveryDetail.date, true)
        if (isDayOffListed(pdDayoff, slotDayName)) {
            setSlotDisabled(holder, true)
        } else {
            disableIfPastCutoff(holder, deliveryDetail)
        }
    }

    private fun isDayOffListed(dayOffList: String, dateToCheck: String): Boolean {
        // Matching ignores case but does not trim entries. For example, "Sat, Sun" matches "sat"
        // but not "Sun", because the second entry is " Sun".
        return dayOffList.split(",").any { dateToCheck.equals(it, ignoreCase = true) }
    }

    /**
     * Only a slot dated today can be disabled by the cutoff, and slots on other dates are left as
     * bound. A pdCutoff of 0 or below turns the check off. With a cutoff of 14, a today slot is
     * disabled from 14:00 but stays enabled at 13:59.
     */
    private fun disableIfPastCutoff(holder: SlotViewHolder, deliveryDetail: DeliveryDetail) {
        try {
            val sdf = SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH)
            val inputFormat = SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH)
            val hourFormat = SimpleDateFormat("HH", Locale.ENGLISH) // hour of day (24h)

            val currentDate = sdf.format(Date())
            val apiDate = inputFormat.parse(deliveryDetail.date)

            if (apiDate != null) {
                // Formatting the parsed date again puts it in the same form as currentDate, so the
                // string comparison checks the calendar day only.
                val formattedApiDate = sdf.format(apiDate)
                // Gives the hour 0–23 in the device's time zone.
                val currentHour = hourFormat.format(Date()).toInt()

                if (currentDate == formattedApiDate) { // same day check
                    if (pdCutoff > 0 && currentHour >= pdCutoff) {
                        setSlotDisabled(holder, false)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The dimming keeps each text's current colour but sets its alpha to 120 of 255. Clearing the
     * slot background removes any selection fill. With isDayOffCheck the slot text becomes the
     * translated day-off label, with "Day off" as the fallback.
     */
    private fun setSlotDisabled(holder: SlotViewHolder, isDayOffCheck : Boolean) {
        try {
            if (isDayOffCheck)
                    holder.tv_slot_view.text = TranslationUtils.translate(CartStrings.privateDeliveryDayOffLabel_val, "Day off")

            val defaultTextColor = holder.tv_slot_view.getTextColors()
            val defaultDayViewTextColor = holder.tv_day_view.getTextColors()
            val defaultDateViewTextColor = holder.tv_date_view.getTextColors()

            holder.tv_slot_view.background = null
            holder.tv_slot_view.setTextColor(defaultTextColor.withAlpha(120))
            holder.tv_day_view.setTextColor(defaultDayViewTextColor.withAlpha(120))
            holder.tv_date_view.setTextColor(defaultDateViewTextColor.withAlpha(120))

            holder.private_delivery_parent_layout.isEnabled = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Works like formatSlotDate but uses English for both outputs and returns an empty string
     * instead of throwing when the date cannot be parsed.
     */
    private fun formatSlotDateSafe(date: String, isDayName: Boolean): String {
        return try {
            val sdf = SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH)
            val parsedDate = sdf.parse(date)
            if (parsedDate != null) {
                if (isDayName) SimpleDateFormat("EEE", Locale.ENGLISH).format(parsedDate).toString()
                else SimpleDateFormat("dd MMM", Locale.ENGLISH).format(parsedDate).toString()
            } else ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
