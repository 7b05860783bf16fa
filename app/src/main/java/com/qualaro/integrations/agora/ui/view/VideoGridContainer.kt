/*
 * Stacks user video views vertically so each gets an equal share of the height. A uid-to-view map
 * lets a user appear at most once and be removed by uid.
 */
package com.qualaro.integrations.agora.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.qualaro.integrations.agora.stats.AgoraStatsManager

/** The video tiles of a live sale, one per user, stacked to share the screen; this device's own first. */
class VideoGridContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val tiles = LinkedHashMap<Int, View>()
    private var statsManager: AgoraStatsManager? = null

    init {
        orientation = VERTICAL
    }

    fun setStatsManager(manager: AgoraStatsManager) {
        statsManager = manager
    }

    fun addUserVideoSurface(uid: Int, view: View, isLocal: Boolean) {
        // A uid already present is ignored, so a second surface for the same user is dropped
        // rather than replacing the first.
        if (tiles.containsKey(uid)) return
        tiles[uid] = view
        // A height of 0 with weight 1 splits the space equally, so three tiles each get a third of
        // the height.
        addView(view, if (isLocal) 0 else childCount, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    fun removeUserVideo(uid: Int, isLocal: Boolean) {
        tiles.remove(uid)?.let { removeView(it) }
    }
}
