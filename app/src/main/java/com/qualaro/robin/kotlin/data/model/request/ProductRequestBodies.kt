/*
 * Gson bodies for a product's community content: asking a question, voting on an answer, and
 * posting a review with a rating and photos.
 */
package com.qualaro.robin.kotlin.data.model.request

import com.google.gson.annotations.SerializedName

data class AskQuestionRequest(
    @SerializedName("appid") val appId: String,
    @SerializedName("productid") val productId: String,
    @SerializedName("name") val name: String,
    @SerializedName("email") val email: String,
    @SerializedName("question") val question: String
)

/**
 * Carries only the voter's email and the vote string.
 */
data class VoteAnswerRequestBody(
    @SerializedName("email") val email: String,
    @SerializedName("vote") val vote: String
)

/**
 * The rating is a Float, so half stars such as 4.5 are sent unrounded.
 */
data class ProductReviewRequestBody(
    @SerializedName("appid") val appId: String,
    @SerializedName("productid") val productId: String,
    @SerializedName("name") val name: String,
    @SerializedName("email") val email: String,
    @SerializedName("rating") val rating: Float,
    @SerializedName("title") val title: String,
    @SerializedName("content") val content: String,
    /** The photos, as data URLs. */
    @SerializedName("images") val images: List<String> = emptyList()
)
