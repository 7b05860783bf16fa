/*
 * Pairs a keyword with its document count, which Gson reads from key and doc_count.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

data class ProductsByKeywordChart(
    @SerializedName("key") val key: String,
    @SerializedName("doc_count") val doc_count: Int
)
