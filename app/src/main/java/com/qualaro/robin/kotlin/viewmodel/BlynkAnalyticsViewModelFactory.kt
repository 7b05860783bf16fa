/*
 * Wires a Retrofit BlynkAnalyticsApi into BlynkAnalyticsRepository for the view models this
 * factory makes; the context goes only to the repository lookup and is not kept as a field.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.BlynkAnalyticsApi
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.repository.BlynkAnalyticsRepository
import com.qualaro.robin.kotlin.viewmodel2.BlynkAnalyticsViewModel

/**
 * Every ViewModel this factory is asked for is built as BlynkAnalyticsViewModel over the same
 * repository.
 */
class BlynkAnalyticsViewModelFactory(context: Context) : ViewModelProvider.NewInstanceFactory() {

    private val blynkAnalyticsApi by lazy { NetworkClient.getRetrofit().create(BlynkAnalyticsApi::class.java) }
    /**
     * Because this initializer reads blynkAnalyticsApi, the lazy delegate runs during
     * construction, not on the first create call.
     */
    private val repository = BlynkAnalyticsRepository.getInstance(context, blynkAnalyticsApi)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never read.
        return BlynkAnalyticsViewModel(repository) as T
    }
}
