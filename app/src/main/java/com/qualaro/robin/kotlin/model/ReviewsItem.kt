/*
 * Models one review entry read from JSON, adding an id, location, vote counts and the user's own
 * up or down vote state to the rating, text and media.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

/**
 * The vote counts and vote flags are var so they can be changed in place after parsing, while
 * every other field is read-only. Text fields default to an empty string and flags default to
 * false. Because every parameter has a default, Kotlin also emits a no-arg constructor, so Gson
 * keeps these defaults for keys missing from the JSON.
 */
data class ReviewsItem(

	@field:SerializedName("date")
	val date: String? = "",

	@field:SerializedName("aspect_ratio")
	val aspectRatio: Float? = null,

    @field:SerializedName("votes_down")
    var votesDown: Int? = null,

    @field:SerializedName("votes_up")
    var votesUp: Int? = null,

	@field:SerializedName("comment")
	val comment: Comments? = null,

	@field:SerializedName("images")
	val images: List<String>? = null,

	@field:SerializedName("isVerifiedBuyer")
	val isVerifiedBuyer: Boolean? = null,

	@field:SerializedName("rating")
	val rating: Float? = null,

	@field:SerializedName("customer_name")
	val customerName: String? = "",

	@field:SerializedName("location")
	val location: String? = "",

    @field:SerializedName("read_more")
	val read_more: Boolean? = false,

	@field:SerializedName("content")
	val content: String? = "",

	@field:SerializedName("id")
	val id: String? = "",

    @field:SerializedName("isUpVoted")
    var isUpVoted: Boolean = false,

    @field:SerializedName("isDownVoted")
    var isDownVoted: Boolean = false,

	@field:SerializedName("videos")
	val videos: List<Videos>? = null
)
