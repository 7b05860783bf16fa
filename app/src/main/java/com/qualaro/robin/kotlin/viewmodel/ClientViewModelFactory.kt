/*
 * Creates NotificationViewModel over a ClientRepository obtained from ClientRepository.getInstance
 * with the context and a Retrofit ClientApi.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.ClientApi
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.repository.ClientRepository
import com.qualaro.robin.kotlin.viewmodel2.NotificationViewModel

class ClientViewModelFactory (context: Context) : ViewModelProvider.NewInstanceFactory() {

    private val clientApi by lazy { NetworkClient.getRetrofit().create(ClientApi::class.java) }
    /**
     * The lazy clientApi is forced here, while the factory is being built.
     */
    private val repository = ClientRepository.getInstance(context, clientApi)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // There is no check against modelClass, and the unchecked cast cannot catch a mismatch.
        return NotificationViewModel(repository) as T
    }
}
