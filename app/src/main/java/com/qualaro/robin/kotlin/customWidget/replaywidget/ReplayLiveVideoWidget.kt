/*
 * Wraps a ReplayLiveVideoAdapter in a horizontally scrolling RecyclerView. The constructor
 * arguments are copied into properties before initView builds the adapter from them. Adapter
 * thumbnail taps are relayed to an optional OnVideoClickListener. setVideoData applies padding
 * from the widget JSON, hands the list to the adapter and refreshes it.
 */
package com.qualaro.robin.kotlin.customWidget.replaywidget

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.product.model.LocationItem
import com.qualaro.robin.kotlin.customWidget.replayadapter.ReplayLiveVideoAdapter
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.layout.CommonUtils
import org.json.JSONObject

class ReplayLiveVideoWidget(private val context: Context, title: JSONObject, viewAllEnabled: Boolean, viewCount: Boolean) : RecyclerView(context) {

    private lateinit var replayLiveVideoWidgetAdapter: ReplayLiveVideoAdapter
    var widgetTitle: JSONObject =JSONObject()
    var viewall: Boolean = true
    var showViewCount: Boolean = true

    private var listener: OnVideoClickListener? = null
    var showTopBottomPadding = false

    interface OnVideoClickListener {
        fun onVideoClick(position: Int)
    }

    fun setOnVideoClickListener(listener: OnVideoClickListener) {
        this.listener = listener
    }

    /**
     * These assignments must come before initView, because the adapter is constructed from
     * widgetTitle, viewall and showViewCount.
     */
    init {
        this.widgetTitle = title
        this.viewall = viewAllEnabled
        this.showViewCount = viewCount
        initView()
    }

    private fun applyPadding(data: JSONObject) {
        try {
            // "padding" is in dp and converted to pixels, defaulting to 0. With padding 8 and
            // showTopBottomPadding false, only the left and right edges get dpToPx(8).
            val padding = if (data.has("padding")) CommonUtils.dpToPx(data.getInt("padding")) else 0
            // getBoolean throws when the key is missing, and the catch then skips both the padding
            // and the layout params.
            val showTopBottomPadding = data.getBoolean("showTopBottomPadding")
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (showTopBottomPadding)
                setPadding(padding, padding, padding, padding)
            else
                setPadding(padding, 0, padding, 0)
            layoutParams = params
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, true)
        }
    }

    private fun initView() {
        try {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            replayLiveVideoWidgetAdapter = ReplayLiveVideoAdapter(context, widgetTitle, viewall, showViewCount)
            this.adapter = replayLiveVideoWidgetAdapter
            isNestedScrollingEnabled = true

            replayLiveVideoWidgetAdapter.setOnItemClickListener(object : ReplayLiveVideoAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // The listener may still be null here. The safe call drops the tap until
                    // setOnVideoClickListener is called.
                    listener?.onVideoClick(position)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, true)
        }
    }

    fun setVideoData(videoList: List<LocationItem>, jsonObject: JSONObject, widgetType: Int) {
        try {
            applyPadding(jsonObject)
            // notifyDataSetChanged follows setData so that the RecyclerView rebinds against the
            // new list and aspect ratio.
            replayLiveVideoWidgetAdapter.setData(videoList, jsonObject, widgetType)
            replayLiveVideoWidgetAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplicationKt.logException(e, true)
        }
    }


}
