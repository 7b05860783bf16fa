package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

/**
 * *************************************************************************************************
 * Purpose : Data class representing localized body text
 * Functionalities:
 * Holds the English text.
 * *************************************************************************************************
 **/
data class BodyDatas(

	@field:SerializedName("en")
    val en: String
)
