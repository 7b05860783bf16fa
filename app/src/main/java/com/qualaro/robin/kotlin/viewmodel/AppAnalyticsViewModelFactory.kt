/*
 * Builds AnalyticsViewModel over an AppAnalyticsRepository that wraps a Retrofit AppAnalyticsApi;
 * the context only reaches the repository lookup and is not stored.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.AppAnalyticsApi
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.repository.AppAnalyticsRepository
import com.qualaro.robin.kotlin.viewmodel2.AnalyticsViewModel

class AppAnalyticsViewModelFactory(context: Context) : ViewModelProvider.NewInstanceFactory() {

    private val appAnalyticsApi by lazy { NetworkClient.getRetrofit().create(AppAnalyticsApi::class.java) }
    /**
     * Initialising this field reads appAnalyticsApi, so the lazy service is created along with the
     * factory.
     */
    private val repository = AppAnalyticsRepository.getInstance(context, appAnalyticsApi)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, and the cast to the erased T does not check the type.
        return AnalyticsViewModel(repository) as T
    }
}
