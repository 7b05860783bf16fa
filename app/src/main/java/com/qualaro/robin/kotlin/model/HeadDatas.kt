/*
 * Wraps one non-null string that Gson reads from the JSON key en.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

data class HeadDatas(
    @SerializedName("en")
    val en: String
)
