/*
 * Pairs the nullable Data block with a nullable status string, both read from top-level JSON keys.
 */
package com.qualaro.robin.kotlin.notification.checkout

import com.google.gson.annotations.SerializedName

data class StackDiscountResponse(
    @SerializedName("data")
    var data: Data?,
    @SerializedName("status")
    var status: String?
)
