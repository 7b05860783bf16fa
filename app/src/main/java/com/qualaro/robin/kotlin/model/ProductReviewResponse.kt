/*
 * Holds a product's list of reviews along with its name, rating, review count, id, store and
 * platform, plus status and message fields, all read by Gson.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

/**
 * Only reviews is non-null and has no default; the text fields default to empty strings, while
 * rating, reviewCount and id default to null.
 */
data class ProductReviewResponse(

        @SerializedName("reviews") val reviews: List<ReviewsItem>,
        @SerializedName("name") val name: String? = "",
        @SerializedName("rating") val rating: Float? = null,
        @SerializedName("review_count") val reviewCount: Int? = null,
        @SerializedName("id") val id: Long? = null,
        @SerializedName("store") val store: String? = "",
        @SerializedName("platform") val platform: String? = "",
        @SerializedName("status") val status: String? = "",
        @SerializedName("message_translate_key") val message_translate_key: String? = "",
        @SerializedName("message") val message: String? = ""
)
