/*
 * Pairs a string key with its doc_count integer, both read by Gson.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

data class TopSoldProducts(
        @SerializedName("key") val key : String,
        @SerializedName("doc_count") val doc_count : Int
)
