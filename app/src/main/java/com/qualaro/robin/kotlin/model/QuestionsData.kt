package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

/** A customer question with its answers; isExpandable keeps whether its answers are shown. */
data class QuestionsData(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("body") val body: String? = null,
    @SerializedName("answers") val answers: List<AnswersItem>? = null,
    var isExpandable: Boolean = false
)
