/*
 * Fetches a customer's orders and requests a reorder, each behind the online check. Order results
 * are parsed here from the raw response body into Order objects, while the reorder body is passed
 * on unparsed.
 */
package com.qualaro.robin.kotlin.viewmodel2

import androidx.lifecycle.ViewModel
import app.product.model.Order
import com.qualaro.robin.kotlin.repository.OrdersRepository
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.network.OrderJsonParser
import okhttp3.ResponseBody
import org.json.JSONObject

class OrderViewModel(private val repository: OrdersRepository) : ViewModel() {

    fun getOrders(
        appId: String,
        customerId: String,
        onAvailSuccess: (List<Order>) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isOnline()) {
            repository.getOrders(appId, customerId).subscribe(
                onErrorReturn, {
                    // The whole body is read into a string and wrapped in a JSONObject, and
                    // OrderJsonParser turns it into the list that goes to onAvailSuccess.
                    val orders = OrderJsonParser.parseOrders(JSONObject(it.string()))
                    onAvailSuccess(orders)
                }
            )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun reorder(
        orderId: String,
        onReOrderSuccess: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isOnline()) {
            // The raw ResponseBody from getReOrders goes to the caller unread, so reading it is
            // left to onReOrderSuccess.
            repository.getReOrders(orderId).subscribe(
                onErrorReturn, onReOrderSuccess
            )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
