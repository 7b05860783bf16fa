/*
 * Shows the user's past orders in a RecyclerView, one data-bound row per Order, and handles the
 * row actions for tracking and reordering. onCreateViewHolder inflates the row binding and gives
 * it this adapter, and bindOrder rewrites each Order in place with display text, a status color
 * and translated labels before binding it. Callers fill the public orders list, which the adapter
 * reads by position. Reordering either opens the reorder screen or, when useReorderScreen is
 * false, asks OrderViewModel for the order JSON, adds each line item not already in the cart, and
 * then opens the cart.
 */
package com.qualaro.robin.kotlin.orders.list.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.spoonstream.botella.R
import com.qualaro.robin.activity.BrowserActivity
import com.qualaro.robin.activity.CartActivity
import com.qualaro.robin.database.CartHelper
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.databinding.TemplateOrderStatusKtBinding
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.translations.TranslationKeys
import com.qualaro.robin.kotlin.ui.reorderproduct.activity.ReOrderActivity
import com.qualaro.robin.kotlin.viewmodel2.OrderViewModel
import com.qualaro.utils.CartEvents
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.TranslationUtils
import domain.models.store.AppSettings
import app.product.model.Order
import app.product.model.Product
import okhttp3.ResponseBody
import org.json.JSONObject
import java.util.Locale

