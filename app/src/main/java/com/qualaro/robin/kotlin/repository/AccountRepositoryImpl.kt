/*
 * Supplies account data as an ApiCall whose background step awaits an orders request for the fixed
 * app id and the current session user.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import app.product.model.AppConstants
import app.product.model.UserSession
import com.qualaro.robin.kotlin.data.network.MyAccountApi
import com.qualaro.robin.kotlin.layout.ApiCall
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

class AccountRepositoryImpl(
    context: Context, private val myAccountApi: MyAccountApi,
) : MyAccountRepository {
    override fun fetchMyAccount(): ApiCall<ResponseBody> {
        return object : ApiCall<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            /**
             * UserSession.getCurrentUser() is read when this runs, not when fetchMyAccount builds
             * the call.
             */
            override suspend fun executeOnBackground(): ResponseBody =
                myAccountApi.getOrdersAsync(AppConstants.APP_ID, UserSession.getCurrentUser().id).await()
        }
    }
}
