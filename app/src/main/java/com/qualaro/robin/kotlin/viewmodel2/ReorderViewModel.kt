/*
 * Sends two kinds of repository request, an availability check that posts JSON to a URL and a
 * reorder-list lookup by order id, each behind an online check. When offline, the error callback
 * gets a NO INTERNET CONNECTION throwable at once. Otherwise the first subscribe lambda routes to
 * the error callback and the second routes to the success callback.
 */
package com.qualaro.robin.kotlin.viewmodel2

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.repository.ReorderRepository
import okhttp3.ResponseBody
import org.json.JSONObject

class ReorderViewModel(private val repository: ReorderRepository) : ViewModel() {

    fun submitJson(
        url: String, body: JSONObject, onAvailSuccess: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit) {
        if (MyApplicationKt.isOnline()) {
            repository.getAvailableProduct(url, body)
                .subscribe({onErrorReturn(it)}, {onAvailSuccess(it)})
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun reorder(
        orderId: String, onReOrderSuccess: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit) {
        if (MyApplicationKt.isOnline()) {
            repository.getReOrderList(orderId)
                .subscribe({onErrorReturn(it)}, {onReOrderSuccess(it)})
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }


}
