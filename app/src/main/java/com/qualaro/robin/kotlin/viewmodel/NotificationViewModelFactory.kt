/*
 * Builds NotificationInboxViewModel instances for the ViewModelProvider, backed by a
 * NotificationRepository obtained from the context and a Retrofit-created NotificationApi.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.data.network.NotificationApi
import com.qualaro.robin.kotlin.repository.NotificationRepository
import com.qualaro.robin.kotlin.viewmodel2.NotificationInboxViewModel

@Suppress("UNCHECKED_CAST")
class NotificationViewModelFactory(
    context: Context
) : ViewModelProvider.NewInstanceFactory() {

    // Initialize NotificationApi
    private val notificationApi by lazy {
        // This block runs while the factory is being constructed, because the repository
        // initializer below reads notificationApi.
        NetworkClient.getRetrofit().create(NotificationApi::class.java)
    }

    // Initialize repository using the factory from NotificationRepository
    private val repository = NotificationRepository.getInstance(context, notificationApi)

    /**
     * modelClass is ignored, so each call returns a new NotificationInboxViewModel over this
     * factory's repository, cast unchecked to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return NotificationInboxViewModel(repository) as T
    }
}
