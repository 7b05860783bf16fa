/*
 * Turns each orders request into an ApiCall that does no work until it is run; the background step
 * awaits the matching MyOrdersApi call.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import app.product.model.AppConstants
import com.qualaro.robin.kotlin.data.network.MyOrdersApi
import com.qualaro.robin.kotlin.layout.ApiCall
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

internal class OrdersRepositoryImpl(
    context: Context, private val myOrdersApi: MyOrdersApi
) : OrdersRepository {
    override fun getReOrders(orderId: String): ApiCall<ResponseBody> {
        return object : ApiCall<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            /**
             * The app id here is always AppConstants.APP_ID, unlike getOrders, where the caller
             * supplies it.
             */
            override suspend fun executeOnBackground(): ResponseBody =
                myOrdersApi.getReOrderListAsync(AppConstants.APP_ID, orderId).await()

        }
    }

    override fun getOrders(
        appId: String, customerId: String
    ): ApiCall<ResponseBody> {
        return object : ApiCall<ResponseBody>(
            Dispatchers.Default,
            Dispatchers.Main
        ) {
            /**
             * Passes appId and customerId through as given; nothing here checks them for blank
             * values.
             */
            override suspend fun executeOnBackground(): ResponseBody =
                myOrdersApi.getOrdersAsync(appId, customerId).await()
        }
    }
}
