/*
 * Lets the user send a push notification to the users of the app whose id is AppConstants.APP_ID.
 * The screen reads a title, a message and two platform checkboxes, then hands them to
 * NotificationViewModel. The send button calls validateInput first and calls sendPushNotification
 * only when that returns true. Success and failure both show the server's message in a long toast,
 * and only success clears the two fields.
 */
package com.qualaro.robin.kotlin.clientlist.activity

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.product.model.AppConstants
import com.google.android.material.textfield.TextInputEditText
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.kotlin.data.model.request.ClientRequest
import com.qualaro.robin.kotlin.viewmodel.ClientViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.NotificationViewModel
import com.spoonstream.botella.R

/** A push to the picked client's users: title, message, and the platforms it goes to. */
class SendPushActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_push)
        // ViewModelProvider ties the NotificationViewModel to this activity, so the same instance
        // survives configuration changes.
        val viewModel = ViewModelProvider(this, ClientViewModelFactory(this)).get(NotificationViewModel::class.java)
        val title = findViewById<TextInputEditText>(R.id.etPushTitle)
        val message = findViewById<TextInputEditText>(R.id.etPushMessage)
        val android = findViewById<CheckBox>(R.id.cbPushAndroid)
        val ios = findViewById<CheckBox>(R.id.cbPushIos)
        // The header shows the client name stored under "APP NAME". When nothing is stored there,
        // Analytics.get falls back to the app id, so the id is shown instead.
        findViewById<TextView>(R.id.tvPushClient).text = getString(R.string.send_push) + ": " + Analytics.get("APP NAME", AppConstants.APP_ID)
        findViewById<View>(R.id.btnPushSend).setOnClickListener {
            // The checkbox states are read at tap time, so the request matches whatever is ticked
            // when the button is pressed.
            if (viewModel.validateInput(title, message, android.isChecked, ios.isChecked, this)) {
                viewModel.sendPushNotification(ClientRequest(AppConstants.APP_ID, title.text.toString(), message.text.toString(), android.isChecked, ios.isChecked), {
                    Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
                    title.text = null
                    message.text = null
                }, { Toast.makeText(this, it.message, Toast.LENGTH_LONG).show() })
            }
        }
    }
}
