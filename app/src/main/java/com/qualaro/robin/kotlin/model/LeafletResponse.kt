/*
 * Gson-mapped session token and device id; either is null when not supplied.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

data class LeafletResponse(
    @SerializedName("session_token")
    val sessionToken: String? = null,
    @SerializedName("device_id")
    val deviceId: Long? = null
)
