/*
 * Declares the Growave rewards operations and a factory that builds GrowaveRewardsRepositoryImpl
 * from untyped arguments; each operation returns an ApiCall typed by its response model.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.GrowaveRewardsApi
import com.qualaro.robin.kotlin.factory.InstanceFactory
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.layout.DebugLog
import com.qualaro.robin.kotlin.model.GrowaveEarnRewardsResponse
import com.qualaro.robin.kotlin.model.GrowaveRedeemResponse
import com.qualaro.robin.kotlin.model.GrowaveRewardsResponse

interface GrowaveRewardsRepository {
    // Builds the repository from (Context, GrowaveRewardsApi) arguments
    companion object FACTORY : InstanceFactory<GrowaveRewardsRepository>() {
        /**
         * Expects at least two arguments, a Context first and a GrowaveRewardsApi second. A
         * missing index, a null or a wrong type is caught, logged through DebugLog and rethrown as
         * a RuntimeException that carries only the message text, without the original exception as
         * its cause.
         */
        override fun create(vararg args: Any?): GrowaveRewardsRepository {
            return try {
                require(args[0] is Context) { "args[0] must be a Context" }
                val context = args[0] as Context
                require(args[1] is GrowaveRewardsApi) { "args[1] must be a LoginRepository" }
                val growaveRewardsApi = args[1] as GrowaveRewardsApi
                // The Context is type-checked but not passed to the implementation.
                GrowaveRewardsRepositoryImpl(growaveRewardsApi)
            } catch (e: java.lang.Exception) {
                DebugLog.log("GrowaveRewardsRepository", e.message.toString())
                throw RuntimeException(e.message.toString())
            }
        }
    }

    fun getRedeemEarnPoints(email: String, ruleType: String): ApiCall<GrowaveRedeemResponse?>
    fun loadRedeemRewards(referenceId: Int, email: String): ApiCall<GrowaveRedeemResponse?>
    fun earnGrowaveRewards(email: String): ApiCall<GrowaveEarnRewardsResponse?>
    fun getGrowaveRewards(email: String): ApiCall<GrowaveRewardsResponse?>
    fun updateBirthday(email: String, birthdate: String): ApiCall<GrowaveRewardsResponse?>
}
