/*
 * Shows a remote user's video in the audience grid: it builds a video view for the uid, adds it to
 * the grid, binds it to the RTC engine for rendering, sets the local role to audience and hides
 * the reconnecting label.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import android.view.View
import com.qualaro.integrations.agora.ui.view.VideoGridContainer
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.strings.LiveVideoStrings
import com.qualaro.utils.TranslationUtils
import com.spoonstream.botella.R
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.video.VideoCanvas
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview

@ExperimentalCoroutinesApi
@FlowPreview
internal fun remoteVideoAdder(
    audienceLiveVideoFragment: AudienceLiveVideoFragment,
    uid: Int
) {
    // The false flag and the engine are passed to the view model, which builds the surface.
    val view = audienceLiveVideoFragment.liveViewModel
        .createVideoView(uid, false, audienceLiveVideoFragment.rtcEngine)
    //add remote view
    val videoGridContainer = audienceLiveVideoFragment.requireView().findViewById<VideoGridContainer>(ViewIds.vgAudienceLayout)
    // The surface is keyed by uid in the grid; remoteVideoRemover takes it out with the same uid.
    videoGridContainer.addUserVideoSurface(uid, view, false)
    //setup remote view
    audienceLiveVideoFragment.rtcEngine!!.setupRemoteVideo(VideoCanvas(view, VideoCanvas.RENDER_MODE_FIT, uid))
    //set audience side that it is a audience
    audienceLiveVideoFragment.rtcEngine!!.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE)
    // Tagging with uid lets the view be matched back to its user.
    view.tag = uid
    // The label gets the translated reconnecting text, with the string resource as fallback, and
    // is then hidden because remote video has arrived.
    audienceLiveVideoFragment.requireView().findViewById<CustomTextView>(ViewIds.tvNetworkConnecting).text =
        TranslationUtils.translate(
            LiveVideoStrings.reconnectingLabel,
            audienceLiveVideoFragment.getString(R.string.str_network_reconnecting)
    )
    audienceLiveVideoFragment.requireView().findViewById<CustomTextView>(ViewIds.tvNetworkConnecting).visibility = View.GONE

}
