/*
 * Shows a list of replay videos, one row per entry in items, and opens the replay screen when a
 * row's thumbnail is tapped. onCreateViewHolder inflates a row and the holder looks up its views
 * once. onBindViewHolder then fills the row: a thumbnail at the fixed aspect ratio, an optional
 * compact viewer count, the start time, a title (the translation if there is one, else the video
 * name) and a duration. The click handler passes the chosen replay's id and name through static
 * fields before starting the activity.
 */
package com.qualaro.robin.kotlin.replay.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.data.remote.model.replay.ReplayVideo
import com.qualaro.robin.kotlin.integrations.liveVideo.replayLiveVideo.activity.ReplayLiveVideoActivity
import com.qualaro.robin.kotlin.integrations.liveVideo.replayLiveVideo.fragment.ReplayLiveVideoFragment
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.utils.TranslationUtils
import com.qualaro.widget.other.AspectRatioImageView

/**
 * isShowViewCount decides for every row whether the viewer count is shown or hidden. aspectRation
 * is applied to every thumbnail, so all rows share one shape.
 */
class ReplayCollectionAdapter(
    val mContext: Context,
    private val isShowViewCount: Boolean,
    private val aspectRation: Float
) :
    RecyclerView.Adapter<ReplayCollectionAdapter.ReplayCollectionViewHolder>() {

    /**
     * Callers fill this list, and getItemCount reads its size. This class never calls a notify
     * method, so whoever changes the list must notify the adapter.
     */
    val items: ArrayList<ReplayVideo> = ArrayList()

    /**
     * The five views are found by id once per inflated row, so rebinding a recycled row skips the
     * lookups.
     */
    class ReplayCollectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: AspectRatioImageView = itemView.findViewById(ViewIds.imgReplayThumbnail)
        val startTimeText: CustomTextView = itemView.findViewById(ViewIds.tvReplayStartTime)
        val titleText: CustomTextView = itemView.findViewById(ViewIds.tvReplayTitle)
        val durationText: CustomTextView = itemView.findViewById(ViewIds.tvReplayDuration)
        val viewerCountText: CustomTextView = itemView.findViewById(ViewIds.tvReplayViewCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplayCollectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.template_replay_collection_item,
                 parent,
                false
            )
        return ReplayCollectionViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReplayCollectionViewHolder, position: Int) {
        holder.thumbnail.isAspectRatioEnabled = true
        holder.thumbnail.setAspectRatio(aspectRation)


        // A null viewer_count or start_time throws at its !!, and the catch only prints the trace.
        // A null viewer_count therefore also skips the start time, and a recycled row keeps its
        // old start-time text.
        try {
            if (isShowViewCount) {
                holder.viewerCountText.text = CommonUtils.formatCompactNumber(
                    items[position].viewer_count!!.toLong()
                )
                holder.viewerCountText.visibility = View.VISIBLE
            } else {
                holder.viewerCountText.visibility = View.GONE
            }


            holder.startTimeText.text =
                CommonUtils.formatTimestamp(items[position].start_time!!, mContext)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Everything below runs outside the try: a missing thumbnail_image, translate_key or
        // live_video_name shows nothing in its place, and missing times no duration.
        Glide.with(mContext).load(items[position].thumbnail_image).into(holder.thumbnail)
        val translatedText =
            TranslationUtils.translate(items[position].translate_key.orEmpty())
        // An empty translation falls back to live_video_name.
        if (translatedText.isNotEmpty()) {
            holder.titleText.text = translatedText
        } else {
            holder.titleText.text = items[position].live_video_name
        }
        // With end_time 5000 and start_time 2000, formatDuration gets 3000 and its result is shown
        // through toString(). If either time is null, the text is cleared instead.
        holder.durationText.text = if (items[position].end_time == null || items[position].start_time == null) "" else CommonUtils.formatDuration(
            items[position].end_time!!.toLong() - items[position].start_time!!.toLong()
        ).toString()

        // The listener captures the position given to this bind.
        holder.thumbnail.setOnClickListener {
            openReplayActivity(position, it)
        }
    }

    override fun getItemCount(): Int = items.size

    // Hands the selected replay over to the replay screen through its static fields
    private fun openReplayActivity(position: Int, view: View) {
            // A null value throws here before startActivity runs. The fields are set first so the
            // replay screen can read them when it starts.
            ReplayLiveVideoFragment.replayId = items[position].value!!
            ReplayLiveVideoFragment.titleText = items[position].live_video_name.orEmpty()
            val intent = Intent(mContext, ReplayLiveVideoActivity::class.java)
            mContext.startActivity(intent)
    }
}
