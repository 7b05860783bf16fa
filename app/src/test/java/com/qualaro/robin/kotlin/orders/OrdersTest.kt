/*
 * Tests order history, order tracking and reorder against a local backend, with reorder enabled
 * and a signed-in customer set before each test. open builds an activity, then runs the main
 * thread for a second so its data has loaded. row lays out a list large enough to bind the wanted
 * row, and started takes the next intent the app launched. cart reads the cart as name, option and
 * quantity strings, so reorder results can be compared as lists.
 */
package com.qualaro.robin.kotlin.orders

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.product.model.UserSession
import com.qualaro.robin.activity.BrowserActivity
import com.qualaro.robin.activity.CartActivity
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.kotlin.account.activity.MyAccountActivity
import com.qualaro.robin.kotlin.orders.list.activity.MyOrdersActivity
import com.qualaro.robin.kotlin.orders.list.adapter.MyOrdersAdapter
import com.qualaro.robin.kotlin.reorder.ReorderAdapter
import com.qualaro.robin.kotlin.ui.reorderproduct.activity.ReOrderActivity
import com.spoonstream.botella.R
import com.spoonstream.botella.backend.Backend
import com.spoonstream.botella.runMainFor
import com.spoonstream.botella.startBackendForApp
import domain.models.store.AppSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        startBackendForApp()
        // Reorder is enabled in the settings so the reorder button and screen are available.
        AppSettings.reorderEnabled = true
        UserSession.setCurrentUser(UserSession().apply { id = "u1"; email = "ana@example.com"; name = "Ana Silva" })
    }

    @After
    fun stop() = Backend.stop()

    private fun run(ms: Long = 1000) = runMainFor(ms)

    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T = Robolectric.buildActivity(type, intent).setup().get().also { run() }

    private fun Activity.row(list: Int, position: Int): View = findViewById<RecyclerView>(list).let {
        // The 20000 pixel height leaves room for every row to be bound, so a row far down the list
        // still has a view holder.
        it.measure(0, 0); it.layout(0, 0, 1080, 20000)
        it.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Each call removes the intent it returns, so two calls in a row read two different launches.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    /**
     * Opens the reorder screen directly with the orderId extra, the same key the history's reorder
     * button sets.
     */
    private fun reorderOf(orderId: String) = open(ReOrderActivity::class.java, Intent(app, ReOrderActivity::class.java).putExtra("orderId", orderId))

    /**
     * A product with no option gives two spaces between the name and the quantity, as in Straw Hat
     * x1.
     */
    private fun cart() = CartUtils.getCartProducts(null, "").map { it.name + " " + it.optionTitle + " x" + it.quantity }

    @Test
    fun myAccountShowsTheRecentOrdersAndLeadsToTheHistory() {
        val account = open(MyAccountActivity::class.java)
        // Recent orders are listed newest first, with number, status and total separated by two
        // spaces.
        assertEquals("#1002  Paid  122.50\n#1001  Delivered  58.00", account.findViewById<TextView>(R.id.tvRecentOrders).text.toString())
        account.findViewById<View>(R.id.tvMyOrders).performClick()
        assertEquals(MyOrdersActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun theHistoryOfACustomerWithTwoOrdersShowsTheirStatusesAndTotalsNewestFirst() {
        val screen = open(MyOrdersActivity::class.java)
        // Row 0 is the newest order, 5002, and row 1 is the older one, 5001.
        val newest = screen.row(R.id.rvMyOrders, 0)
        val older = screen.row(R.id.rvMyOrders, 1)
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.rvMyOrders).adapter!!.itemCount)
        assertEquals(listOf("Order ID: 5002", "Date: 2026-12-01", "Total: 122.50", "Order status: Paid"),
            listOf(R.id.tvOrderId, R.id.tvOrderDate, R.id.tvOrderTotal, R.id.tvOrderStatus).map { newest.text(it) })
        assertEquals(listOf("Order ID: 5001", "Total: 58.00", "Order status: Delivered"),
            listOf(R.id.tvOrderId, R.id.tvOrderTotal, R.id.tvOrderStatus).map { older.text(it) })
        assertEquals(ContextCompat.getColor(app, R.color.order_status_paid), older.findViewById<TextView>(R.id.tvOrderStatus).currentTextColor)
        assertEquals(View.VISIBLE, newest.findViewById<View>(R.id.tvReorder).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvOrdersEmpty).visibility)
    }

    @Test
    fun aRowBoundToAnotherOrderAndBackShowsItsOwnOrderAgain() {
        val list = open(MyOrdersActivity::class.java).findViewById<RecyclerView>(R.id.rvMyOrders)
        val adapter = list.adapter as MyOrdersAdapter
        // One holder is bound to rows 0, 1 and then 0 again and must show row 0's values, so
        // nothing set for row 1 may stick.
        val row = adapter.onCreateViewHolder(list, 0)
        listOf(0, 1, 0).forEach { adapter.onBindViewHolder(row, it) } // scrolled off and back, as a recycled row is
        assertEquals(listOf("Order ID: 5002", "Order status: Paid"), listOf(R.id.tvOrderId, R.id.tvOrderStatus).map { row.itemView.text(it) })
        assertEquals(ContextCompat.getColor(app, R.color.order_status_paid), row.itemView.findViewById<TextView>(R.id.tvOrderStatus).currentTextColor)
    }

    @Test
    fun aRecycledReorderRowShowsItsProductsOptionAndCheckbox() {
        val list = reorderOf("5002").findViewById<RecyclerView>(R.id.rvReorder)
        val adapter = list.adapter as ReorderAdapter
        val row = adapter.onCreateViewHolder(list, 0)
        // the straw hat (no option), size M (sold out), then the red scarf in the same row
        listOf(0, 3, 1).forEach { adapter.onBindViewHolder(row, it) }
        // After the sold-out row, rebinding to an in-stock row with an option must show the option
        // again and re-enable the checkbox.
        assertEquals(View.VISIBLE, row.variantText.visibility)
        assertTrue(row.checkbox.isEnabled)
    }

    @Test
    fun trackOpensTheBrowserOnTheOrdersStatusUrl() {
        open(MyOrdersActivity::class.java).row(R.id.rvMyOrders, 1).findViewById<View>(R.id.tvTrackOrder).performClick()
        val intent = started()
        assertEquals(BrowserActivity::class.java.name, intent.component!!.className)
        // The track URL is the order's status path on the local backend.
        assertEquals("http://127.0.0.1:8765/orders/5001/status", intent.getStringExtra("url"))
        assertEquals("Track order", intent.getStringExtra("screenName"))
    }

    @Test
    fun reorderWithOneLineDeselectedPutsOnlyTheOthersInTheCart() {
        open(MyOrdersActivity::class.java).row(R.id.rvMyOrders, 0).findViewById<View>(R.id.tvReorder).performClick()
        val intent = started()
        assertEquals("5002", intent.getStringExtra("orderId"))
        val screen = open(ReOrderActivity::class.java, intent)
        // Rows start checked, so clicking the first row's checkbox deselects the straw hat. The
        // sold-out row is never added.
        screen.row(R.id.rvReorder, 0).findViewById<View>(R.id.productCheckbox).performClick()
        screen.findViewById<View>(R.id.btnReorderAddToCart).performClick()
        assertEquals(CartActivity::class.java.name, started().component!!.className)
        assertEquals(listOf("Wool Scarf Red x1", "Linen Shirt S x1"), cart())
    }

    @Test
    fun anOutOfStockLineCannotBeSelectedNotEvenBySelectAll() {
        val screen = reorderOf("5002")
        val soldOut = screen.row(R.id.rvReorder, 3)
        assertEquals("Sold out", soldOut.text(R.id.quantity_tv))
        assertFalse(soldOut.findViewById<CheckBox>(R.id.productCheckbox).isEnabled)
        val selectAll = screen.findViewById<CheckBox>(R.id.cbSelectAll)
        // Because rows start checked, the first select-all click clears every row. With nothing
        // checked, adding shows a toast and starts nothing.
        selectAll.performClick()
        run()
        assertFalse(screen.row(R.id.rvReorder, 0).findViewById<CheckBox>(R.id.productCheckbox).isChecked)
        screen.findViewById<View>(R.id.btnReorderAddToCart).performClick()
        assertEquals("Select at least one item to reorder", ShadowToast.getTextOfLatestToast())
        assertEquals(null, started())
        // The second click checks every in-stock row but leaves the sold-out row unchecked.
        selectAll.performClick()
        run()
        assertTrue(screen.row(R.id.rvReorder, 0).findViewById<CheckBox>(R.id.productCheckbox).isChecked)
        assertFalse(screen.row(R.id.rvReorder, 3).findViewById<CheckBox>(R.id.productCheckbox).isChecked)
        screen.findViewById<View>(R.id.btnReorderAddToCart).performClick()
        // The cart then holds the three in-stock lines in row order.
        assertEquals(listOf("Straw Hat  x1", "Wool Scarf Red x1", "Linen Shirt S x1"), cart())
    }

    @Test
    fun anEmptyHistoryShowsItsEmptyState() {
        // A customer with no orders replaces the default user for this test only.
        UserSession.setCurrentUser(UserSession().apply { id = "u9"; email = "zoe@example.com" })
        val screen = open(MyOrdersActivity::class.java)
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.rvMyOrders).adapter!!.itemCount)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvOrdersEmpty).visibility)
    }
}
