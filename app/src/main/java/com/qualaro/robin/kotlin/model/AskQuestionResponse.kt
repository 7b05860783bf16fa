/*
 * Carries a question count, a list of QuestionsData and a status from one JSON response.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null.
 */
data class AskQuestionResponse(
	@SerializedName("questionCount")
	val questionCount: Int? = null,

	@SerializedName("data")
	val data: List<QuestionsData>? = null,

	@SerializedName("status")
	val status: String? = null
)
