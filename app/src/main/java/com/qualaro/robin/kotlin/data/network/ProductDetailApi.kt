/*
 * Serves a product page's questions and answers: posting a question, listing a product's
 * questions, voting on an answer, and reading reward redeem options. The question list and the
 * vote return a Gson-parsed AskQuestionResponse. Posting a question returns a raw ResponseBody.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.data.model.request.AskQuestionRequest
import com.qualaro.robin.kotlin.data.model.request.VoteAnswerRequestBody
import com.qualaro.robin.kotlin.model.AskQuestionResponse
import com.qualaro.robin.kotlin.model.GrowaveRedeemResponse
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ProductDetailApi {
    @POST("v1/questions")
    fun postQuestionAsync(@Body body: AskQuestionRequest): Deferred<ResponseBody>

    @GET("v1/questions")
    fun getQuestionsListAsync(@Query("productid") productId: String, @Query("appid") appId: String): Deferred<AskQuestionResponse>

    /**
     * Same endpoint and parameters as GrowaveRewardsApi.getRedeemEarnPoints. Here the email comes
     * first, not the app id.
     */
    @GET("growave/redeem_earn_points")
    fun getRedeemEarnPoints(
        @Query("email") email: String,
        @Query("rule_type") ruleType: String,
        @Query("appid") appId: String
    ): Deferred<GrowaveRedeemResponse>

    // the app id goes as a header: Retrofit takes no @Path after a @Query, and the caller names it first
    @POST("v1/answers/{id}/vote")
    fun postVoteAsync(@Header("appid") appId: String, @Path("id") id: Int, @Body body: VoteAnswerRequestBody): Deferred<AskQuestionResponse>
}
