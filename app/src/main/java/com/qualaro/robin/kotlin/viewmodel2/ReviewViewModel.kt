/*
 * Exposes product review operations to the UI through callbacks: submitting, listing by page,
 * fetching one review, voting on an answer and redeeming points. Every method checks
 * MyApplicationKt.isOnline(), and when offline it calls its error callback with a "NO INTERNET
 * CONNECTION" Throwable without touching ProductReviewRepository. When online, it calls one
 * repository method and subscribes with the error callback first and the success callback second.
 * The only state held is the injected repository, so calls are independent and can be made in any
 * order.
 */
package com.qualaro.robin.kotlin.viewmodel2

import androidx.lifecycle.ViewModel

import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.request.ProductReviewRequestBody
import com.qualaro.robin.kotlin.data.model.request.VoteAnswerRequestBody
import com.qualaro.robin.kotlin.model.GrowaveRedeemResponse
import com.qualaro.robin.kotlin.model.ProductReviewResponse
import com.qualaro.robin.kotlin.model.ReviewDetailsResponse
import com.qualaro.robin.kotlin.repository.ProductReviewRepository

class ReviewViewModel(private val repository: ProductReviewRepository) : ViewModel() {

    // Product Review
    fun submitProductReview(
        productReviewBody: ProductReviewRequestBody,
        OnReviewSuccess: (successResponse: ProductReviewResponse) -> Unit,
        onErrorReturn: (error: Throwable) -> Unit
    ) {
        if (MyApplicationKt.isOnline()) {
            // The request body goes to sendReview unchanged, and the resulting
            // ProductReviewResponse is forwarded to OnReviewSuccess.
            repository.sendReview(productReviewBody)
                .subscribe({ onErrorReturn(it) }, { OnReviewSuccess(it) })

        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun loadProductReviews(
        productId: String,
        page: Int,
        successBlock: (successResponse: ProductReviewResponse) -> Unit,
        errorBlock: (error: Throwable) -> Unit
    ) {
        if (MyApplicationKt.isOnline()) {
            // page is passed through unchanged, so whether numbering starts at 0 or 1 depends on
            // what getReview expects.
            repository.getReview(productId, page)
                .subscribe({ errorBlock(it) }, { successBlock(it) })

        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun loadProductReview(
        productId: String,
        reviewId: String,
        successBlock: (successResponse: ReviewDetailsResponse) -> Unit,
        errorBlock: (error: Throwable) -> Unit
    ) {
        if (MyApplicationKt.isOnline()) {
            // Both the product id and the review id are required, and the result is a
            // ReviewDetailsResponse rather than the ProductReviewResponse used by the list and
            // submit calls.
            repository.getReviewDetail(productId, reviewId)
                .subscribe({ errorBlock(it) }, { successBlock(it) })

        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun voteOnAnswer(
        answerId: String,
        voteAnswerRequestBody: VoteAnswerRequestBody,
        successBlock: (voteAnswerResponse: ProductReviewResponse) -> Unit,
        errorBlock: (error: Throwable) -> Unit
    ) {
        if (MyApplicationKt.isOnline()) {
            // The answer id and vote body go to postVote, and its reply is typed as a
            // ProductReviewResponse.
            repository.postVote(answerId, voteAnswerRequestBody)
                .subscribe({ errorBlock(it) }, { successBlock(it) })

        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun redeemEarnPoints(
        email: String,
        ruleType: String,
        onRedeemEarnPointsSuccess: (growaveRedeemResponse: GrowaveRedeemResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isOnline())
            // email and ruleType are passed straight to getRedeemEarnPoints without any checks
            // here, so blank values reach the repository.
            repository.getRedeemEarnPoints(email, ruleType)
                .subscribe({ errorBlock(it) }, { onRedeemEarnPointsSuccess(it) })
        else
            errorBlock(Throwable("NO INTERNET CONNECTION"))
    }
}
