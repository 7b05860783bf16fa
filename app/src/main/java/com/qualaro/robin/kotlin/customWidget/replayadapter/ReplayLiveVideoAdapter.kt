/*
 * Shows a horizontal row of replay cards built from LocationItem entries. setData stores the list
 * and an aspect ratio read from the widget JSON. onBindViewHolder then fills each card with a
 * Glide thumbnail, a translated or raw title, an optional compact viewer count, a formatted start
 * date and a Duration label. When view-all is enabled and the list is longer than the bound item's
 * videoCount, the last card turns into a "view all" panel that opens ReplayCollectionActivity.
 * Thumbnail taps go to OnItemClickListener with the bound position, and setData must run before
 * the RecyclerView asks for the item count.
 */
package com.qualaro.robin.kotlin.customWidget.replayadapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.product.model.LocationItem
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.integrations.liveVideo.replayLiveVideo.activity.ReplayCollectionActivity
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.strings.RewyndStrings
import com.qualaro.utils.StringUtils
import com.qualaro.utils.TranslationUtils
import com.qualaro.widget.CustomFrameLayoutAspectRatio
import com.qualaro.widget.other.AspectRatioImageView
import org.json.JSONObject
import java.text.SimpleDateFormat

class ReplayLiveVideoAdapter(
    val context: Context,
    val title: JSONObject,
    private val viewAllEnabled: Boolean,
    val showViewCount: Boolean
) : RecyclerView.Adapter<ReplayLiveVideoAdapter.ReplayViewHolder>() {

    private var videoList: List<LocationItem>? = null
    /**
     * Starts at 1.4 and is replaced by setData. It sizes both the thumbnail and the aspect frame,
     * and is passed as a string to the collection screen.
     */
    private var aspectRatio: Float? = 1.4f
    /**
     * Overwritten on every bind with the videoCount of the item being bound, so the view-all check
     * in the same bind compares against that item.
     */
    private var videoCount = 0
    private val dateFormat: SimpleDateFormat
    private val monthDateFormat: SimpleDateFormat
    private var itemClickListener: OnItemClickListener? = null

    class Duration(
        private val hours: Int,
        private val minutes: Int,
        private val seconds: Int
    ) {
        /**
         * Seconds show only when hours and minutes are both zero, and minutes show only when hours
         * are zero. For example, 0,0,7 gives "07s", 0,5,30 gives "05m" and 1,5,0 gives "1h : 05m".
         */
        override fun toString(): String {
            return when {
                hours == 0 && minutes == 0 ->
                    String.format("%02ds", seconds)
                hours == 0 ->
                    String.format("%02dm", minutes)
                else ->
                    String.format("%dh : %02dm", hours, minutes)
            }
        }
    }

    override fun getItemCount(): Int {
        // Throws until setData has assigned a list, so the adapter must not be laid out before
        // data arrives.
        return videoList!!.size
    }

    override fun onBindViewHolder(holder: ReplayViewHolder, position: Int) {
        try {
            val placeholderDrawable = StringUtils.getPlaceholderImage()
            val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(2))
                .placeholder(placeholderDrawable)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
            holder.thumbnail.isAspectRatioEnabled = true
            holder.thumbnail.setAspectRatio(aspectRatio!!)
            holder.aspectView.setAspectRatio(aspectRatio!!)
            Glide.with(context).load(videoList!![position].thumbnailImage)
                .into(holder.thumbnail)
            videoCount = videoList!![position].videoCount
            val translatedTitle = TranslationUtils.translate(videoList!![position].translatekey)
            // An empty translation falls back to the item's liveVideoName.
            if (translatedTitle.isNotEmpty()) {
                holder.titleView.text = translatedTitle
            } else {
                holder.titleView.text = videoList!![position].liveVideoName
            }
            // A failure in the viewer count or date formatting is only printed, so the click
            // listener, duration and view-all handling below still run.
            try {
                if (showViewCount) {
                    val viewerCount = videoList!![position].viewerCount
                    holder.viewerCountView.text = CommonUtils.formatCompactNumber(viewerCount.toLong())
                    holder.viewerCountView.visibility = View.VISIBLE
                } else {
                    holder.viewerCountView.visibility = View.GONE
                }

                val startTime = videoList!![position].startTime
                val formattedDate = CommonUtils.formatTimestamp(startTime, context)
                holder.dateView.text = formattedDate
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The listener field is read at click time, so a listener set after binding still
            // receives the tap along with the position captured during this bind.
            holder.thumbnail.setOnClickListener { view: View? ->
                if (itemClickListener != null) {
                    itemClickListener!!.onItemClick(position)
                }
            }
            // Both times are widened to Long before subtracting, so the difference cannot overflow
            // Int, and formatDuration turns it into a Duration.
            val duration: Duration =
               CommonUtils.formatDuration(videoList!![position].endTime.toLong() - videoList!![position].startTime.toLong())
            holder.durationView.text = duration.toString()
            if (viewAllEnabled) {
                // With 6 items and a bound videoCount of 4, 6 > 4 holds, so position 5 shows the
                // view-all panel and hides the card content. With a videoCount of 10, every card
                // shows its content.
                if (itemCount > videoCount) {
                    if (itemCount == position + 1) {
                        holder.collectionLayout.visibility = View.VISIBLE
                        // Uses the translated label when one exists, otherwise the view_all string
                        // resource.
                        holder.viewAllView.text = TranslationUtils.translate(RewyndStrings.rewyndViewAllTextVal,context.getString(R.string.view_all))
                        holder.containerLayout.visibility = View.GONE
                    } else {
                        holder.collectionLayout.visibility = View.GONE
                        holder.containerLayout.visibility = View.VISIBLE
                    }
                } else {
                    // The container is shown again, since a recycled holder may have been the
                    // "view all" card last.
                    holder.collectionLayout.visibility = View.GONE
                    holder.containerLayout.visibility = View.VISIBLE
                }
                // The collection screen gets the item's replay widget type, the title JSON's
                // "name" (or an empty string), the aspect ratio as text and the view-count flag.
                holder.collectionLayout.setOnClickListener { view: View? ->
                    var collectionTitle = ""
                    if (title.has("name")) collectionTitle = title.getString("name")
                    val intent = Intent(context, ReplayCollectionActivity::class.java)
                    context.startActivity(intent.putExtra("replayCategory", videoList!![position].getReplayWidgetType())
                        .putExtra("collectionTitle", collectionTitle)
                        .putExtra("aspectRatio", aspectRatio.toString())
                        .putExtra("isViewsCountEnabled", showViewCount))
                }
            }
        } catch (e: Exception) {
            // Any other binding error is printed and logged through the app's exception logger,
            // leaving the holder partly bound.
            e.printStackTrace()
            MyApplicationKt.logException(e, true)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplayViewHolder {
        return ReplayViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.template_replay_live_video, parent, false)
        )
    }

    class ReplayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: AspectRatioImageView
        val titleView: CustomTextView
        val dateView: CustomTextView
        val viewerCountView:  CustomTextView
        var viewAllView: CustomTextView
            private set
        val durationView: CustomTextView

        val aspectView: CustomFrameLayoutAspectRatio
        var collectionLayout: LinearLayout
            private set
        var containerLayout: ConstraintLayout
            private set

        init {
            thumbnail = itemView.findViewById(R.id.imgPreviewReplayWidget)
            titleView = itemView.findViewById(R.id.tvTitleReplayWidget)
            dateView = itemView.findViewById(R.id.tvDateReplayWidget)
            viewerCountView = itemView.findViewById(R.id.tvViewerCountReplayWidget)
            durationView = itemView.findViewById(R.id.tvDurationOfWidget)

            aspectView = itemView.findViewById(R.id.aspectView)
            collectionLayout = itemView.findViewById(ViewIds.collectionLayout)
            viewAllView = itemView.findViewById(ViewIds.viewAllView)
            containerLayout = itemView.findViewById(ViewIds.containerLayout)
        }
    }

    init {
        dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        monthDateFormat = SimpleDateFormat("MMM dd")
    }

    fun setOnItemClickListener(listner: OnItemClickListener) {
        itemClickListener = listner
    }

    fun setData(videoListData: List<LocationItem>, jsonObject: JSONObject?, widgetType: Int) {
        try {
            // The "aspect_ratio" value is read as a string and parsed to a float, with 1.4 used
            // when the key is absent. A null or unparsable JSON object throws before videoList is
            // assigned, so the previous list stays.
            aspectRatio = if (jsonObject!!.has("aspect_ratio")) {
                jsonObject.getString("aspect_ratio").toFloat()
            } else {
                1.4f
            }
            videoList = videoListData
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, true)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }


}
