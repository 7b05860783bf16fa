/*
 * Supplies ReorderViewModel instances backed by a ReorderRepository built from the context and a
 * Retrofit-created ReOrderApi. The API is created when the factory is constructed, because the
 * repository initializer reads it.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.data.network.ReOrderApi
import com.qualaro.robin.kotlin.repository.ReorderRepository
import com.qualaro.robin.kotlin.viewmodel2.ReorderViewModel

@Suppress("UNCHECKED_CAST")
class ReOrderViewModelFactory(
    context: Context
) : ViewModelProvider.NewInstanceFactory() {

    // Initialize ReOrderApi
    private val reOrderApi by lazy {
        NetworkClient.getRetrofit().create(ReOrderApi::class.java)
    }

    // Initialize repository using the factory from ReorderRepository
    private val repository = ReorderRepository.getInstance(context, reOrderApi)

    /**
     * modelClass is ignored, and every call returns a fresh ReorderViewModel on this factory's
     * repository.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ReorderViewModel(repository) as T
    }
}
