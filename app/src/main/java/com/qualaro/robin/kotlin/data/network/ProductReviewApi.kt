/*
 * Serves product reviews: a paged review list, one review's details, voting on a review, writing a
 * review, and reward redeem options. Every call is parsed by Gson. The list, the vote and the
 * write share ProductReviewResponse, so a change to that model touches all three calls.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.data.model.request.ProductReviewRequestBody
import com.qualaro.robin.kotlin.data.model.request.VoteAnswerRequestBody
import com.qualaro.robin.kotlin.model.GrowaveRedeemResponse
import com.qualaro.robin.kotlin.model.ProductReviewResponse
import com.qualaro.robin.kotlin.model.ReviewDetailsResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ProductReviewApi {
    /**
     * page goes into the query as its decimal text; for example, 2 becomes page=2.
     */
    @GET("v1/reviews")
    fun getReviewAsync(
        @Query("appid") appId: String,
        @Query("productid") productId: String,
        @Query("page") page: Int
    ): Deferred<ProductReviewResponse>

    /**
     * detail is sent as the text true or false in the query.
     */
    @GET("v1/review_detail")
    fun getReviewDetailAsync(
        @Query("appid") appId: String,
        @Query("productid") productId: String,
        @Query("review_id") reviewId: String,
        @Query("detail") detail: Boolean
    ): Deferred<ReviewDetailsResponse>

    // the app id goes as a header: Retrofit takes no @Path after a @Query, and the caller names it first
    @POST("v1/reviews/{answer_id}/vote")
    fun postVoteAsync(
        @Header("appid") appId: String,
        @Path("answer_id") answerId: String,
        @Body body: VoteAnswerRequestBody
    ): Deferred<ProductReviewResponse>

    @POST("v1/write_review")
    fun productReviewAsync(@Body body: ProductReviewRequestBody): Deferred<ProductReviewResponse>

    /**
     * Same endpoint and parameter order as GrowaveRewardsApi.getRedeemEarnPoints and
     * ProductDetailApi's copy.
     */
    @GET("growave/redeem_earn_points")
    fun getRedeemEarnPoints(
        @Query("email") email: String,
        @Query("rule_type") ruleType: String,
        @Query("appid") appId: String
    ): Deferred<GrowaveRedeemResponse>
}
