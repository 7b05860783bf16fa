/*
 * Lists the signed-in customer's orders. onCreate leaves at once when there is no current user;
 * otherwise it builds OrderViewModel, hands it to MyOrdersAdapter and asks for the user's orders
 * under the app id. Results are appended to the adapter's list and the empty label follows the
 * result; a failure shows a long toast.
 */
package com.qualaro.robin.kotlin.orders.list.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.product.model.AppConstants
import app.product.model.UserSession
import com.qualaro.robin.kotlin.orders.list.adapter.MyOrdersAdapter
import com.qualaro.robin.kotlin.viewmodel.MyOrdersViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.OrderViewModel
import com.spoonstream.botella.R

/** The signed-in customer's order history: each order's status and total, with track and reorder. */
class MyOrdersActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_orders)
        // No signed-in user closes the screen before any view model or request is made.
        val user = UserSession.getCurrentUser() ?: return finish()
        val viewModel = ViewModelProvider(this, MyOrdersViewModelFactory(this)).get(OrderViewModel::class.java)
        val adapter = MyOrdersAdapter(this, viewModel)
        findViewById<RecyclerView>(R.id.rvMyOrders).also { it.layoutManager = LinearLayoutManager(this) }.adapter = adapter
        viewModel.getOrders(AppConstants.APP_ID, user.id, { orders ->
            adapter.orders.addAll(orders)
            adapter.notifyDataSetChanged()
            // The empty label is visible only when the fetched list has no orders.
            findViewById<View>(R.id.tvOrdersEmpty).visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
        }, { Toast.makeText(this, it.message, Toast.LENGTH_LONG).show() })
    }
}
