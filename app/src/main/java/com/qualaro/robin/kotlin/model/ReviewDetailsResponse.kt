/*
 * Gson shape of a single review's answer; status and message default to empty strings and the
 * review to null.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

data class ReviewDetailsResponse(
    @SerializedName("status") val status: String? = "",
    @SerializedName("message") val message: String? = "",
    @SerializedName("review") val review: ReviewsItem? = null
)
