package com.qualaro.robin.kotlin.integrations.liveVideo.replayLiveVideo.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.spoonstream.botella.R

/** A replay collection ("view all"): its title over the paged grid of ReplayCollectionFragment. */
class ReplayCollectionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replay_collection)
        // A missing extra gives null, which the TextView shows as empty text.
        findViewById<TextView>(R.id.tvCollectionTitle).text = intent.getStringExtra("collectionTitle")
    }
}
