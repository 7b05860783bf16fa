package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

/**
 * *************************************************************************************************
 * Purpose : Data class representing push notification analytics
 * Functionalities:
 * Contains a list of notifications and an offset.
 * *************************************************************************************************
 **/
data class PushNotificationAnalytics(

	@field:SerializedName("notifications")
    val notifications: List<NotificationDatas>,

    @field:SerializedName("offset")
    val offset: String
)
