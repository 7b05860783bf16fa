/*
 * Android link, read from JSON key "android" and stored as column "android_link".
 */
package com.qualaro.robin.kotlin.model

import androidx.room.ColumnInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Links (

    @ColumnInfo(name = "android_link")
    @Expose
    @SerializedName("android")
    var android: String = ""
)
