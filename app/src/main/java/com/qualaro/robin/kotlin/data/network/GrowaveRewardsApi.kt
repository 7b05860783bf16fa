/*
 * Reads and changes a customer's reward points under the growave/ paths: earn rules, available
 * rewards, redeem options for a rule type, redeeming a reward, and saving a birthday. Each call
 * names the customer by email alongside the app id. Every answer is parsed by Gson into a model.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.model.GrowaveEarnRewardsResponse
import com.qualaro.robin.kotlin.model.GrowaveRedeemResponse
import com.qualaro.robin.kotlin.model.GrowaveRewardsResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface GrowaveRewardsApi {
    @GET("growave/redeem_earn_points")
    fun getRedeemEarnPoints(
        @Query("email") email: String,
        @Query("rule_type") ruleType: String,
        @Query("appid") appId: String
    ): Deferred<GrowaveRedeemResponse>

    @GET("growave/redeem_rewards")
    fun loadRedeemRewards(
        @Query("appid") appId: String,
        @Query("reference_id") referenceId: Int,
        @Query("email") email: String
    ): Deferred<GrowaveRedeemResponse>

    @GET("growave/earn_rules")
    fun EarnGrowaveRewardsAsync(@Query("appid") appId: String, @Query("email") email: String): Deferred<GrowaveEarnRewardsResponse>

    @GET("growave/rewards")
    fun getGrowaveRewardsAsync(@Query("appid") appId: String, @Query("email") email: String): Deferred<GrowaveRewardsResponse>

    /**
     * A POST whose values all travel in the query string; no request body is sent.
     */
    @POST("growave/birthday")
    fun updateBirthday(
        @Query("appid") appId: String,
        @Query("email") email: String,
        @Query("birthdate") birthdate: String
    ): Deferred<GrowaveRewardsResponse>
}
