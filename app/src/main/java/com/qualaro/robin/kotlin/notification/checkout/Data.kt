/*
 * Holds the inner data block of a stack-discount reply, read by Gson; every property is a nullable
 * var, so a key absent from the JSON simply stays null.
 */
package com.qualaro.robin.kotlin.notification.checkout

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("applied_discounts")
    var appliedDiscounts: List<String>?,
    @SerializedName("automatic_discounts")
    var automaticDiscounts: List<String>?,
    @SerializedName("checkout_url")
    var checkoutUrl: String?,
    @SerializedName("discount_value")
    var discountValue: Double?,
    @SerializedName("error_message")
    var errorMessage: String?,
    @SerializedName("subtotal_value")
    var subtotalValue: Double?,
    @SerializedName("total_value")
    var totalValue: Double?
)
