/*
 * Shows the store's supported languages on first run. onCreate reads the saved store data JSON
 * from private preferences, maps its data object with Gson onto OnboardingPageModel and lists its
 * supported languages through OnboardingLanguageAdapter.
 */
package com.qualaro.robin.kotlin.ui.onboarding.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.qualaro.robin.kotlin.onboarding.adapter.OnboardingLanguageAdapter
import com.qualaro.robin.kotlin.onboarding.model.OnboardingPageModel
import com.spoonstream.botella.R
import org.json.JSONObject

/** First run: the store's languages, one button each. */
class OnboardingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        // A missing "store_data" entry yields an empty object; text that is not valid JSON throws
        // here.
        val storeData = JSONObject(getSharedPreferences("app_config", MODE_PRIVATE).getString("store_data", "{}")!!)
        // Without a data object Gson maps "{}", leaving the config null, so the list below is
        // empty.
        val page = Gson().fromJson(storeData.optJSONObject("data")?.toString() ?: "{}", OnboardingPageModel::class.java)
        findViewById<RecyclerView>(R.id.rvLanguages).apply {
            layoutManager = LinearLayoutManager(this@OnboardingActivity)
            adapter = OnboardingLanguageAdapter(page.onboardingConfig?.supportedLanguages.orEmpty(), this@OnboardingActivity)
        }
    }
}
