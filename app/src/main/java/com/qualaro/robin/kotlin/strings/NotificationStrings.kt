/*
 * Holds three key strings; the empty message key starts with notification, the other two with
 * notifications.
 */
package com.qualaro.robin.kotlin.strings

object NotificationStrings {
    val emptyNotificationsAlertMessage = "notification_alert_msg_empty_notifications"
    val emptyNotificationsAlertTitle = "notifications_alert_title_empty_notifications"
    val notificationsPageTitle = "notifications_page_title"
}
