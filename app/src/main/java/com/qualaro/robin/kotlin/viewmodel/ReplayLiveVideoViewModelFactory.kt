/*
 * Supplies ReplayViewModel instances backed by a ReplayLiveVideoRepository, which receives the
 * context and a Retrofit-created ReplayLiveVideoApi.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.data.network.ReplayLiveVideoApi
import com.qualaro.robin.kotlin.repository.ReplayLiveVideoRepository
import com.qualaro.robin.kotlin.viewmodel2.ReplayViewModel

@Suppress("UNCHECKED_CAST")
class ReplayLiveVideoViewModelFactory(
    context: Context
) : ViewModelProvider.NewInstanceFactory() {

    // Initialize ReplayLiveVideoApi
    private val replayLiveVideoApi by lazy {
        // This block executes during construction, because the repository initializer below reads
        // replayLiveVideoApi, so lazy does not defer it until create is called.
        NetworkClient.getRetrofit().create(ReplayLiveVideoApi::class.java)
    }

    // Initialize repository using the factory from ReplayLiveVideoRepository
    private val repository = ReplayLiveVideoRepository.getInstance(context, replayLiveVideoApi)

    /**
     * Returns a new ReplayViewModel for any modelClass, reusing this factory's repository.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ReplayViewModel(repository) as T
    }
}
