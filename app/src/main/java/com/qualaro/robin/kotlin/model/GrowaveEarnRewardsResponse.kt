/*
 * Gson reads an earn-rewards reply into a list of ReferralRule entries plus an optional status
 * string.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

data class GrowaveEarnRewardsResponse (
    @SerializedName( "data") val data: List<ReferralRule>,
    @SerializedName( "status") val status: String? = null
)
