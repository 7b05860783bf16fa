/*
 * Holds a label and a handle, each paired with its own doc_count, mapped from JSON.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

data class MostVisitedProducts(
    @SerializedName("label")
    val label: String,
    @SerializedName("label_doc_count")
    val label_doc_count: Int,
    @SerializedName("handle")
    val handle: String,
    @SerializedName("handle_doc_count")
    val handle_doc_count: Int
)
