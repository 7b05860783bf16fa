/*
 * Hands out OrderViewModel instances sharing an OrdersRepository built from the context and a
 * Retrofit MyOrdersApi.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.MyOrdersApi
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.repository.OrdersRepository
import com.qualaro.robin.kotlin.viewmodel2.OrderViewModel

class MyOrdersViewModelFactory(context: Context) : ViewModelProvider.NewInstanceFactory() {

    private val myOrdersApi by lazy { NetworkClient.getRetrofit().create(MyOrdersApi::class.java) }
    /**
     * Initialising repository reads myOrdersApi, so its lazy block runs in the constructor.
     */
    private val repository= OrdersRepository.getInstance(context, myOrdersApi)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass has no effect, and every call returns an OrderViewModel over the same
        // repository.
        return OrderViewModel(repository) as T
    }
}
