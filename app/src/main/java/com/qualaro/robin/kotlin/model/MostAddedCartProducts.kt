/*
 * Pairs a key value with its doc_count tally from JSON.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

data class MostAddedCartProducts(
    @SerializedName("key")
    val key: String,
    @SerializedName("doc_count")
    val doc_count: Int
)
