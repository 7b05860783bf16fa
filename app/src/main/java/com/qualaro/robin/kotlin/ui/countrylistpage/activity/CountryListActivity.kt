/*
 * Lets the user pick a country from the language chosen before, then finishes onboarding. onCreate
 * reads the SupportedLanguage passed in the intent and lists its countries, with this activity as
 * the adapter's listener. onCountrySelected stores the country code, fetches the store data and,
 * on success, saves the app config, records onboarding as complete, marks it done and moves to the
 * home screen, closing this one.
 */
package com.qualaro.robin.kotlin.ui.countrylistpage.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.kotlin.country.adapter.CountryAdapter
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.layout.SessionHolder
import com.qualaro.robin.kotlin.onboarding.model.Country
import com.qualaro.robin.kotlin.onboarding.model.SupportedLanguage
import com.qualaro.robin.kotlin.strings.CountryListStrings
import com.qualaro.robin.network.ApiClient
import com.qualaro.robin.network.AppConfigSaver
import com.qualaro.robin.network.ResultCallback
import com.qualaro.robin.storage.FeatureFlags
import com.qualaro.utils.AnalyticsTracker
import com.qualaro.utils.TranslationUtils
import com.spoonstream.botella.R
import org.json.JSONObject

/** The countries of the language picked in onboarding; a pick loads the store data and opens home. */
class CountryListActivity : AppCompatActivity(), CountryAdapter.CountrySelectListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_list)
        findViewById<TextView>(R.id.tvCountryListTitle).text =
            TranslationUtils.translate(CountryListStrings.countryListPageTitle, getString(R.string.country_list_title))
        // The extra is required: a missing or different value makes this cast throw.
        val language = intent.getSerializableExtra(SessionHolder.StoreKeys.countryListKey) as SupportedLanguage
        findViewById<RecyclerView>(R.id.rvCountries).apply {
            layoutManager = LinearLayoutManager(this@CountryListActivity)
            // Registering the listener routes row taps to onCountrySelected; a null country list
            // shows no rows.
            adapter = CountryAdapter(language.countryList.orEmpty(), this@CountryListActivity).also { it.listener = this@CountryListActivity }
        }
    }

    override fun onCountrySelected(country: Country) {
        // The code is stored before the request, so it is kept even when the fetch does not
        // succeed.
        FeatureFlags.putString("selected_country", country.countryCode)
        ApiClient.fetchStoreData(object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Config is saved before home opens.
                AppConfigSaver.saveAppConfig(result, this@CountryListActivity)
                AnalyticsTracker.trackOnboardingComplete(this@CountryListActivity)
                // Marks onboarding done before switching screens.
                CommonUtils.setOnboardingDone(this@CountryListActivity)
                startActivity(Intent(this@CountryListActivity, HomeActivity::class.java))
                // Finishing removes this screen from the back stack, so back does not return to
                // the picker.
                finish()
            }
        })
    }
}
