/*
 * Implements GrowaveRewardsRepository by wrapping each GrowaveRewardsApi request in an ApiCall
 * built with Dispatchers.Default and Dispatchers.Main. Every method adds AppConstants.APP_ID to
 * the caller's arguments and awaits the Deferred inside executeOnBackground. Nothing is sent until
 * the ApiCall runs, and a failed await surfaces there as an exception.
 */
package com.qualaro.robin.kotlin.repository

import com.qualaro.robin.kotlin.data.network.GrowaveRewardsApi
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.model.GrowaveEarnRewardsResponse
import com.qualaro.robin.kotlin.model.GrowaveRedeemResponse
import com.qualaro.robin.kotlin.model.GrowaveRewardsResponse
import app.product.model.AppConstants
import kotlinx.coroutines.Dispatchers

class GrowaveRewardsRepositoryImpl(private val growaveRewardsApi: GrowaveRewardsApi):GrowaveRewardsRepository{

    override fun getRedeemEarnPoints(email: String,ruleType:String): ApiCall<GrowaveRedeemResponse?> {
        return object : ApiCall<GrowaveRedeemResponse?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): GrowaveRedeemResponse?  {
                // The app id goes last here, after email and ruleType; the other four endpoints in
                // this class take it first.
                return growaveRewardsApi.getRedeemEarnPoints(email,ruleType, AppConstants.APP_ID).await()
            }
        }
    }


    override fun loadRedeemRewards(referenceId: Int, email: String): ApiCall<GrowaveRedeemResponse?> {
        return object : ApiCall<GrowaveRedeemResponse?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): GrowaveRedeemResponse?  {
                // The API receives app id, referenceId, email, which differs from this method's
                // own (referenceId, email) parameter order.
                return growaveRewardsApi.loadRedeemRewards(AppConstants.APP_ID, referenceId,email).await()
            }
        }
    }

    override fun earnGrowaveRewards(email: String): ApiCall<GrowaveEarnRewardsResponse?> {
        return object : ApiCall<GrowaveEarnRewardsResponse?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): GrowaveEarnRewardsResponse?  {
                // Returns the earn-rules response type, while getRedeemEarnPoints and
                // loadRedeemRewards share GrowaveRedeemResponse.
                return growaveRewardsApi.EarnGrowaveRewardsAsync(AppConstants.APP_ID, email).await()
            }
        }
    }

    override fun getGrowaveRewards(email: String): ApiCall<GrowaveRewardsResponse?> {
        return object : ApiCall<GrowaveRewardsResponse?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): GrowaveRewardsResponse?  {
                return growaveRewardsApi.getGrowaveRewardsAsync(AppConstants.APP_ID, email).await()
            }
        }
    }
    override fun updateBirthday(email: String,birthdate:String): ApiCall<GrowaveRewardsResponse?> {
        return object : ApiCall<GrowaveRewardsResponse?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): GrowaveRewardsResponse?  {
                // The birthdate string is forwarded as given; no format check happens before the
                // request.
                return growaveRewardsApi.updateBirthday(AppConstants.APP_ID, email,birthdate).await()
            }
        }
    }
}