class MyOrdersAdapter(
    val context: Context,
    private val myorderViewModel: OrderViewModel
) : RecyclerView.Adapter<MyOrdersAdapter.OrderViewHolder>() {

    /**
     * Backing list read by getItemCount and onBindViewHolder; bindOrder mutates these same Order
     * instances, so after a bind they hold display values instead of raw data.
     */
    val orders: MutableList<Order> = mutableListOf()
    var cartHelper: CartHelper? = null
    private var useReorderScreen = true // when true, reorder opens the reorder screen instead of filling the cart
    /**
     * Only the most recently created dialog is kept here, and dismissProgressDialog closes only
     * that one.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * Inflates the progress layout with no parent and shows it as a cancelable dialog in the
     * adapter's context; any exception while building or showing it is logged rather than thrown.
     */
    private fun showProgressDialog() {
        try {
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = inflater.inflate(R.layout.template_progress_popup, null, false)

            val dialogBuilder = AlertDialog.Builder(context, R.style.MyDialogTheme).apply {
                setView(dialogView)
                setCancelable(true)
            }
            loadingDialog = dialogBuilder.create()
            loadingDialog?.show()

        } catch (crashExcepiton: Exception) {
            MyApplicationKt.logException(crashExcepiton, false)
        }
    }

    private fun dismissProgressDialog() {
        // Does nothing when no dialog was created or it is no longer showing.
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }


    inner class OrderViewHolder(private val binding: TemplateOrderStatusKtBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // Each new view holder replaces the shared cartHelper with a fresh CartHelper,
            // so the adapter keeps only the one created last.
            cartHelper = CartHelper(context)
        }

        fun bindOrder(order: Order) {
            // A second bind of the same order (a row scrolled off and back) shows the display
            // values the first bind packed into it, since its status fields now hold them.
            if (order.orderIdTranslateKey.isNotEmpty()) {
                binding.order = order
                binding.executePendingBindings()
                return
            }

            // Uppercases only the first character and keeps the rest, so a status "pending"
            // becomes "Pending"; an empty status or translation makes substring(0, 1) throw, which
            // onBindViewHolder catches and logs.
            val stringStatus: String?
            if (order.orderStatusTranslateKey.isNotEmpty()) {
                val statusKey = TranslationUtils.translate(order.orderStatusTranslateKey)
                stringStatus = statusKey.substring(0, 1).uppercase(Locale.ROOT) + statusKey.substring(1)
            } else {
                val status = order.orderStatus
                stringStatus = status.substring(0, 1).uppercase(Locale.ROOT) + status.substring(1)
            }

            // Compares the raw orderStatus, before it is overwritten below, with localized status
            // strings ignoring case; paid and delivered share one color, and any unmatched status
            // falls back to the pending color, read through getString.
            val orderStatusColor = when {
                order.orderStatus.equals(
                    context.resources.getString(R.string.order_status_pending),
                    ignoreCase = true
                ) -> context.resources.getString(R.color.order_status_pending)
                order.orderStatus.equals(
                    context.resources.getString(R.string.order_status_refunded),
                    ignoreCase = true
                ) -> context.resources.getString(R.color.order_status_refunded)

                order.orderStatus.equals(
                    context.resources.getString(R.string.order_status_voided),
                    ignoreCase = true
                ) -> context.resources.getString(R.color.order_status_voided)
                order.orderStatus.equals(
                    context.resources.getString(R.string.order_status_paid),
                    ignoreCase = true
                ) || order.orderStatus.equals(
                    context.resources.getString(R.string.order_status_delivered),
                    ignoreCase = true
                ) -> context.resources.getString(R.color.order_status_paid)
                else -> context.resources.getString(R.color.order_status_pending)
            }

            // Read from the global AppSettings on each first bind and stored on the order, so rows
            // bound earlier keep the value they saw then.
            val reorderEnabled = AppSettings.reorderEnabled
            // The Order object is mutated in place and shared with the orders list, so a second
            // bind of the same order must not start again from the already capitalized and
            // translated orderStatus and translation keys; it returns early above.
            order.apply {
                orderStatus = stringStatus
                note = PriceFormatter.format(totalPrice)
                randomOrderID = orderStatusColor
                inclusiveTax = reorderEnabled
                orderStatusTranslateKey = TranslationUtils.translate(TranslationKeys.orderStatusLabelKey(), context.resources.getString(R.string.order_status_label))
                orderReOrderTranslateKey = TranslationUtils.translate(TranslationKeys.reorderLabelKey(), context.resources.getString(R.string.label_reorder))
                // When the translated value is non-empty, this is the field that sends the next
                // bind of this order down the early return.
                orderIdTranslateKey = TranslationUtils.translate(TranslationKeys.orderIdLabelKey(), context.resources.getString(R.string.order_id_label))
                orderDateTranslateKey = TranslationUtils.translate(TranslationKeys.dateLabelKey(), context.resources.getString(R.string.label_date))
                orderTotalTranslateKey = TranslationUtils.translate(TranslationKeys.totalLabelKey(), context.resources.getString(R.string.label_total))
                orderPaymentStatusTranslateKey = TranslationUtils.translate(TranslationKeys.paymentStatusLabelKey(), context.resources.getString(R.string.label_payment_status))
                shopifyWebCheckoutURL = TranslationUtils.translate(TranslationKeys.trackOrderLabelKey(), context.resources.getString(R.string.label_track_order))
            }
            binding.order = order
            binding.executePendingBindings()
        }
    }

    /**
     * Opens the order's orderStatusUrl, passed without checks, in BrowserActivity under the
     * translated track order title used as the screen name.
     */
    fun trackOrder(order: Order) {
        val orderStatusUrl = order.orderStatusUrl
        val intent = Intent(context, BrowserActivity::class.java)
        intent.putExtra("url", orderStatusUrl)
        intent.putExtra("screenName",  TranslationUtils.translate(TranslationKeys.trackOrderLabelKey(),context.resources.getString(R.string.label_track_order)))
        context.startActivity(intent)
    }


    override fun getItemCount(): Int = orders.size
    /**
     * Exceptions from bindOrder, such as an empty status reaching the substring calls, are logged
     * so one bad order does not stop the list; the row then keeps whatever its recycled binding
     * last showed.
     */
    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        try {
            holder.bindOrder(orders[position])
        } catch (crashExcepiton: Exception) {
            MyApplicationKt.logException(crashExcepiton, false)
        }
    }

    /**
     * attachToParent is false because RecyclerView attaches the row itself; binding.adapter makes
     * this adapter reachable from the row binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        val binding = DataBindingUtil.inflate<TemplateOrderStatusKtBinding>(
            LayoutInflater.from(parent.context),
            R.layout.template_order_status_kt,
            parent,
            false
        )
        binding.adapter = this
        return OrderViewHolder(binding)
    }

    /**
     * Shows the progress dialog first, then either closes it at once and opens ReOrderActivity
     * with the order id, or leaves it up until the view model's success or failure callback closes
     * it.
     */
    fun reorder(orderID: String) {
        showProgressDialog()
        try {
            if (useReorderScreen) {
                dismissProgressDialog()
                val intent = Intent(context, ReOrderActivity::class.java)
                intent.putExtra("orderId", orderID)
                context.startActivity(intent)
            } else {
                // Fetch the order and put its line items into the cart
                myorderViewModel.reorder(
                    orderID,
                    { body: ResponseBody ->
                        dismissProgressDialog()
                        // Expects a body shaped as an "order" object holding a "line_items" array;
                        // a missing key throws JSONException inside this callback.
                        val jsonObject = JSONObject(body.string()).getJSONObject("order")
                        val jsonArray = jsonObject.getJSONArray("line_items")
                        val size = jsonArray.length()
                        for (i in 0 until size) {
                            val orderedItem = Product().apply {
                                // Each field is read as a string and converted, so a price "19.99"
                                // gives 19.99f for both sellingPrice and originalSellingPrice, and
                                // a non-numeric price, quantity or fulfillable_quantity throws
                                // NumberFormatException.
                                productID = jsonArray.getJSONObject(i).getString("product_id")
                                name = jsonArray.getJSONObject(i).getString("name")
                                sku = jsonArray.getJSONObject(i).getString("sku")
                                sellingPrice =
                                    jsonArray.getJSONObject(i).getString("price").toFloat()
                                originalSellingPrice =
                                    jsonArray.getJSONObject(i).getString("price").toFloat()
                                // retailPrice holds the line item's total_discount, not a list
                                // price.
                                retailPrice =
                                    jsonArray.getJSONObject(i).getString("total_discount").toFloat()
                                quantity =
                                    jsonArray.getJSONObject(i).getString("quantity").toInt()
                                vendor = jsonArray.getJSONObject(i).getString("vendor")
                                // optionString carries the variant id and optionTitle the variant
                                // title.
                                optionString = jsonArray.getJSONObject(i).getString("variant_id")
                                optionTitle = jsonArray.getJSONObject(i).getString("variant_title")
                                optionTitle = jsonArray.getJSONObject(i).getString("variant_title")
                                availableQuantity =
                                    jsonArray.getJSONObject(i).getString("fulfillable_quantity")
                                        .toInt()
                                // The image lookup has its own try, so a malformed image entry
                                // leaves imageUrl unset without dropping the whole item.
                                try {
                                    if (jsonArray.getJSONObject(i).has("image")
                                        && jsonArray.getJSONObject(i).getJSONObject("image")
                                            .has("src")
                                    ) {
                                        imageUrl = jsonArray.getJSONObject(i)
                                            .getJSONObject("image").optString("src")
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // Each reordered item starts with an empty customAttributes
                                // object.
                                customAttributes = JSONObject()
                            }
                            // Items that CartUtils already reports as in the cart are skipped, so
                            // they are neither added again nor announced through CartEvents.
                            if (!CartUtils.isProductInCart(orderedItem)) {
                                CartUtils.addToCart(orderedItem, MyApplicationKt.session.cartItems, context)
                                CartEvents.productAdded(orderedItem)
                            }
                        }
                        // Opens CartActivity only after every line item in the response has been
                        // handled.
                        val intent = Intent(context, CartActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        context.startActivity(intent)
                    },
                    { t: Throwable ->
                        t.printStackTrace()
                        dismissProgressDialog()
                    })
            }
        }catch (crashExcepiton: Exception) {
            // Catches exceptions thrown while starting ReOrderActivity or making the reorder
            // request call.
            MyApplicationKt.logException(crashExcepiton, false)
        }
    }
}
