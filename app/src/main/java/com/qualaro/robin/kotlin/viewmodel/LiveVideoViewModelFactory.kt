/*
 * Supplies LiveVideoViewModel instances backed by one LiveVideoRepository, which is obtained from
 * the context and a Retrofit LiveVideoApi.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.LiveVideoApi
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.repository.LiveVideoRepository
import com.qualaro.robin.kotlin.viewmodel2.LiveVideoViewModel

class LiveVideoViewModelFactory(context: Context) : ViewModelProvider.NewInstanceFactory() {

    private val liveVideoApi by lazy { NetworkClient.getRetrofit().create(LiveVideoApi::class.java) }
    /**
     * This initializer evaluates the lazy liveVideoApi immediately, during factory construction.
     */
    private val repository = LiveVideoRepository.getInstance(context, liveVideoApi)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The type is not matched against modelClass before the unchecked cast.
        return LiveVideoViewModel(repository) as T
    }
}
