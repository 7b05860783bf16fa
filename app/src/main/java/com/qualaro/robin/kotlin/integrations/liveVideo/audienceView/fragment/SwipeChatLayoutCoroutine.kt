/*
 * Briefly reveals some of the fragment's cart, product and comment panels, chosen by an integer
 * state, and slides each shown panel in with an animation. It then suspends the calling coroutine
 * for half a second and hides all three. Because it is an extension of the fragment, it reads the
 * fragment's view directly. The view must exist when it starts, because the animation lookups use
 * non-null assertions.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.customWidget.BeautyPanelAnimator
import kotlinx.coroutines.delay

// Shows the panels that fit the given state for a moment, then hides them all again.
internal suspend fun AudienceLiveVideoFragment.updateSwipeChatLayout(state: Int) {
    // State -1 shows comments alone, 0 shows cart and comments, and any other value, such as 1 or
    // 5, shows all three.
    when (state) {
        -1 -> {
            view?.findViewById<LinearLayoutCompat>(ViewIds.llCart)?.visibility = View.GONE
            view?.findViewById<LinearLayoutCompat>(ViewIds.llProducts)?.visibility = View.GONE
            view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)?.visibility = View.VISIBLE
            view!!.findViewById<View>(
                ViewIds.llComments
            ).let {
                BeautyPanelAnimator.animateSideIn(it)
            }
        }

        0 -> {
            view?.findViewById<LinearLayoutCompat>(ViewIds.llProducts)?.visibility = View.GONE
            view?.findViewById<LinearLayoutCompat>(ViewIds.llCart)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)?.visibility = View.VISIBLE
            view!!.findViewById<View>(
                ViewIds.llCart
            ).let {
                BeautyPanelAnimator.animateSideIn(it)
            }
            view!!.findViewById<View>(
                ViewIds.llComments
            ).let {
                BeautyPanelAnimator.animateSideIn(it)
            }
        }

        else -> {
            view?.findViewById<LinearLayoutCompat>(ViewIds.llCart)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayoutCompat>(ViewIds.llProducts)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)?.visibility = View.VISIBLE

            view!!.findViewById<View>(
                ViewIds.llCart
            ).let {
                BeautyPanelAnimator.animateSideIn(it)
            }
            view!!.findViewById<View>(
                ViewIds.llProducts
            ).let {
                BeautyPanelAnimator.animateSideIn(it)
            }
            view!!.findViewById<View>(
                ViewIds.llComments
            ).let {
                BeautyPanelAnimator.animateSideIn(it)
            }
        }
    }
    // delay suspends without blocking the main thread, so the panels stay visible for 500 ms. If
    // the coroutine is cancelled during this wait, the hiding below does not run and the panels
    // stay shown.
    delay(500)
    // These lookups use safe calls, so if the view was destroyed during the wait, nothing is
    // hidden and nothing throws.
    view?.findViewById<LinearLayoutCompat>(ViewIds.llCart)?.visibility = View.GONE
    view?.findViewById<LinearLayoutCompat>(ViewIds.llProducts)?.visibility = View.GONE
    view?.findViewById<LinearLayoutCompat>(ViewIds.llComments)?.visibility = View.GONE
}
