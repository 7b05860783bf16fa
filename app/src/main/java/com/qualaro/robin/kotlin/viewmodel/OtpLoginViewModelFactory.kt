/*
 * Builds LoginViewModel instances backed by an OtpLoginRepository, which is made from the context
 * and an OTPLoginApi created on NetworkClient.otpRetrofit instead of getRetrofit().
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.data.network.OTPLoginApi
import com.qualaro.robin.kotlin.repository.OtpLoginRepository
import com.qualaro.robin.kotlin.viewmodel2.LoginViewModel

class OtpLoginViewModelFactory(context: Context) : ViewModelProvider.NewInstanceFactory() {

    private val otpLoginApi: OTPLoginApi by lazy {
        NetworkClient.otpRetrofit.create(OTPLoginApi::class.java)
    }

    private val repository = OtpLoginRepository.getInstance(context, otpLoginApi)
    /**
     * Whatever modelClass asks for, this returns a new LoginViewModel that shares this factory's
     * repository.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LoginViewModel(repository) as T

    }
}
