/*
 * Writes the given viewer count string as-is into the viewer count label, skipping the update when
 * the fragment has no view.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.customWidget.CustomTextView

internal fun realTimeViewCountUpdater(
    realTimeViewCount: String,
    audienceLiveVideoFragment: AudienceLiveVideoFragment
) {
    audienceLiveVideoFragment.view?.findViewById<CustomTextView>(ViewIds.tvViewerCount)?.also {
        it.text = realTimeViewCount
    }
}
