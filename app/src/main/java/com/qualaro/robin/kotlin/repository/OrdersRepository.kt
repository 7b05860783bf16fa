/*
 * Declares the orders calls and, through its companion, a shared instance: getInstance(context,
 * myOrdersApi) reaches create, which returns OrdersRepositoryImpl.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import android.util.Log
import com.qualaro.robin.kotlin.data.network.MyOrdersApi
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.factory.InstanceFactory
import okhttp3.ResponseBody

interface OrdersRepository {
    fun getReOrders(orderId: String): ApiCall<ResponseBody>
    fun getOrders(
        appId: String,
        customerId: String
    ): ApiCall<ResponseBody>
    companion object : InstanceFactory<OrdersRepository>() {
        // These are the same checks as AddressRepository's factory: args[0] must be a Context and
        // args[1] a MyOrdersApi; any failure, including too few args, is logged with Log.e and
        // rethrown as a RuntimeException that carries only the message.
        override fun create(args: Array<out Any?>): OrdersRepository {
            try {
                require(args[0] is Context) { "args[0] must be a Context" }
                val context = args[0] as Context

                require(args[1] is MyOrdersApi) { "args[1] must be a ReorderRepository" }
                val myOrdersApi = args[1] as MyOrdersApi

                return OrdersRepositoryImpl(context, myOrdersApi)
            } catch (e: Exception) {
                Log.e("ReorderRepository", e.message.toString())
                throw RuntimeException(e.message.toString())
            }
        }
    }
}
