/*
 * Makes AccountViewModel instances over a LoginRepository built from the context and a Retrofit
 * LoginApi.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.LoginApi
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.repository.LoginRepository
import com.qualaro.robin.kotlin.viewmodel2.AccountViewModel

class LoginViewModelFactory(context: Context): ViewModelProvider.NewInstanceFactory() {

    private val loginApi by lazy { NetworkClient.getRetrofit().create(LoginApi::class.java) }
    /**
     * loginApi's lazy block runs here, when the factory is constructed.
     */
    private val repository = LoginRepository.getInstance(context, loginApi)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so any request yields an AccountViewModel.
        return AccountViewModel(repository) as T
    }
}
