package com.qualaro.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.product.model.LocationItem
import com.qualaro.robin.activity.BrowserActivity
import com.qualaro.robin.activity.ProductDetailsActivity
import com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.activity.AudienceLiveVideoActivity
import com.qualaro.robin.kotlin.integrations.liveVideo.replayLiveVideo.activity.ReplayLiveVideoActivity
import com.qualaro.robin.kotlin.integrations.liveVideo.replayLiveVideo.fragment.ReplayLiveVideoFragment

/** Opens the screen a link's type names (a notification, an about row, a reward's link) with its value. */
object ActionHandler {
    /** A product by handle, the live sale, a replay by id or a web page; an unknown type does nothing. */
    @JvmStatic
    fun handleAction(activity: Activity, context: Context, item: LocationItem, source: String) {
        // Types match exactly and case-sensitively.
        val intent = when (item.type) {
            "product_handle" -> Intent(context, ProductDetailsActivity::class.java)
                .putExtra("product_handle", item.value).putExtra("toolbarTitle", item.name)
            "live" -> Intent(context, AudienceLiveVideoActivity::class.java)
            "replay" -> {
                // The replay's id and title pass through static fields, not extras. They must be
                // set before the activity starts, and they stay until the next replay overwrites
                // them.
                ReplayLiveVideoFragment.replayId = item.value
                ReplayLiveVideoFragment.titleText = item.name
                Intent(context, ReplayLiveVideoActivity::class.java)
            }
            "url" -> Intent(context, BrowserActivity::class.java).putExtra("url", item.value).putExtra("screenName", item.name)
            else -> return
        }
        // Started from the activity; the context only builds the intent.
        activity.startActivity(intent)
    }
}
