/*
 * Hands out DeliveryViewModel instances that share one CartRepository, built from the given
 * context and a Retrofit CartApi.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.CartApi
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.repository.CartRepository
import com.qualaro.robin.kotlin.viewmodel2.DeliveryViewModel

class CartViewModelFactory(context: Context): ViewModelProvider.NewInstanceFactory() {

    private val cartApi by lazy { NetworkClient.getRetrofit().create(CartApi::class.java) }
    /**
     * Reading cartApi here runs the lazy block as soon as the factory is constructed.
     */
    private val repository = CartRepository.getInstance(context, cartApi)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Returns a DeliveryViewModel whatever modelClass asks for.
        return DeliveryViewModel(repository) as T
    }
}
