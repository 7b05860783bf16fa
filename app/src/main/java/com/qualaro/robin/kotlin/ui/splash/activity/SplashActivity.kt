/*
 * Settles which store to load, queries its storefront, applies the answer as the global config
 * through AppConfigSaver, then tries auto-login and opens the next screen. Either login outcome
 * leads to openNext. A failed storefront query shows a tappable error text that runs loadStore
 * again. openNext reads the onboarding config saved just before, so it must run after
 * saveAppConfig.
 */
package com.qualaro.robin.kotlin.ui.splash.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.product.model.AppConfig
import app.product.model.AppConstants
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.ui.onboarding.activity.OnboardingActivity
import com.qualaro.robin.kotlin.viewmodel.SplashViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.SplashViewModel
import com.qualaro.robin.network.AppConfigSaver
import com.qualaro.robin.storage.FeatureFlags
import com.spoonstream.botella.R
import org.json.JSONObject

/** The launcher: loads the store data, tries the saved login, then opens onboarding or home. */
class SplashActivity : AppCompatActivity() {
    private lateinit var viewModel: SplashViewModel
    private lateinit var errorView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // A store picked elsewhere comes as APP_ID; outside preview it stays the app's store.
        AppConstants.APP_ID = intent.getStringExtra("APP_ID") ?: FeatureFlags.fetchValue("APP_ID").ifEmpty { AppConstants.APP_ID }
        // A preview launch uses its store for this run only and does not save it, so the next
        // normal start goes back to the saved store.
        if (!intent.getBooleanExtra("preview", false)) FeatureFlags.putString("APP_ID", AppConstants.APP_ID)
        viewModel = ViewModelProvider(this, SplashViewModelFactory(this)).get(SplashViewModel::class.java)
        viewModel.loadSplashImages(findViewById<ImageView>(R.id.ivSplashBackground), findViewById<ImageView>(R.id.ivSplashLogo),
            findViewById<RelativeLayout>(R.id.splashLayout), this)
        errorView = findViewById(R.id.tvSplashError)
        errorView.setOnClickListener { loadStore() }
        loadStore()
    }

    private fun loadStore() {
        // The error text hides on each attempt and shows again only if that attempt fails.
        errorView.visibility = View.GONE
        viewModel.queryStorefront(AppConstants.APP_ID, { body ->
            AppConfigSaver.saveAppConfig(JSONObject(body.string()), this)
            // A failed auto-login still opens the next screen, only without a signed-in session.
            viewModel.autoLogin({ openNext() }, { openNext() })
        }, { error ->
            errorView.text = getString(R.string.splash_store_error) + "\n" + error.message + "\n" + getString(R.string.retry)
            errorView.visibility = View.VISIBLE
        })
    }

    private fun openNext() {
        // Onboarding opens only when the store enables it and it has not been completed; otherwise
        // home opens. finish takes the splash screen off the back stack.
        val onboarding = AppConfig.onBoardPage.optBoolean("enabled") && !CommonUtils.isOnboardingDone()
        startActivity(Intent(this, if (onboarding) OnboardingActivity::class.java else HomeActivity::class.java))
        finish()
    }
}
