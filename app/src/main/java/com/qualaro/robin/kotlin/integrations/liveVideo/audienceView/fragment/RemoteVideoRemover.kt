/*
 * Removes a remote user's video from the audience grid by uid, the reverse of remoteVideoAdder.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import com.qualaro.integrations.agora.ui.view.VideoGridContainer
import com.qualaro.robin.ViewIds
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview

@ExperimentalCoroutinesApi
@FlowPreview
internal fun remoteVideoRemover(
    audienceLiveVideoFragment: AudienceLiveVideoFragment,
    uid: Int
) {
    // requireView throws if the fragment has no view.
    val videoGridContainer: VideoGridContainer = audienceLiveVideoFragment.requireView().findViewById(ViewIds.vgAudienceLayout)
    videoGridContainer.removeUserVideo(uid, false)
}
