/*
 * Exposes Growave reward lookups, redemptions and birthday updates through pairs of callbacks.
 * Each method forwards to one GrowaveRewardsRepository call and subscribes to its result, sending
 * the value to the success callback and any error to errorBlock. The class keeps no state between
 * calls, so its methods need no particular call order.
 */
package com.qualaro.robin.kotlin.viewmodel2

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.model.GrowaveEarnRewardsResponse
import com.qualaro.robin.kotlin.model.GrowaveRedeemResponse
import com.qualaro.robin.kotlin.model.GrowaveRewardsResponse
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.repository.GrowaveRewardsRepository

/**
 * Each method checks connectivity first; offline, errorBlock runs immediately and the repository
 * is not called.
 */
class CustomerViewModel(private val repository: GrowaveRewardsRepository) : ViewModel() {

    /**
     * Exactly one of successBlock or errorBlock runs per call. The offline error is a plain
     * Throwable that carries only its message.
     */
    fun fetchEarnRewards(
        email: String,
        successBlock: (GrowaveEarnRewardsResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isOnline()) {
            repository.earnGrowaveRewards(email).subscribe(
                onError = { errorBlock(it) },
                onSuccess = { successBlock(it) })
        } else {
            // Runs on the caller's thread before this method returns, while request results arrive
            // whenever the subscription delivers them.
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * Works like fetchEarnRewards, but calls getGrowaveRewards and delivers a
     * GrowaveRewardsResponse.
     */
    fun fetchRewards(
        email: String,
        successBlock: (GrowaveRewardsResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {

        if (MyApplicationKt.isOnline()) {
            repository.getGrowaveRewards(email).subscribe(
                onError = { errorBlock(it) },
                onSuccess = { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * ruleId is passed unchanged to loadRedeemRewards as its first argument.
     */
    fun redeemReward(
        ruleId: Int,
        email: String,
        successBlock: (GrowaveRedeemResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {

        if (MyApplicationKt.isOnline()) {
            repository.loadRedeemRewards(ruleId, email).subscribe(
                onError = { errorBlock(it) },
                onSuccess = { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * Success goes to onRedeemEarnPointsSuccess; errorBlock covers both offline and request
     * failures.
     */
    fun redeemEarnPoints(
        email: String,
        ruleType: String,
        onRedeemEarnPointsSuccess: (GrowaveRedeemResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {

        if (MyApplicationKt.isOnline()) {
            // Passes email first and then ruleType, whereas redeemReward passes its id first.
            repository.getRedeemEarnPoints(email, ruleType).subscribe(
                onError = { errorBlock(it) },
                onSuccess = { onRedeemEarnPointsSuccess(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }

    }

    /**
     * Sends birthdate to updateBirthday as given, with no format check here.
     */
    fun updateBirthday(email: String, birthdate: String, successBlock: (GrowaveRewardsResponse) -> Unit, errorBlock: (Throwable) -> Unit) {
        // Delivers the same GrowaveRewardsResponse type as fetchRewards, so one success handler
        // can serve both.
        if (MyApplicationKt.isOnline()) {
            repository.updateBirthday(email, birthdate).subscribe(
                onError = { errorBlock(it) },
                onSuccess = { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
