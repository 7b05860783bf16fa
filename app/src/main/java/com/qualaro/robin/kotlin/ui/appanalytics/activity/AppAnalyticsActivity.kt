/*
 * Shows the dashboard of the current app id in four tabs. onCreate sets the header, builds
 * AnalyticsViewModel and fetches the app analytics; on success show turns the DashboardStats into
 * labelled rows. Event and Conversion Funnel get fixed label-value lists, Push Notification loads
 * its own pages through this activity's view model, and Product receives the whole stats object.
 * The tab bar is tied to the pager last.
 */
package com.qualaro.robin.kotlin.ui.appanalytics.activity

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.product.model.AppConstants
import com.google.android.material.tabs.TabLayout
import com.qualaro.robin.kotlin.analytics.adapter.AnalyticsPagerAdapter
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.kotlin.model.DashboardStats
import com.qualaro.robin.kotlin.model.EventAnalytics
import com.qualaro.robin.kotlin.ui.appanalytics.fragment.EventAnalyticsFragment
import com.qualaro.robin.kotlin.ui.appanalytics.fragment.ProductTabFragment
import com.qualaro.robin.kotlin.ui.appanalytics.fragment.PushAnalyticsFragment
import com.qualaro.robin.kotlin.viewmodel.AppAnalyticsViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.AnalyticsViewModel
import com.spoonstream.botella.R

/** The picked client's dashboards: the tabs Event, Conversion Funnel, Push Notification and Product. */
class AppAnalyticsActivity : AppCompatActivity() {
    /**
     * Public because PushAnalyticsFragment reads it through its host activity; it is set in
     * onCreate before any tab exists.
     */
    lateinit var viewModel: AnalyticsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_analytics)
        findViewById<TextView>(R.id.tvAnalyticsClient).text = getString(R.string.app_analytics) + ": " + Analytics.get("APP NAME", AppConstants.APP_ID)
        viewModel = ViewModelProvider(this, AppAnalyticsViewModelFactory(this)).get(AnalyticsViewModel::class.java)
        // show runs only on success; a failure leaves the pager without an adapter.
        viewModel.fetchAppAnalytics(AppConstants.APP_ID, { show(it.data) }, { Toast.makeText(this, it.message, Toast.LENGTH_LONG).show() })
    }

    private fun show(stats: DashboardStats) {
        // Puts the amount with two decimals into the store's currency format, e.g. format
        // "${{amount}}" and 12.5 give "$12.50"; the decimal sign follows the device's default
        // locale.
        val money = { amount: Number -> stats.currency_format.replace("{{amount}}", "%.2f".format(amount.toDouble())) }
        // Each row pairs a label with its value; orders are shown as a whole number and the
        // returning rate with " %" after it.
        val events = listOf("Total sales" to money(stats.total_sales), "Total orders" to stats.total_orders.toInt(),
            "Average order value" to money(stats.average_order_value), "Mobile sessions" to stats.mobile_session_count,
            "Installs" to stats.total_installs, "Wishlist additions" to stats.total_wishlist_count,
            "Abandoned cart value" to money(stats.abandoned_cart_value), "Returning customers" to "${stats.return_customer_rate} %",
            "Sales from push notifications" to money(stats.total_sales_from_push_notifications),
            "Sales from campaigns" to money(stats.total_sales_from_campaign))
        // Funnel steps in order: product visits, cart adds, checkout clicks, orders.
        val funnel = stats.app_funnel.let {
            listOf("Product visits" to it.most_product_visited_count, "Added to cart" to it.add_to_cart_products_count,
                "Checkout clicks" to it.checkout_click_count, "Orders" to it.order_data_count)
        }
        val pager = findViewById<ViewPager>(R.id.vpAnalytics)
        pager.adapter = AnalyticsPagerAdapter(supportFragmentManager).apply {
            // Every value is turned into text, so numbers and formatted amounts share one row
            // type.
            addFragment(EventAnalyticsFragment(ArrayList(events.map { EventAnalytics(it.first, it.second.toString()) })), "Event")
            addFragment(EventAnalyticsFragment(ArrayList(funnel.map { EventAnalytics(it.first, it.second.toString()) })), "Conversion Funnel")
            addFragment(PushAnalyticsFragment(), "Push Notification")
            // Product gets the raw stats and builds its own inner tabs from them.
            addFragment(ProductTabFragment(stats), "Product")
        }
        // Binds the tab bar to the pager once all four pages are added.
        findViewById<TabLayout>(R.id.tlAnalytics).setupWithViewPager(pager)
    }
}
