/*
 * Describes one review as Gson reads it from JSON: date, rating, buyer check, image and video
 * lists, plus both a nested Comments object and top-level name and content.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so callers must null-check each value.
 */
data class ReviewItem(

	@field:SerializedName("date")
	val date: String? = null,

	@field:SerializedName("aspect_ratio")
	val aspectRatio: String? = null,

	@field:SerializedName("images")
	val images: List<String>? = null,

	@field:SerializedName("isVerifiedBuyer")
	val isVerifiedBuyer: Boolean? = null,

	@field:SerializedName("rating")
	val rating: Int? = null,

	@field:SerializedName("comment")
	val comment: Comments? = null,

	@field:SerializedName("customer_name")
	val customerName: String? = null,

	@field:SerializedName("content")
	val content: String? = null,

    @field:SerializedName("videos")
    val videos: List<Videos>? = null
)
