/*
 * Loads the account's orders from MyAccountRepository.fetchMyAccount and turns the response body
 * into a list of Order through OrderJsonParser.
 */
package com.qualaro.robin.kotlin.viewmodel2

import androidx.lifecycle.ViewModel
import app.product.model.Order
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.repository.MyAccountRepository
import com.qualaro.robin.network.OrderJsonParser
import org.json.JSONObject

class OrdersViewModel(private val repository: MyAccountRepository) : ViewModel() {
    fun fetchOrders(onGetOrderSuccess: (List<Order>) -> Unit, onErrorReturn: (Throwable) -> Unit) {
        try {
            if (MyApplicationKt.isOnline()) {
                repository.fetchMyAccount().subscribe(
                    { onErrorReturn(it) },
                    {
                        // The raw body is read as text and parsed as a JSON object before
                        // OrderJsonParser extracts the orders from it.
                        val orders = OrderJsonParser.parseOrders(JSONObject(it.string()))
                        onGetOrderSuccess(orders)
                    },
                )
            } else {
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, true)
        }
    }
}
