package com.qualaro.robin.kotlin.layout

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import app.product.model.AppConstants
import com.spoonstream.botella.R
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.kotlin.strings.RatingStrings
import com.qualaro.utils.TranslationUtils

 class RatingDialog {

    // Companion object with static members
    companion object {
        private var appName: String = AppConstants.APP_NAME
        private var packageName: String = AppConstants.PACKAGE_NAME
        private val launchCountKey = "launch_count"
        private val dateFirstLaunchKey = "date_firstlaunch"
        private val dontShowAgainKey = "dontshowagain"
        private val ratingCompletedKey = "rating_completed"
        private val appVersionKey = "APP VERSION"
        private val appLaunchCounter = 2
        private val appVersion = "8"
    }

    private var message = ""
    // Show the rating dialog
    private fun showRatingDialog(context: Context) {
        try {
            val alertDialog = AlertDialog.Builder(context)

            val translatedString = TranslationUtils.translate(RatingStrings.messageKey())
            // Falls back to the two resource halves around appName when no translation exists;
            // otherwise {{APP_NAME}} is filled in.
            if (translatedString.isNullOrEmpty()){
               message = context.getString(R.string.label_rate_msg_1) + " " + appName + " " + context.getString(R.string.label_rate_msg_2)
          }else
              message = translatedString.replace("{{APP_NAME}}",appName)


            val dialogTitle = context.getString(R.string.label_rate) + " " + appName
            alertDialog.setTitle(TranslationUtils.translate(RatingStrings.titleKey(),dialogTitle))
            alertDialog.setMessage(message)
            alertDialog.setIcon(R.mipmap.ic_launcher)

            alertDialog.setPositiveButton(TranslationUtils.translate(RatingStrings.positiveKey(),
            context.getString(R.string.alert_positive_yes))) { di, i -> onRateClicked(context, di, i) }
            alertDialog.setNegativeButton(TranslationUtils.translate(RatingStrings.negativeKey(),
            context.getString(R.string.alert_no_thanks))) { di, i -> onNoThanksClicked(di, i) }
            alertDialog.setNeutralButton(TranslationUtils.translate(RatingStrings.neutralKey(),
            context.getString(R.string.alert_remind_later))) { di, i -> onRemindLaterClicked(di, i) }

            val dialog = alertDialog.create()
            // Not cancelable, so the user must choose a button and one of the buttons' writes
            // always runs.
            dialog.setCancelable(false)
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

private fun onRemindLaterClicked(di: DialogInterface, i: Int) {
    // Remind later sets no flag; it starts the launch count again, so the dialog comes back once
    // the app has been started appLaunchCounter more times.
    Analytics.put(launchCountKey, 0L)
}

private fun onNoThanksClicked(di: DialogInterface, i: Int) {
    // Answers share the same flags; only onRateClicked opens the store.
    Analytics.put(ratingCompletedKey, true)
    Analytics.put(dontShowAgainKey, true)
    Analytics.put(appVersionKey, appVersion)
}

private fun onRateClicked(mContext: Context, di: DialogInterface, i: Int) {
    Analytics.put(dontShowAgainKey, true)
    Analytics.put(ratingCompletedKey, true)
    Analytics.put(appVersionKey, appVersion)

    val marketUri = Uri.parse("market://details?id=${AppConstants.PACKAGE_NAME}")
    val goToMarket = Intent(Intent.ACTION_VIEW, marketUri)
    // Tries the store app first and falls back to the web page when no app handles market links.
    try {
        mContext.startActivity(goToMarket)
    } catch (e: ActivityNotFoundException) {
        mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${AppConstants.PACKAGE_NAME}")))
    }

}

    // Method to decide whether to show the rating dialog
    fun showIfDue(appstarted: Boolean,mContext : Context) {
        try {
            // Skips only when both hold: "don't show" was set and the stored version equals
            // appVersion, so a new appVersion brings the dialog back.
            if (Analytics.get(dontShowAgainKey, false).toString().toBoolean() && this.hasRated()) {
                return
            }
            if (appstarted) {
                // Increment the launch count
                val launchCount = Analytics.get(launchCountKey, 0).toString().toLong() + 1
                Analytics.put(launchCountKey, launchCount)

                // Set the first launch time if not set
                if (Analytics.get(dateFirstLaunchKey, 0).toString().toLong() == 0L) {
                    Analytics.put(dateFirstLaunchKey, System.currentTimeMillis())
                }

                // Show the dialog if the app was started a certain number of times
                if (launchCount >= appLaunchCounter) {
                    this.showRatingDialog(mContext)
                }

            } else {
                // Not a launch: shows at once without counting.
                this.showRatingDialog(mContext)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Check if the dialog was already answered for this app version
    fun hasRated(): Boolean {
        // Answered means the stored version string equals appVersion; an empty default never
        // matches "8".
        return Analytics.get(appVersionKey, "").toString() == appVersion
    }

}
