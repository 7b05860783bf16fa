/*
 * Shows the chat message count on the live video screen: counts under 100 appear as digits and
 * larger ones as a "99 plus" string, and while the comment panel is not on screen a blink
 * indicator is animated and made visible.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.spoonstream.botella.R

internal fun chatCountUpdater(
    audienceLiveVideoFragment: AudienceLiveVideoFragment,
    chatCount: Int
) {
    // A fragment with no context is detached, so nothing is updated.
    if (audienceLiveVideoFragment.context != null) {
        try {
            // Example: 42 shows "42", while 150 shows str_99_plus.
            if (chatCount < 100)
                audienceLiveVideoFragment.view?.findViewById<CustomTextView>(ViewIds.chatCountText)?.text =
                    chatCount.toString()
            else
                audienceLiveVideoFragment.view
                    ?.findViewById<CustomTextView>(ViewIds.chatCountText)?.text =
                    audienceLiveVideoFragment.getString(R.string.str_99_plus)
            // requireView throws when the fragment has no view, and the catch below logs that.
            val chatBox = audienceLiveVideoFragment.requireView()
                .findViewById<ConstraintLayout>(ViewIds.clComments)
            // isShown is false if the box or any ancestor is hidden; a count of zero never blinks.
            if (!chatBox.isShown && chatCount > 0) {
                val animationView =
                    audienceLiveVideoFragment.requireView().findViewById<View>(ViewIds.viewCommentBlink)
                audienceLiveVideoFragment.liveViewModel.blinkView(animationView)
                animationView.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            // Failures are logged, not rethrown, so a chat event cannot crash the caller.
            MyApplicationKt.logException(e, true)
        }
    }
}
