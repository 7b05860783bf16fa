/*
 * Supplies RegistrationViewModel instances, each wired to the RegisterRepository this factory
 * obtains from the context and a Retrofit-created RegisterApi.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.data.network.RegisterApi
import com.qualaro.robin.kotlin.repository.RegisterRepository
import com.qualaro.robin.kotlin.viewmodel2.RegistrationViewModel

@Suppress("UNCHECKED_CAST")
class RegisterViewModelFactory(
    context: Context
) : ViewModelProvider.NewInstanceFactory() {

    // Initialize RegisterApi
    private val registerApi by lazy {
        // This block runs once, at construction, when repository first reads registerApi.
        NetworkClient.getRetrofit().create(RegisterApi::class.java)
    }

    // Initialize repository using the factory from RegisterRepository
    private val repository = RegisterRepository.getInstance(context, registerApi)

    /**
     * modelClass is not consulted; a new RegistrationViewModel is returned and cast unchecked to
     * T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RegistrationViewModel(repository) as T
    }
}
