package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

/** The data of a Growave redeem answer: the points left and the reward's discount code. */
class RedeemData(
    @SerializedName("points") val points: Int = 0,
    @SerializedName("discount_code") val discountCode: String? = null
)
