/*
 * Registers and updates leaflets through LeafletRepository's price-testing calls and delivers
 * either a LeafletResponse or a Throwable to the caller's callbacks. Both methods check
 * connectivity first and, when offline, report a Throwable with the message "NO INTERNET
 * CONNECTION" without calling the repository.
 */
package com.qualaro.robin.kotlin.viewmodel2

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.request.LeafletRegisterRequestBody
import com.qualaro.robin.kotlin.data.model.request.LeafletUpdateRequestBody
import com.qualaro.robin.kotlin.model.LeafletResponse
import com.qualaro.robin.kotlin.repository.LeafletRepository

class LeafletViewModel(
    private val repository: LeafletRepository,
) : ViewModel() {
    fun registerLeaflet(
        leafletRegisterRequestBody: LeafletRegisterRequestBody,
        onRegisterSuccess: (LeafletResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit,
    ) {
        if (MyApplicationKt.isOnline()) {
            // The first subscribe callback is routed to onErrorReturn and the second receives the
            // LeafletResponse, and updateLeaflet uses the same order.
            repository.registerPriceTesting(leafletRegisterRequestBody).subscribe(
                { onErrorReturn(it) },
                {
                    onRegisterSuccess(it)
                },
            )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun updateLeaflet(
        header: String,
        url: String,
        leafletUpdateRequestBody: LeafletUpdateRequestBody,
        OnUpdateSuccess: (LeafletResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit,
    ) {
        if (MyApplicationKt.isOnline()) {
            // header and url reach the repository unchanged, since this method neither checks nor
            // builds them.
            repository.updatePriceTesting(header, url, leafletUpdateRequestBody).subscribe(
                { onErrorReturn(it) },
                {
                    OnUpdateSuccess(it)
                },
            )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
