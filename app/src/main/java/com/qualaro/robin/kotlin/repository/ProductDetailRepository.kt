/*
 * Declares product-detail calls and a companion factory that builds ProductDetailRepositoryImpl
 * from a Context and a ProductDetailApi passed in that order.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import com.qualaro.robin.kotlin.model.AskQuestionResponse
import com.qualaro.robin.kotlin.model.GrowaveRedeemResponse
import com.qualaro.robin.kotlin.data.model.request.AskQuestionRequest
import com.qualaro.robin.kotlin.data.model.request.VoteAnswerRequestBody
import com.qualaro.robin.kotlin.factory.InstanceFactory
import com.qualaro.robin.kotlin.data.network.ProductDetailApi
import com.qualaro.robin.kotlin.layout.ApiCall
import okhttp3.ResponseBody

/**
 * Product-detail calls: growave points for an email and rule type, question submission returning a raw
 * body, a LiveData variant, and answer voting by numeric id.
 */
interface ProductDetailRepository {
    fun getRedeemEarnPoints(email: String, ruleType: String): ApiCall<GrowaveRedeemResponse>
    /**
     * Returns the raw okhttp ResponseBody, so the caller parses it and must close it.
     */
    fun postQuestion(request: AskQuestionRequest): ApiCall<ResponseBody>
    /**
     * The ApiCall yields a LiveData, so the question list is read by observing it rather than from
     * the call's result directly.
     */
    fun getQuestionsList(productId: String): ApiCall<LiveData<AskQuestionResponse>>
    fun postVote(answerId: Int, voteAnswerRequestBody: VoteAnswerRequestBody): ApiCall<AskQuestionResponse>

    // Expects args: [Context, ProductDetailApi]
    companion object : InstanceFactory<ProductDetailRepository>() {
        // A non-Context first argument or a non-ProductDetailApi second argument throws
        // IllegalArgumentException; fewer than two arguments throw an index exception, also caught
        // below.
        override fun create(vararg args: Any?): ProductDetailRepository {
            return try {
                val context = if (args[0] is Context) {
                    (args[0] as Context)
                } else throw IllegalArgumentException("args[0] must be a Context")

                val productDetailApi = if (args[1] is ProductDetailApi) {
                    (args[1] as ProductDetailApi)
                } else throw IllegalArgumentException("args[1] must be a ClientRepository")
                ProductDetailRepositoryImpl(context, productDetailApi)

            } catch (e: Exception) {
                // Any failure is logged and rethrown as a RuntimeException with only the message.
                Log.e("AuthRepository", e.message.toString())
                throw RuntimeException(e.message.toString())
            }
        }
    }
}
