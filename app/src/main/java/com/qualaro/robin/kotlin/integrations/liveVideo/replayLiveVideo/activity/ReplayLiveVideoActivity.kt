/*
 * Hosts the replay screen by inflating activity_replay_live_video, and asks for confirmation
 * before the back button leaves it, closing the activity only when the user picks yes.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.replayLiveVideo.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.spoonstream.botella.R
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.utils.TranslationUtils

class ReplayLiveVideoActivity : AppCompatActivity() {

    override fun onBackPressed() {
        // Each dialog text is looked up by key through TranslationUtils, with the matching string
        // resource passed along.
        val message = TranslationUtils.translate("livevideo_page_alert_msg_exit", resources.getString(R.string.str_ask_exit))
        val positiveButton = TranslationUtils.translate("generic_alert_button_yes", resources.getString(R.string.alert_positive_yes))
        val negativeButton = TranslationUtils.translate("generic_alert_button_no", resources.getString(R.string.alert_negtive_no))
        // The second, empty block is the no action, so the dialog just closes and the screen
        // stays.
        CommonUtils.showConfirmDialog(this@ReplayLiveVideoActivity, message, positiveButton, negativeButton, {
            super.onBackPressed()
            finish()
        }, {

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replay_live_video)
    }
}
