/*
 * Declares the product review operations (paged review list, review submission, single review
 * detail, answer voting and redeem/earn points) and a factory that builds
 * ProductReviewRepositoryImpl from a Context and a ProductReviewApi. In
 * ProductReviewRepositoryImpl, each method returns an ApiCall that awaits one ProductReviewApi
 * request, and every call except sendReview adds AppConstants.APP_ID.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import com.qualaro.robin.kotlin.factory.InstanceFactory
import com.qualaro.robin.kotlin.data.model.request.ProductReviewRequestBody
import com.qualaro.robin.kotlin.data.model.request.VoteAnswerRequestBody
import com.qualaro.robin.kotlin.model.GrowaveRedeemResponse
import com.qualaro.robin.kotlin.model.ProductReviewResponse
import com.qualaro.robin.kotlin.model.ReviewDetailsResponse
import com.qualaro.robin.kotlin.data.network.ProductReviewApi
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.layout.DebugLog

/**
 * Repository for product reviews, votes and redeem points
 */
interface ProductReviewRepository {

    /**
     * page is passed straight through to getReviewAsync, with no bounds or starting value applied
     * here.
     */
    fun getReview(productId: String, page: Int): ApiCall<ProductReviewResponse?>
    fun sendReview(sendReviewToServer: ProductReviewRequestBody): ApiCall<ProductReviewResponse?>
    /**
     * The implementation also sends a fixed true value alongside the two ids.
     */
    fun getReviewDetail(productId: String, reviewId: String): ApiCall<ReviewDetailsResponse?>
    fun postVote(
        answerId: String,
        voteAnswerRequestBody: VoteAnswerRequestBody
    ): ApiCall<ProductReviewResponse?>

    fun getRedeemEarnPoints(email: String, ruleType: String): ApiCall<GrowaveRedeemResponse?>

    // Factory that creates the ProductReviewRepository implementation
    companion object FACTORY : InstanceFactory<ProductReviewRepository>() {
        // args[0] must be a Context and args[1] a ProductReviewApi. Any failure, including too few
        // arguments, is logged through DebugLog and rethrown as a RuntimeException with only its
        // message.
        override fun create(vararg args: Any?): ProductReviewRepository {
            // Return Implementation Of ProductReviewRepository Interface
            try {
                val context: Context?
                if (args[0] is Context) {
                    context = args[0] as Context
                } else {
                    throw IllegalArgumentException("args[0] must be a Context")
                }
                val productReviewApi: ProductReviewApi?
                if (args[1] is ProductReviewApi) {
                    productReviewApi = args[1] as ProductReviewApi
                } else {
                    throw IllegalArgumentException("args[1] must be a LoginRepository")
                }
                // return Impl
                return ProductReviewRepositoryImpl(context, productReviewApi)
            } catch (e: java.lang.Exception) {
                DebugLog.log("ProductReviewRepository", e.message.toString())
                throw RuntimeException(e.message.toString())
            }
        }
    }
}
