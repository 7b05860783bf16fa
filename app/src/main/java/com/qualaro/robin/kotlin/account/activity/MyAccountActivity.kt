/*
 * The page's links and sign-out are wired once in onCreate. Everything shown about the customer is
 * refreshed in each onResume from the current session, and the screen closes when no one is signed
 * in. The recent orders line is filled in from an orders request.
 */
package com.qualaro.robin.kotlin.account.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.product.model.UserSession
import com.qualaro.robin.kotlin.address.activity.MyAddressActivity
import com.qualaro.robin.kotlin.login.activity.AccountSession
import com.qualaro.robin.kotlin.orders.list.activity.MyOrdersActivity
import com.qualaro.robin.kotlin.viewmodel.MyAccountViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.OrdersViewModel
import com.qualaro.utils.PriceFormatter
import com.spoonstream.botella.R

/** The signed-in customer's page: name, reward points, recent orders, the account's pages and sign-out. */
class MyAccountActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_account)
        findViewById<View>(R.id.tvMyOrders).setOnClickListener { startActivity(Intent(this, MyOrdersActivity::class.java)) }
        findViewById<View>(R.id.tvMyAddresses).setOnClickListener { startActivity(Intent(this, MyAddressActivity::class.java)) }
        findViewById<View>(R.id.btnSignOut).setOnClickListener {
            // Signs out, then closes the page; a later onResume would find no user and close
            // anyway.
            AccountSession.signOut()
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // No signed-in user closes the page, e.g. after sign-out or on return from another screen.
        val user = UserSession.getCurrentUser() ?: return finish()
        findViewById<TextView>(R.id.tvMyAccountName).text = user.name + "\n" + user.email
        findViewById<TextView>(R.id.tvRewardPoints).text = getString(R.string.reward_points, user.currentRewardPoints.toString())
        // Shows at most the first three orders as "id  Status  price", with the status's first
        // letter capitalised. An empty list shows the no-orders text, and a failed request leaves
        // the text unchanged.
        ViewModelProvider(this, MyAccountViewModelFactory(this)).get(OrdersViewModel::class.java).fetchOrders({ orders ->
            findViewById<TextView>(R.id.tvRecentOrders).text = orders.take(3).joinToString("\n") { "${it.randomOrderID}  ${it.orderStatus.replaceFirstChar(Char::uppercaseChar)}  ${PriceFormatter.format(it.totalPrice)}" }
                .ifEmpty { getString(R.string.no_orders) }
        }, {})
    }
}
