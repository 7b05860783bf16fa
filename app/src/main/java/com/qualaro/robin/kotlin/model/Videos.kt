/*
 * Holds the optional src and thumbnail strings of one video, read by Gson.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

data class Videos (

    @SerializedName("src"       ) val src       : String? = null,
    @SerializedName("thumbnail" ) val thumbnail : String? = null

)
