package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import android.view.View
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.customWidget.CustomTextView

/**
 * Makes the network connecting text view visible.
 */
internal fun AudienceLiveVideoFragment.showNetworkConnectingText() {
    (view?.findViewById<View>(ViewIds.tvNetworkConnecting) as CustomTextView).visibility = View.VISIBLE
}
