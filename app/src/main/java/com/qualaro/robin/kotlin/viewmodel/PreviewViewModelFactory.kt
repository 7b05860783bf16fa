/*
 * Builds ClientViewModel instances from a PreviewRepository, which gets the context, a
 * Retrofit-created PreviewApi and the client DAO of RobinDatabase.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.database.RobinDatabase
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.data.network.PreviewApi
import com.qualaro.robin.kotlin.repository.PreviewRepository
import com.qualaro.robin.kotlin.viewmodel2.ClientViewModel

@Suppress("UNCHECKED_CAST")
class PreviewViewModelFactory(
    context: Context,
) : ViewModelProvider.NewInstanceFactory() {

    // Initialize PreviewApi
    private val previewApi by lazy {
        // This block is evaluated while the factory is constructed, because the repository
        // initializer reads previewApi.
        NetworkClient.getRetrofit().create(PreviewApi::class.java)
    }

    // Initialize repository using the factory from PreviewRepository
    private val repository = PreviewRepository.getInstance(context, previewApi, RobinDatabase.getInstance(context).clientDao())

    /**
     * modelClass is ignored, and each call returns a new ClientViewModel over the same repository,
     * cast unchecked to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ClientViewModel(repository) as T
    }
}
