/*
 * Loads replay data for a live-video screen and places a seek preview bubble over the player's
 * time bar. Both fetch methods check connectivity first and report only through caller callbacks,
 * with the first subscribe lambda taking errors and the second taking results. Live-video results
 * get their variant stock adjusted in place before they are passed on.
 */
package com.qualaro.robin.kotlin.viewmodel2

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.core.model.response.replay.ReplayCollection
import com.qualaro.robin.kotlin.core.model.response.replay.ReplayLiveVideo
import com.qualaro.robin.kotlin.repository.ReplayLiveVideoRepository
import app.product.model.AppConstants

class ReplayViewModel(private val repository: ReplayLiveVideoRepository) : ViewModel() {


    /**
     * The getter returns this MutableLiveData itself, so callers can both observe and post the
     * selected id.
     */
    private var selectedVideoId = MutableLiveData<String>()

    fun getSelectedVideoId() = selectedVideoId



    /**
     * When offline, errorBlock runs immediately and the repository is never called.
     */
    fun fetchReplayCollection(category:String,startTime:String,videoId:String,onReplayCollectionSuccess:(ReplayCollection)->Unit,errorBlock:(Throwable)->Unit) {

        try {
            if (MyApplicationKt.isOnline()) {
                repository.getReplayCollection(category,startTime,videoId)
                    .subscribe(
                        {errorBlock(it)},
                        {onReplayCollectionSuccess(it)}
                    )
            } else {
                errorBlock(Throwable("NO INTERNET CONNECTION"))
            }

        } catch (e: Exception) {
            errorBlock.invoke(e)
            e.printStackTrace()
        }

    }


    fun fetchReplayLiveVideo(videoId:String,onReplayLiveVideoSuccess:(ReplayLiveVideo)->Unit,errorBlock:(Throwable)->Unit) {

        try {
            if (MyApplicationKt.isOnline()) {
                repository.getReplayLiveVideo(videoId)
                    .subscribe(
                        {errorBlock(it)},
                        { replayLiveVideo ->
                            // Variants without inventory tracking, or tracked by Shopify with overselling allowed
                            // and no stock left, get the maximum cart quantity
                            if (replayLiveVideo.products != null) {
                                for (product in replayLiveVideo.products!!) {
                                    for (variant in product!!.variants!!) {
                                        if (variant!!.inventoryManagement != null) {
                                            if (!variant.inventoryManagement
                                                    .contains("shopify") || !variant.inventoryPolicy
                                                    .contains("continue")
                                            ) {
                                                // Variants managed elsewhere, or by shopify without
                                                // a continue policy, keep their reported quantity.
                                                continue
                                            }
                                            // For example, a shopify continue variant with
                                            // quantity 0 or -3 becomes MAX_CART_QUANTITY, while a
                                            // quantity of 5 stays 5.
                                            if (variant.inventoryQuantity!! <= 0) {
                                                variant.inventoryQuantity = AppConstants.MAX_CART_QUANTITY
                                            }
                                        } else {
                                            variant.inventoryQuantity = AppConstants.MAX_CART_QUANTITY
                                        }
                                    }
                                }
                            }
                            onReplayLiveVideoSuccess(replayLiveVideo)
                        }
                    )
            } else {
                errorBlock(Throwable("NO INTERNET CONNECTION"))
            }

        } catch (e: Exception) {
            errorBlock.invoke(e)
            e.printStackTrace()
        }
    }





     /**
      * Returns the left x that centres the bubble view over the playback position, clamped inside
      * its parent; the view must sit in a ViewGroup with margin layout params.
      */
     fun computeSeekBubbleX(view:View, exoPlayer: DefaultTimeBar, position: Int, duration: Int): Int {
        // A zero duration would divide by zero in the ratio, so the bubble goes to x 0 instead.
        return if (duration == 0)
            0
        else {
            val root = view.parent as ViewGroup
            val lp = view.layoutParams as ViewGroup.MarginLayoutParams
            var previewX = view.left
            val maxX = root.width - root.paddingRight - lp.rightMargin
            val seekBubbleAxisOffset =
                CommonUtils.dpToPx(16) / 2
            // Both bar ends are pulled in by half of dpToPx(16), so the bubble centre follows the
            // inset scrubber range.
            val barStartX = exoPlayer.left.toFloat() + seekBubbleAxisOffset
            val barEndX = exoPlayer.right.toFloat() - seekBubbleAxisOffset
            val ratio = position.toFloat() / duration
            // Example: an inset bar from 8 to 208 and position 250 of 1000 give ratio 0.25 and a
            // centre of 58, so a view 40 wide starts at x 38.
            val x = barStartX + ratio * (barEndX - barStartX) - view.width / 2f
            val right = x + view.width
            // If it would go too far left, the view keeps its current left edge; if too far right,
            // its right edge is pinned to maxX.
            if (x < previewX || right > maxX) {
                previewX = if (x < previewX) previewX else maxX - view.width
            } else {
                previewX = x.toInt()
            }
            previewX
        }
    }


}
