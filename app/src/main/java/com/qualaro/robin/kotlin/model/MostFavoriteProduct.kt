/*
 * Same key and doc_count pair shape, mapped by Gson from JSON.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

data class MostFavoriteProduct(
    @SerializedName("key")
    val key: String,
    @SerializedName("doc_count")
    val doc_count: Int
)
