package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import com.qualaro.robin.ViewIds

internal class SessionEndHandler(
    private val fragment: AudienceLiveVideoFragment
) : () -> Unit {
    override fun invoke() {
        // Only once the sale has ended does it hide the ended panel and close the activity;
        // before that it leaves both unchanged.
        if (!fragment.isLiveActive) {
            fragment.view?.findViewById<LinearLayoutCompat>(ViewIds.llLiveEnded)?.visibility = View.GONE
            fragment.requireActivity().finish()
        }
    }
}
