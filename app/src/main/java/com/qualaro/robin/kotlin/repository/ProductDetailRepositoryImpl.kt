package com.qualaro.robin.kotlin.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.product.model.AppConstants
import com.qualaro.robin.kotlin.data.model.request.AskQuestionRequest
import com.qualaro.robin.kotlin.data.model.request.VoteAnswerRequestBody
import com.qualaro.robin.kotlin.model.AskQuestionResponse
import com.qualaro.robin.kotlin.model.GrowaveRedeemResponse
import com.qualaro.robin.kotlin.data.network.ProductDetailApi
import com.qualaro.robin.kotlin.layout.ApiCall
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

//Implementation of the repository interface
/*
 * This code defines the implementation of the ProductDetailRepository interface,
 * which is used to fetch and submit product questions, votes and redeem points.
 */
internal class ProductDetailRepositoryImpl(context: Context, private val productDetailApi: ProductDetailApi) :
    ProductDetailRepository {
    
    // Posts a question to the API
    override fun postQuestion(askQuestionRequestBody: AskQuestionRequest): ApiCall<ResponseBody> {
        // The question body is posted as it stands, and the raw response body is returned unparsed
        // to the Main-side caller.
        return object : ApiCall<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ResponseBody {

                return productDetailApi.postQuestionAsync(askQuestionRequestBody).await()



            }
        }
    }
    
    // Fetches the question list of the product from the API and returns it as a LiveData object
    override fun getQuestionsList(productId: String): ApiCall<LiveData<AskQuestionResponse>>
    {
        return object : ApiCall<LiveData<AskQuestionResponse>>(Dispatchers.Default, Dispatchers.Main) {
            /**
             * One MutableLiveData is created per ApiCall object, so running the same ApiCall again
             * reposts into the same holder rather than making a new one.
             */
            val liveAskQuestion: MutableLiveData<AskQuestionResponse> = MutableLiveData()
            override suspend fun executeOnBackground(): LiveData<AskQuestionResponse> {
                // AppConstants.APP_ID is added here, so callers supply only the product id.
                val response = this@ProductDetailRepositoryImpl.productDetailApi.getQuestionsListAsync(productId, AppConstants.APP_ID).await()
                // postValue is used because this runs off the main thread; setValue would throw
                // there. Observers may see the value only after it is returned.
                liveAskQuestion.postValue(response)
                return liveAskQuestion
            }
        }
    }

    // Fetches the redeem and earn points for the given email and rule type
    override fun getRedeemEarnPoints(email: String,ruleType:String): ApiCall<GrowaveRedeemResponse> {
        // The points query always carries AppConstants.APP_ID as well as the email and rule type.
        return object : ApiCall<GrowaveRedeemResponse>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): GrowaveRedeemResponse {
               return productDetailApi.getRedeemEarnPoints(email,ruleType, AppConstants.APP_ID).await()
            }
        }
    }

    // Posts a vote for the given answer
    override fun postVote(id:Int ,voteAnswerRequestBody: VoteAnswerRequestBody): ApiCall<AskQuestionResponse> {
        return object : ApiCall<AskQuestionResponse>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): AskQuestionResponse {


                // Argument order here is app id, then answer id, then body, unlike the parameter
                // order of this method.
                return productDetailApi.postVoteAsync(AppConstants.APP_ID,id,voteAnswerRequestBody).await()
            }
        }
    }
}
