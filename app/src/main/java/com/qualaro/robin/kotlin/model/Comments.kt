/*
 * Gson-mapped comment text with its author name and a read-more flag that defaults to false.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

data class Comments(

	@field:SerializedName("customer_name")
	val customerName: String? = null,

	@field:SerializedName("content")
	val content: String? = null,
	@field:SerializedName("read_more")
	val read_more: Boolean = false
)
