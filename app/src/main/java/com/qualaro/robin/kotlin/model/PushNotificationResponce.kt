package com.qualaro.robin.kotlin.model

/**
 * *************************************************************************************************
 * Purpose : Data class representing the response for push notifications
 * Functionalities:
 * Holds the status and message of the response.
 * *************************************************************************************************
 **/
data class PushNotificationResponce(
    val status: String,
    val message: String
)
