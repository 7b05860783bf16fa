/*
 * Gson model for one reward entry, where every field is nullable except points, which is an Int.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

/**
 * Points has no default, so the class has no no-arg constructor and Gson builds it without running
 * the constructor. A missing key then leaves points as 0 and every other field as null.
 * discountCode is a var, so it can be set after parsing.
 */
data class RewardsDataItem (

    @SerializedName("rule_id" ) val ruleId            : Int? = null,
    @SerializedName("reward_amount_max") val rewardAmountMax : String? = null,
    @SerializedName("image"      ) val image           : String? = null,
    @SerializedName("reward_amount"  ) val rewardAmount      : String? = null,
    @SerializedName("title"         ) val title           : String? = null,
    @SerializedName("type"           ) val type            : String? = null,
    @SerializedName("points"        ) val points          : Int,
    @SerializedName("discount_code"        ) var discountCode         : String? = null,
)
