package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import android.view.SurfaceView
import android.view.View
import com.qualaro.integrations.agora.ui.view.VideoGridContainer
import com.qualaro.robin.ViewIds

// Update the visibility of the video tile whose tag matches the given value
fun AudienceLiveVideoFragment.UpdateVideoTileVisibility(viewTag: Int, hidden: Boolean) {

    // Get reference to the video container
    val videoContainer = view?.findViewById<View>(ViewIds.vgAudienceLayout) as VideoGridContainer

    // The container's first child is expected to be a SurfaceView
    val videoSurface = videoContainer.getChildAt(0) as SurfaceView

    // Check if the view's tag matches the provided tag
    if (videoSurface.tag != null && (videoSurface.tag as Int) == viewTag) {
        // Hide the SurfaceView when the hidden flag is set, show it otherwise
        videoSurface.visibility = if (hidden) View.GONE else View.VISIBLE
    }
}
