/*
 * Holds one answer read from JSON by Gson, with each property bound to the key in its
 * SerializedName annotation.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

/**
 * Vote counts and the isUpVoted and isDownVoted flags are var, so they can change after parsing;
 * the other fields are read-only.
 */
data class AnswersItem(
	@SerializedName("votes_down")
	var votesDown: Int? = null,

	@SerializedName("votes_up")
	var votesUp: Int? = null,

	@SerializedName("answererName")
	val answererName: String? = null,

	@SerializedName("created_at")
	val createdAt: String? = null,

	@SerializedName("id")
	val id: Int? = null,

	@SerializedName("body")
	val body: String? = null,

	@SerializedName("isUpVoted")
	var isUpVoted: Boolean = false,
	@SerializedName("isDownVoted")
	var isDownVoted: Boolean = false
)
