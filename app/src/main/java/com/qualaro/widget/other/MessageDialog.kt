package com.qualaro.widget.other

import android.app.Activity
import com.qualaro.robin.kotlin.layout.CommonUtils

/** A message with an OK button, shown through the app's titled dialog. */
class MessageDialog {
    /**
     * OK runs an empty action, so the dialog only informs.
     */
    fun show(activity: Activity, title: String, message: String) =
        CommonUtils.showTitledConfirmDialog(activity, title, message, activity.getString(android.R.string.ok), true) {}
}
