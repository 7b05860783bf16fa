/*
 * Builds LeafletViewModel objects on a LeafletRepository that wraps a Retrofit LeafletApi; the
 * context is used only for that repository lookup.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.LeafletApi
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.repository.LeafletRepository
import com.qualaro.robin.kotlin.viewmodel2.LeafletViewModel

class LeafletViewModelFactory(context: Context) : ViewModelProvider.NewInstanceFactory() {

    private val leafletApi by lazy { NetworkClient.getRetrofit().create(LeafletApi::class.java) }
    /**
     * Reading leafletApi here triggers its lazy creation at construction time.
     */
    private val repository = LeafletRepository.getInstance(context, leafletApi)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The result is always a LeafletViewModel, regardless of modelClass.
        return LeafletViewModel(repository) as T
    }
}
