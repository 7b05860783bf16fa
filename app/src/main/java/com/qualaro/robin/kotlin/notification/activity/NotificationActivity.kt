/*
 * Shows the store's notification inbox. onCreate sets the translated title, prepares a vertical
 * list and asks NotificationInboxViewModel to load the notifications for the app id. On success
 * the list gets a NotificationAdapter over a copy of the data; an empty result also shows a
 * two-line translated title and message in the empty view. A failure shows the error's message in
 * that same view instead.
 */
package com.qualaro.robin.kotlin.notification.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.product.model.AppConstants
import com.qualaro.robin.kotlin.notification.adapter.NotificationAdapter
import com.qualaro.robin.kotlin.strings.NotificationStrings
import com.qualaro.robin.kotlin.viewmodel.NotificationViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.NotificationInboxViewModel
import com.qualaro.utils.TranslationUtils
import com.spoonstream.botella.R

/** The notifications inbox: the store's notifications; a tap opens what one names. */
class NotificationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        findViewById<TextView>(R.id.tvNotificationTitle).text =
            TranslationUtils.translate(NotificationStrings.notificationsPageTitle, getString(R.string.notifications_title))
        val list = findViewById<RecyclerView>(R.id.rvNotifications)
        list.layoutManager = LinearLayoutManager(this)
        val empty = findViewById<TextView>(R.id.tvNotificationsEmpty)
        // The view model is not kept in a field; the load callbacks are the only users of its
        // result.
        ViewModelProvider(this, NotificationViewModelFactory(this)).get(NotificationInboxViewModel::class.java)
            .loadNotifications(AppConstants.APP_ID, { response ->
                list.adapter = NotificationAdapter(ArrayList(response.data), this, this)
                if (response.data.isEmpty()) {
                    // Translated empty title and message are joined by a newline into one text.
                    empty.text = TranslationUtils.translate(NotificationStrings.emptyNotificationsAlertTitle, getString(R.string.notifications_empty_title)) +
                        "\n" + TranslationUtils.translate(NotificationStrings.emptyNotificationsAlertMessage, getString(R.string.notifications_empty_message))
                    empty.visibility = View.VISIBLE
                }
            }, { error ->
                empty.text = error.message
                // The empty view doubles as the error display, so it is shown on failure too.
                empty.visibility = View.VISIBLE
            })
    }
}
