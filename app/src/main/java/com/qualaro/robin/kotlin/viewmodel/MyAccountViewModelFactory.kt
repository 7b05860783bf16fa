/*
 * Returns OrdersViewModel instances that share the MyAccountRepository built from the context and
 * a Retrofit MyAccountApi.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.MyAccountApi
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.repository.MyAccountRepository
import com.qualaro.robin.kotlin.viewmodel2.OrdersViewModel

class MyAccountViewModelFactory(context: Context): ViewModelProvider.NewInstanceFactory(){

    private val myAccountApi by lazy { NetworkClient.getRetrofit().create(MyAccountApi::class.java) }
    /**
     * Reading myAccountApi in this initializer forces the lazy service at construction.
     */
    private val repository = MyAccountRepository.getInstance(context, myAccountApi)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked, so every call yields an OrdersViewModel.
        return OrdersViewModel(repository) as T
    }
}
