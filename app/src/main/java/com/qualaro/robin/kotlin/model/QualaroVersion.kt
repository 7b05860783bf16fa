/*
 * Holds two version strings that Gson reads from live_android and sneakpeek_android, and each
 * defaults to empty.
 */
package com.qualaro.robin.kotlin.model

import androidx.room.ColumnInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class QualaroVersion(
    @Expose
    @SerializedName("live_android")
    @ColumnInfo(name = "qualaro_version")
    var live_android: String = "",
    @Expose
    @SerializedName("sneakpeek_android")
    var sneakpeek_android: String = ""

)
