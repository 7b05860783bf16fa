/*
 * Holds the dashboard tabs, built with their data by AppAnalyticsActivity, and a shared helper
 * that gives the fragment layout's list a vertical layout and an adapter. The event-style tabs
 * show a list handed in at construction. The push tab pages through notifications via the host
 * activity's view model, keeping its next offset and a loading flag between calls. The product tab
 * nests a second pager with one list per product ranking, using the child fragment manager.
 */
package com.qualaro.robin.kotlin.ui.appanalytics.fragment

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.product.model.AppConstants
import com.google.android.material.tabs.TabLayout
import com.qualaro.robin.kotlin.analytics.adapter.EventAnalyticsAdapter
import com.qualaro.robin.kotlin.analytics.adapter.ProductAnalyticsAdapter
import com.qualaro.robin.kotlin.analytics.adapter.ProductPagerAdapter
import com.qualaro.robin.kotlin.analytics.adapter.PushNotificationAdapter
import com.qualaro.robin.kotlin.model.DashboardStats
import com.qualaro.robin.kotlin.model.EventAnalytics
import com.qualaro.robin.kotlin.model.ProductAnalytics
import com.qualaro.robin.kotlin.ui.appanalytics.activity.AppAnalyticsActivity
import com.spoonstream.botella.R

/** The dashboard's tabs; each is built with its figures by AppAnalyticsActivity. */
private fun Fragment.list(view: View, adapter: RecyclerView.Adapter<*>): RecyclerView =
    view.findViewById<RecyclerView>(R.id.rvAnalytics).also {
        // Vertical layout on the list with id rvAnalytics in the given view; the list is returned
        // so callers can add listeners.
        it.layoutManager = LinearLayoutManager(requireContext())
        it.adapter = adapter
    }

/** Event and Conversion Funnel: one figure a row. */
class EventAnalyticsFragment(private val items: ArrayList<EventAnalytics> = ArrayList()) : Fragment(R.layout.fragment_analytics_list) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Rows come straight from the list passed to the constructor.
        list(view, EventAnalyticsAdapter(requireContext(), items))
    }
}

/** The pushes sent, a page at a time: the next page loads when the list is scrolled to its end. */
class PushAnalyticsFragment : Fragment(R.layout.fragment_analytics_list) {
    /**
     * Offset of the next page to ask for; "0" is the first page and "-1" means no more pages.
     */
    private var nextPage = "0"
    /**
     * Stops a second request while one is still running.
     */
    private var loading = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = PushNotificationAdapter(requireContext())
        list(view, adapter).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // False once the list cannot scroll further down; RecyclerView also calls
                // onScrolled after layout changes, so a short list asks for the next page without
                // a user scroll.
                if (!recyclerView.canScrollVertically(1)) load(adapter)
            }
        })
        // Loads the first page without waiting for a scroll.
        load(adapter)
    }

    private fun load(adapter: PushNotificationAdapter) {
        // Skips calls during a running request or after the last page.
        if (loading || nextPage == "-1") return
        loading = true
        (requireActivity() as AppAnalyticsActivity).viewModel.fetchPushAnalytics(AppConstants.APP_ID, nextPage, {
            loading = false
            // The server's offset drives the next request and can end paging with "-1".
            nextPage = it.offset
            adapter.items.addAll(it.notifications)
            // Announces only the new rows, starting at the old end, e.g. 20 shown plus 10 new
            // gives start 20 and count 10.
            adapter.notifyItemRangeInserted(adapter.items.size - it.notifications.size, it.notifications.size)
        }, {
            // Failure clears the flag and keeps nextPage, so the next scroll to the end retries
            // the same page.
            loading = false
            Toast.makeText(requireContext(), it.message, Toast.LENGTH_LONG).show()
        })
    }
}

/** Product: a page per product list (most added to cart, favourite, visited, sold, searched). */
class ProductTabFragment(private val stats: DashboardStats? = null) : Fragment(R.layout.fragment_product_analytics_tabs) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without stats the pager stays without an adapter.
        val s = stats ?: return
        val pager = view.findViewById<ViewPager>(R.id.vpProductAnalytics)
        // The child fragment manager holds the nested pages, since they live inside this fragment.
        pager.adapter = ProductPagerAdapter(childFragmentManager).apply {
            // Count-based lists fill the key and count fields and leave the label and handle
            // fields empty or zero.
            addFragment(ProductAnalyticsFragment(ArrayList(s.most_added_cart_products.map { ProductAnalytics(it.key, it.doc_count, "", 0, "", 0) })), "Added to cart")
            addFragment(ProductAnalyticsFragment(ArrayList(s.most_favorite_product.map { ProductAnalytics(it.key, it.doc_count, "", 0, "", 0) })), "Favourites")
            // Visited products use the label and handle fields with their counts; key and count
            // stay empty.
            addFragment(ProductAnalyticsFragment(ArrayList(s.most_visited_products.map { ProductAnalytics("", 0, it.label, it.label_doc_count, it.handle, it.handle_doc_count) })), "Visited")
            addFragment(ProductAnalyticsFragment(ArrayList(s.top_sold_products.map { ProductAnalytics(it.key, it.doc_count, "", 0, "", 0) })), "Sold")
            addFragment(ProductAnalyticsFragment(ArrayList(s.productsByKeywordChart.map { ProductAnalytics(it.key, it.doc_count, "", 0, "", 0) })), "Searched")
        }
        view.findViewById<TabLayout>(R.id.tlProductAnalytics).setupWithViewPager(pager)
    }
}

/** One product list of the Product tab, with its counts. */
class ProductAnalyticsFragment(private val items: ArrayList<ProductAnalytics> = ArrayList()) : Fragment(R.layout.fragment_analytics_list) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter shows the list passed to the constructor.
        list(view, ProductAnalyticsAdapter(items, requireContext()))
    }
}
