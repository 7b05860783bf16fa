/*
 * Holds three optional strings that Gson reads from name, type and value, and a missing key leaves
 * that field null.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

data class ShareUrl (

    @SerializedName("name") val name: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("value") val value: String? = null

)
