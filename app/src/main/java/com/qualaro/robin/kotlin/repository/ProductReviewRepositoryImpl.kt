package com.qualaro.robin.kotlin.repository

import android.content.Context
import app.product.model.AppConstants
import com.qualaro.robin.kotlin.data.model.request.ProductReviewRequestBody
import com.qualaro.robin.kotlin.data.model.request.VoteAnswerRequestBody
import com.qualaro.robin.kotlin.model.GrowaveRedeemResponse
import com.qualaro.robin.kotlin.model.ProductReviewResponse
import com.qualaro.robin.kotlin.model.ReviewDetailsResponse
import com.qualaro.robin.kotlin.data.network.ProductReviewApi
import com.qualaro.robin.kotlin.layout.ApiCall
import kotlinx.coroutines.Dispatchers

//Implementation of the repository interface
/**
 * This code defines the implementation of the ProductReviewRepository interface,
 * which is used to fetch and submit product reviews, votes and redeem points.
 */
internal class ProductReviewRepositoryImpl(context: Context, private val productReviewApi: ProductReviewApi) :
    ProductReviewRepository {
    // Fetches Review Response from the API
    override fun getReview(productId: String, page: Int): ApiCall<ProductReviewResponse?> {
        // Each call adds AppConstants.APP_ID ahead of the product id and the page.
        return object : ApiCall<ProductReviewResponse?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ProductReviewResponse {
                return productReviewApi.getReviewAsync(AppConstants.APP_ID, productId, page)
                    .await()
            }
        }
    }

    override fun getReviewDetail(
        productId: String,
        reviewId: String
    ): ApiCall<ReviewDetailsResponse?> {
        return object : ApiCall<ReviewDetailsResponse?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ReviewDetailsResponse {
                // The trailing true is always sent, so this method cannot request the detail with
                // that flag off.
                return productReviewApi.getReviewDetailAsync(
                    AppConstants.APP_ID,
                    productId,
                    reviewId,
                    true
                )
                    .await()
            }
        }
    }

    // Posts a vote for the given answer
    override fun postVote(
        answerId: String,
        voteAnswerRequestBody: VoteAnswerRequestBody
    ): ApiCall<ProductReviewResponse?> {
        return object : ApiCall<ProductReviewResponse?>(Dispatchers.Default, Dispatchers.Main) {
            /**
             * The return type here is nullable, unlike getReview, so an empty result can reach the
             * caller as null.
             */
            override suspend fun executeOnBackground(): ProductReviewResponse? {
                return productReviewApi.postVoteAsync(
                    AppConstants.APP_ID,
                    answerId,
                    voteAnswerRequestBody
                ).await()
            }
        }
    }

    // Sends a review to the API
    override fun sendReview(sendReviewToServer: ProductReviewRequestBody): ApiCall<ProductReviewResponse?> {
        return object : ApiCall<ProductReviewResponse?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ProductReviewResponse? {
                // The review body is sent as given, with no app id added here; it must already
                // carry anything the server needs.
                return productReviewApi.productReviewAsync(sendReviewToServer).await()
            }
        }
    }

    // Fetches the redeem and earn points for the given email and rule type
    override fun getRedeemEarnPoints(
        email: String,
        ruleType: String
    ): ApiCall<GrowaveRedeemResponse?> {
        return object : ApiCall<GrowaveRedeemResponse?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): GrowaveRedeemResponse? {
                // The app id comes last here, after email and rule type, which differs from the
                // other calls in this class.
                return productReviewApi.getRedeemEarnPoints(
                    email,
                    ruleType,
                    AppConstants.APP_ID
                ).await()
            }
        }
    }
}
