/*
 * Wraps the notification items that Gson reads from the JSON array under the key data.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

data class NotificationResponse(
    @SerializedName("data") val data: List<NotificationItem>
)
