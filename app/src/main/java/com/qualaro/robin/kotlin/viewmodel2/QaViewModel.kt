/*
 * Wraps ProductDetailRepository calls for a product's questions, posting a question, voting on an
 * answer and redeeming earned points. Every method first checks connectivity; offline, it calls
 * errorBlock with a fixed message and never touches the repository. Online, it subscribes to the
 * repository call, routing failures to errorBlock and the result to the success callback. The view
 * model keeps no state of its own, so the calls need no order.
 */
package com.qualaro.robin.kotlin.viewmodel2

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.data.model.request.AskQuestionRequest
import com.qualaro.robin.kotlin.data.model.request.VoteAnswerRequestBody
import com.qualaro.robin.kotlin.model.AskQuestionResponse
import com.qualaro.robin.kotlin.model.GrowaveRedeemResponse
import com.qualaro.robin.kotlin.repository.ProductDetailRepository
import com.qualaro.robin.kotlin.MyApplicationKt
import okhttp3.ResponseBody

class QaViewModel(private val repository: ProductDetailRepository) : ViewModel() {

    /**
     * The first lambda passes failures to errorBlock; the second receives the result.
     */
    fun loadQuestion(productId: String, successBlock: (AskQuestionResponse) -> Unit, errorBlock: (Throwable) -> Unit) {
        if (MyApplicationKt.isOnline()) {
            // successBlock receives the result's value asserted non-null, so the result must
            // already hold a value when it arrives.
            repository.getQuestionsList(productId).subscribe({
                errorBlock(it)
            }, { successBlock(it.value!!) })
        } else {
            // Offline requests fail immediately with this message, so the repository is not
            // called.
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun askQuestion(askQuestionRequestBody: AskQuestionRequest, successBlock: (ResponseBody) -> Unit, errorBlock: (Throwable) -> Unit) {
        if (MyApplicationKt.isOnline()) {
            // The request is passed as is, and the caller gets the raw ResponseBody without
            // parsing.
            repository.postQuestion(askQuestionRequestBody).subscribe({
                errorBlock(it)
            }, {
                successBlock(it)
            })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun voteAnswer(
        id: Int,
        voteAnswerRequestBody: VoteAnswerRequestBody,
        successBlock: (AskQuestionResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isOnline()) {
            // The vote result arrives as an AskQuestionResponse, the same type that loadQuestion
            // delivers.
            repository.postVote(id, voteAnswerRequestBody).subscribe({
                errorBlock(it)
            }, { successBlock(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }


    /**
     * Success goes to onRedeemEarnPointsSuccess; failures and the offline case both go to
     * errorBlock.
     */
    fun redeemEarnPoints(email: String, ruleType: String, onRedeemEarnPointsSuccess:(GrowaveRedeemResponse)->Unit, errorBlock: (Throwable) -> Unit) {
        if (MyApplicationKt.isOnline()) {
            // email and ruleType go straight to the repository in that order.
            repository.getRedeemEarnPoints(email, ruleType).subscribe({
                errorBlock(it)
            }, {
                onRedeemEarnPointsSuccess(it)
            })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
