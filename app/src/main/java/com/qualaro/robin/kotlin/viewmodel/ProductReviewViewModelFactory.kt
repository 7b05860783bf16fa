/*
 * Supplies ReviewViewModel instances, each given the ProductReviewRepository this factory obtains
 * from the context and a Retrofit-created ProductReviewApi.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.data.network.ProductReviewApi
import com.qualaro.robin.kotlin.repository.ProductReviewRepository
import com.qualaro.robin.kotlin.viewmodel2.ReviewViewModel

@Suppress("UNCHECKED_CAST")
class ProductReviewViewModelFactory(
    context: Context
) : ViewModelProvider.NewInstanceFactory() {

    // Initialize ProductReviewApi
    private val productReviewApi by lazy {
        // This block is forced during construction, since repository reads productReviewApi
        // straight away.
        NetworkClient.getRetrofit().create(ProductReviewApi::class.java)
    }

    // Initialize repository using the factory from ProductReviewRepository
    private val repository = ProductReviewRepository.getInstance(context, productReviewApi)

    /**
     * Whatever modelClass is passed, this returns a new ReviewViewModel, and the cast to T is
     * unchecked.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ReviewViewModel(repository) as T
    }
}
