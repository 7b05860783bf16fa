/*
 * Builds QaViewModel instances for the ViewModelProvider, backed by a ProductDetailRepository
 * obtained from the context and a Retrofit-created ProductDetailApi.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.data.network.ProductDetailApi
import com.qualaro.robin.kotlin.repository.ProductDetailRepository
import com.qualaro.robin.kotlin.viewmodel2.QaViewModel

@Suppress("UNCHECKED_CAST")
class ProductDetailViewModelFactory(
    context: Context
) : ViewModelProvider.NewInstanceFactory() {

    // Initialize ProductDetailApi
    private val productDetailApi by lazy {
        // The first read of this property happens in the constructor through the repository
        // initializer, so creating the API is not put off until create is called.
        NetworkClient.getRetrofit().create(ProductDetailApi::class.java)
    }

    // Initialize repository using the factory from ProductDetailRepository
    private val repository = ProductDetailRepository.getInstance(context, productDetailApi)

    /**
     * modelClass is not read, so any request yields a new QaViewModel, cast unchecked to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return QaViewModel(repository) as T
    }
}
