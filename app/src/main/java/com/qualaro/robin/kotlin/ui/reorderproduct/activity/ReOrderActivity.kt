/*
 * Loads an order's lines by the orderId extra, checks their stock with one availability request,
 * and shows them in a selectable list whose chosen lines go to the cart. The reorder answer is
 * parsed into lines; the nested submitJson call then marks each line's stock and preselects the
 * available ones before the adapter gets a copy. The adapter reports selection changes through its
 * listener into selected, which addToCart reads. Failures from either request or the parser show
 * as a long toast.
 */
package com.qualaro.robin.kotlin.ui.reorderproduct.activity

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.product.model.AppConstants
import app.product.model.Product
import com.qualaro.robin.activity.CartActivity
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.reorder.ReorderAdapter
import com.qualaro.robin.kotlin.strings.ReorderStrings
import com.qualaro.robin.kotlin.viewmodel.ReOrderViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.ReorderViewModel
import com.qualaro.robin.network.OrderJsonParser
import com.qualaro.utils.TranslationUtils
import com.spoonstream.botella.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** An order's lines (extra orderId) with their stock now: select all or some, then they go to the cart. */
class ReOrderActivity : AppCompatActivity() {
    /**
     * Filled once from the reorder answer; the adapter and select-all get copies of this list, but
     * those copies hold the same Product objects whose stock fields are set below.
     */
    private val lines = ArrayList<Product>()
    /**
     * Replaced by whatever list the adapter reports; it starts empty, so addToCart refuses until
     * the adapter has reported a selection.
     */
    private var selected = ArrayList<Product>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reorder)
        findViewById<TextView>(R.id.tvReorderTitle).text = TranslationUtils.translate(ReorderStrings.reorderSelectItemsPageTitle, getString(R.string.reorder_title))
        val selectAll = findViewById<CheckBox>(R.id.cbSelectAll)
        selectAll.text = TranslationUtils.translate(ReorderStrings.reorderSelectAllButtonText, getString(R.string.reorder_select_all))
        val adapter = ReorderAdapter(this)
        adapter.setListener(object : ReorderAdapter.SelectionListener {
            override fun onSelectionChanged(products: ArrayList<Product>) { selected = products }
        })
        findViewById<RecyclerView>(R.id.rvReorder).also { it.layoutManager = LinearLayoutManager(this) }.adapter = adapter
        // Select-all passes the box's new state and a copy of every line, in stock or not, to the
        // adapter.
        selectAll.setOnClickListener { adapter.setAllSelected(selectAll.isChecked, ArrayList(lines)) }
        findViewById<TextView>(R.id.btnReorderAddToCart).setOnClickListener { addToCart() }
        val viewModel = ViewModelProvider(this, ReOrderViewModelFactory(this)).get(ReorderViewModel::class.java)
        // A missing orderId extra becomes an empty string and is still sent.
        viewModel.reorder(intent.getStringExtra("orderId").orEmpty(), { order ->
            try {
                lines.addAll(OrderJsonParser.parseReorderLines(JSONObject(order.string())))
            } catch (e: JSONException) {
                // On a parse failure the availability check is never sent and the list stays
                // empty.
                return@reorder showError(e)
            }
            // One entry per line, in the order of lines, with the variant taken from optionString;
            // the answer's data array is read back by index, so entry i must describe line i.
            val check = JSONArray(lines.map { JSONObject().put("product_id", it.productID).put("variant_id", it.optionString).put("quantity", it.quantity) })
            viewModel.submitJson(AppConstants.BASE_API_URL + "/checkout/availability?appid=" + AppConstants.APP_ID, JSONObject().put("products", check), { stock ->
                val data = JSONObject(stock.string()).getJSONArray("data")
                // For example, if data[1] has available false and available_quantity 0, the second
                // line shows as out of stock with 0 and starts unselected.
                lines.forEachIndexed { i, line ->
                    line.isStockAvailable = data.getJSONObject(i).getBoolean("available")
                    line.availableQuantity = data.getJSONObject(i).getInt("available_quantity")
                    line.isSelected = line.isStockAvailable
                }
                adapter.setProducts(ArrayList(lines))
            }, ::showError)
        }, ::showError)
    }

    private fun addToCart() {
        // An empty selection stops here with the translated minimum message, shown through the
        // same toast as errors.
        if (selected.isEmpty()) return showError(Throwable(TranslationUtils.translate(ReorderStrings.reorderMinimumProductsMessage, getString(R.string.reorder_minimum_message))))
        // Each selected product is added to the session's cart items before the cart screen opens;
        // this screen is not finished.
        selected.forEach { CartUtils.addToCart(it, MyApplicationKt.session.cartItems, this) }
        startActivity(Intent(this, CartActivity::class.java))
    }

    private fun showError(error: Throwable) = Toast.makeText(this, error.message, Toast.LENGTH_LONG).show()
}
