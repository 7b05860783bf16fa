/*
 * Creates AddressViewModel instances backed by an AddressRepository obtained from the context and
 * a Retrofit MyAddressApi.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.MyAddressApi
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.repository.AddressRepository
import com.qualaro.robin.kotlin.viewmodel2.AddressViewModel

class MyAddressViewModelFactory (context: Context): ViewModelProvider.NewInstanceFactory() {

    private val myAddressApi by lazy { NetworkClient.getRetrofit().create(MyAddressApi::class.java) }
    /**
     * The lazy myAddressApi is evaluated here, during construction.
     */
    private val repository = AddressRepository.getInstance(context, myAddressApi)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, and the cast to the erased T performs no type check.
        return AddressViewModel(repository) as T
    }
}
