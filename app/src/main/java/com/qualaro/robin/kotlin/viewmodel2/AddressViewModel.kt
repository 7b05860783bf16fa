/*
 * Fetches one address by id through AccountApi.getAddress and passes the string result to
 * onSuccessString or the failure to onErrorReturn. When offline, onErrorReturn receives a
 * Throwable reading "NO INTERNET CONNECTION" and no request is sent.
 */
package com.qualaro.robin.kotlin.viewmodel2

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.network.AccountApi
import com.qualaro.robin.kotlin.repository.AddressRepository

class AddressViewModel(private val repository: AddressRepository) : ViewModel() {
    fun fetchAddress(addressId: String, onSuccessString: (String) -> Unit, onErrorReturn: (Throwable) -> Unit,) {
        if (MyApplicationKt.isOnline()) {
            AccountApi.getAddress(
                addressId,
                {
                    onSuccessString(it)
                },
                {
                    onErrorReturn(it)
                },
            )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
