/*
 * Lists supported languages as onboarding buttons. When the device is online, tapping one stores
 * its code under "selected_language", applies translations and logs an analytics event. It then
 * opens CountryListActivity with the language and a source extra, or, when
 * AppConfig.hideOnBoardingCountryListPage is set, shows a non-cancelable progress dialog and
 * fetches store data to go straight to HomeActivity. The context must be an Activity, because it
 * is cast for the online check, for finish and for isFinishing. progressDialog is shared by
 * showProgressDialog and dismissDialog so that the fetch callbacks can close the dialog the tap
 * opened.
 */
package com.qualaro.robin.kotlin.onboarding.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import com.spoonstream.botella.R
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.storage.FeatureFlags
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.layout.SessionHolder
import com.qualaro.robin.kotlin.onboarding.model.SupportedLanguage
import com.qualaro.robin.kotlin.ui.countrylistpage.activity.CountryListActivity
import com.qualaro.robin.network.AppConfigSaver
import com.qualaro.robin.network.ApiClient
import com.qualaro.robin.network.ResultCallback
import com.qualaro.utils.AnalyticsTracker
import com.qualaro.utils.StringUtils
import com.qualaro.utils.TranslationUtils
import com.qualaro.widget.other.FontTextView
import app.product.model.AppConfig
import app.product.model.AppConstants
import org.json.JSONObject

class OnboardingLanguageAdapter(
    private val languages: List<SupportedLanguage>?,
    val context: Context
) : RecyclerView.Adapter<OnboardingLanguageAdapter.OnboardingLanguageViewHolder>() {
    /**
     * Null until first shown. It is kept so that dialogs don't stack and so the fetch callbacks
     * can dismiss it.
     */
    private var progressDialog: AlertDialog? = null


    // Saves the selected language, then opens the country list or, when that page is hidden, goes straight to home
    private fun onLanguageClick(
        selectedLanguage: SupportedLanguage,
        view: View
    ) {
        // The cast throws if the context is not an Activity. When offline, nothing is stored and
        // no navigation happens.
        if (StringUtils.isOnline(context as Activity)) {
            // Stored before translations are applied and before either navigation path runs.
            FeatureFlags.putString("selected_language", selectedLanguage.languageCode)
            if (AppConfig.hideOnBoardingCountryListPage) {
                // Opened before loadHomeData starts the fetch, and closed only by the fetch's
                // success or error callback.
                showProgressDialog()
                TranslationUtils.applyTranslations(context)
                Analytics.logEvent("ONBOARDING_PAGE_LANGUAGE_CODE",selectedLanguage.languageCode.toString())
                loadHomeData()
            } else {
                val intent = Intent(context, CountryListActivity::class.java)
                // Passing a SupportedLanguage as an extra requires it to be Parcelable or
                // Serializable.
                intent.putExtra(SessionHolder.StoreKeys.countryListKey, selectedLanguage)
                intent.putExtra("source", SessionHolder.StoreKeys.fromOnBoardingKey)
                TranslationUtils.applyTranslations(context)
                Analytics.logEvent("ONBOARDING_PAGE_LANGUAGE_CODE",selectedLanguage.languageCode.toString())
                context.startActivity(intent)
                // Finishing removes the language screen from the back stack, so Back does not
                // return to it.
                context.finish()
            }
        } else {
            StringUtils.showNoInternetAlert(context, null, "")
        }
    }

    class OnboardingLanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val languageButton: Button = itemView.findViewById(R.id.languageButtonId)
    }


    //For sending user directly to home screen
    private fun loadHomeData() {
        try {
            // No request is made once the activity is finishing.
            if (!(context as Activity).isFinishing) {
                TranslationUtils.showLoader()
                ApiClient.fetchStoreData(object : ResultCallback<JSONObject> {
                    override fun onSuccess(result: JSONObject) {
                        // Saves the config, tracks completion, dismisses the dialog, and marks
                        // onboarding done before launching home and finishing.
                        AppConfigSaver.saveAppConfig(result, context)
                        AnalyticsTracker.trackOnboardingComplete(context)
                        dismissDialog()
                        val intent = Intent(context, HomeActivity::class.java)
                        CommonUtils.setOnboardingDone(context)
                        context.startActivity(intent)
                        context.finish()
                    }

                    // On error only the dialog is closed. The user stays on the language list and
                    // can tap again.
                    override fun onError(error: String) {
                        dismissDialog()
                    }

                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showProgressDialog() {
        try{
        // Returns early while a dialog is already showing, so repeated taps don't stack dialogs.
        if (progressDialog != null && progressDialog!!.isShowing) return
        val alertLayout = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.template_progress_popup, null, false)
        // The loading text is hidden, so only the progress wheel shows.
        alertLayout.findViewById<FontTextView>(R.id.loading_textview).visibility = View.GONE
        try {
            val progressWheelView: ProgressWheel = alertLayout.findViewById(R.id.template_progress_wheel)
            // The wheel uses the primary color when that color is dark and the primary text color
            // otherwise. A color that fails to parse is caught by the inner try, so the dialog
            // still shows with the wheel's default color.
            if (StringUtils.isColorDark(Color.parseColor(AppConstants.PRIMARY_COLOR))) {
                progressWheelView.barColor = Color.parseColor(AppConstants.PRIMARY_COLOR)
            } else {
                progressWheelView.barColor = Color.parseColor(AppConstants.PRIMARY_TEXT_COLOR)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val builder: AlertDialog.Builder = AlertDialog.Builder(context, R.style.MyDialogTheme)
        builder.setView(alertLayout)
        // Not cancelable, so the user can't close it while the fetch runs.
        builder.setCancelable(false)
        progressDialog = builder.create()
        progressDialog!!.show()
    }catch (e: Exception){
            MyApplicationKt.logException(e,true)
            e.printStackTrace()
        }
    }

    private fun dismissDialog() {
        try{
        // Does nothing when no dialog was created or it is already closed.
        if (progressDialog != null && progressDialog!!.isShowing) progressDialog!!.dismiss()
        }catch (e:java.lang.Exception){
            MyApplicationKt.logException(e,true)
            e.printStackTrace()
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnboardingLanguageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_onboarding_button, parent, false)
        return OnboardingLanguageViewHolder(view)
    }

    override fun onBindViewHolder(holder: OnboardingLanguageViewHolder, position: Int) {
        val item = languages!![position]
        holder.languageButton.text = item.title
        holder.languageButton.typeface = AppConstants.TYPEFACE_BOLD
        // font_size is optional. It goes through toInt() and is applied in sp, so a size of 16
        // becomes 16sp.
        if (item.font_size != null) {
            holder.languageButton.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                item.font_size!!.toInt().toFloat()
            )
        }
        // Every button is tinted with the onboarding page's button_color; a missing or invalid
        // value only leaves the button's own color.
        try {
            holder.languageButton.backgroundTintList =
                ColorStateList.valueOf(Color.parseColor(AppConfig.onBoardPage.optString("button_color")))
            holder.languageButton.backgroundTintMode = PorterDuff.Mode.SRC_ATOP
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The click passes the item bound to this button together with the clicked view.
        holder.languageButton.setOnClickListener { onLanguageClick(item, it) }
    }

    /**
     * The not-null assertion throws as soon as the RecyclerView asks for a count if languages is
     * null.
     */
    override fun getItemCount(): Int = languages!!.size
}
