/*
 * Body listing discount codes to combine against one subtotal, which is sent as a string.
 */
package com.qualaro.robin.kotlin.data.model.request.discount

import com.google.gson.annotations.SerializedName

data class StackDiscountRequest(
    @SerializedName("discount_codes") val discountCodes: List<String>,
    @SerializedName("subtotal") val subtotal: String
)
