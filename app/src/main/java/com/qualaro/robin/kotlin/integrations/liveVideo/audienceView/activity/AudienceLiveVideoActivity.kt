/*
 * Hosts the audience live-video screen by inflating a layout whose fragment is looked up once in
 * onCreate, then routes the back button through that fragment. An open chat is closed first; only
 * otherwise does a yes/no dialog ask before logging out and finishing. Exceptions in either step
 * are logged instead of propagating.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.spoonstream.botella.R
import com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment.AudienceLiveVideoFragment
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.MyApplicationKt

class AudienceLiveVideoActivity : AppCompatActivity() {

    private lateinit var fragment: AudienceLiveVideoFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audience_live_video)
        try {
            // If the fragment is missing or the cast fails, the error is only logged and fragment
            // stays uninitialized, so the access in onBackPressed throws and is caught there.
            fragment = supportFragmentManager.findFragmentById(R.id.frAudienceLiveVideo) as
                AudienceLiveVideoFragment
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }

    override fun onBackPressed() {
        try {
            // Let the fragment consume the back press first; otherwise ask before leaving
            if (fragment.isChatVisible) {
                fragment.hideChat()
            } else {
                // Choosing "no" runs an empty callback, so the activity stays open.
                CommonUtils.showConfirmDialog(
                    this, resources.getString(R.string.str_ask_exit),
                    resources.getString(R.string.alert_positive_yes),
                    resources.getString(R.string.alert_negtive_no), {
                    fragment.logout()
                    finish()
                }, { })
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }
}
