/*
 * Walks one checkout through its steps: create it by the pickup path or the address path, load
 * shipping rates for its id, then let a picked rate, coupon, gift card or new address update it
 * through CheckoutService. Each such call gets a callback from result, which on success runs the
 * step's own follow-up and then show, so the address and totals are redrawn from the order after
 * every change. rates and shipping hold the last fetched methods and the accepted one, and an
 * address change clears the accepted one.
 */
package com.qualaro.robin.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.product.model.Address
import app.product.model.AppConfig
import app.product.model.Order
import app.product.model.ShippingRate
import app.product.model.UserSession
import com.google.gson.Gson
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.address.activity.MyAddressActivity
import com.qualaro.robin.kotlin.checkout.CheckoutService
import com.qualaro.robin.kotlin.strings.OrderSummaryStrings
import com.qualaro.robin.network.ResultCallback
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.TranslationUtils
import com.qualaro.widget.other.MessageDialog
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import com.spoonstream.botella.R

/**
 * The order summary that the cart's checkout opens: the shop's checkout of the cart's order
 * (AppConfig.currentOrder; store pickup, or a guest's order, through createCheckoutForPickup), its
 * lines, the address with "change address", the shipping methods, a discount code, a gift card and
 * the totals; "make payment" opens the checkout's payment page.
 */
class OrderSummaryActivity : AppCompatActivity() {
    /**
     * This is a getter, not a stored copy: each use calls AppConfig.getCurrentOrder again.
     */
    private val order: Order get() = AppConfig.getCurrentOrder()
    private var rates: List<ShippingRate> = emptyList()
    /**
     * The rate the shop accepted. It is null until then and after an address change, and its price
     * is the shipping line in show.
     */
    private var shipping: ShippingRate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_summary)
        findViewById<TextView>(R.id.tvOrderSummaryTitle).text = text(OrderSummaryStrings.orderSummaryPageTitle, R.string.order_summary_title)
        findViewById<TextView>(R.id.tvItemsLabel).text = text(OrderSummaryStrings.itemInCartLabel, R.string.order_summary_items)
        // Each line total is the selling price times the quantity, so 2 of an item at 4.50 shows
        // 9.00 as PriceFormatter formats it.
        findViewById<TextView>(R.id.tvOrderLines).text = order.orderedItems.joinToString("\n") {
            "${it.name} x ${it.quantity}   ${PriceFormatter.format(it.sellingPrice * it.quantity)}"
        }
        findViewById<TextView>(R.id.tvAddressLabel).text = if (order.storePickup) text(OrderSummaryStrings.pickupAddressLabel, R.string.order_summary_pickup_address)
            else text(OrderSummaryStrings.deliveryAddressLabel, R.string.order_summary_delivery_address)
        findViewById<TextView>(R.id.tvShippingMethodLabel).text = text(OrderSummaryStrings.shippingMethodLabel, R.string.order_summary_shipping_method)
        findViewById<EditText>(R.id.etCouponCode).hint = text(OrderSummaryStrings.couponCodeHintMessage, R.string.order_summary_coupon_hint)
        findViewById<EditText>(R.id.etGiftCard).setHint(R.string.order_summary_gift_card_hint)
        button(R.id.btnChangeAddress, OrderSummaryStrings.changeAddressButton, R.string.order_summary_change_address) {
            // The picked address comes back through onActivityResult as JSON in the address extra.
            startActivityForResult(Intent(this, MyAddressActivity::class.java).putExtra(MyAddressActivity.SELECT_ADDRESS, true), 1)
        }
        button(R.id.btnApplyCoupon, OrderSummaryStrings.applyButton, R.string.order_summary_apply, ::applyCoupon)
        button(R.id.btnRemoveCoupon, OrderSummaryStrings.removeButton, R.string.order_summary_remove) {
            CheckoutService.removeDiscountCode(order, result(OrderSummaryStrings.couponCodeRemoveErrorMessage) {
                showCoupon(false)
                toast(text(OrderSummaryStrings.couponRemovedMessage, R.string.order_summary_coupon_removed))
            })
        }
        button(R.id.btnApplyGiftCard, OrderSummaryStrings.applyButton, R.string.order_summary_apply) {
            val code = findViewById<EditText>(R.id.etGiftCard).text.toString().trim()
            // An empty code sends nothing. With no translation key, a failure without a shop
            // message shows the invalid gift card text.
            if (code.isNotEmpty()) CheckoutService.appendGiftCards(listOf(code), order, result(null, R.string.order_summary_invalid_gift_card) { showGiftCard(true) })
        }
        button(R.id.btnRemoveGiftCard, OrderSummaryStrings.removeButton, R.string.order_summary_remove) {
            CheckoutService.removeGiftCard(order, result(null, R.string.order_summary_invalid_gift_card) { showGiftCard(false) })
        }
        button(R.id.btnMakePayment, OrderSummaryStrings.makePaymentButton, R.string.order_summary_make_payment) {
            // Opens the checkout's web URL in the in-app browser; show enables this button only
            // once that URL is non-empty.
            startActivity(Intent(this, BrowserActivity::class.java).putExtra("url", order.shopifyCheckoutURL)
                .putExtra("screenName", text(OrderSummaryStrings.completePaymentText, R.string.order_summary_complete_payment)))
        }
        findViewById<View>(R.id.btnChangeAddress).visibility = if (order.storePickup) View.GONE else View.VISIBLE
        val user = UserSession.getCurrentUser()
        // Pickup orders and guests use the pickup checkout. A signed-in delivery order first falls
        // back to the user's default address, and on both paths rates load only after creation,
        // since the query needs the checkout id.
        if (order.storePickup || user == null) CheckoutService.createCheckoutForPickup(order, result(OrderSummaryStrings.initiateCheckoutErrorMessage) { loadRates() })
        else {
            if (order.shippingAddress == null) order.shippingAddress = user.defaultAddress
            CheckoutService.createCheckout(order, result(OrderSummaryStrings.initiateCheckoutErrorMessage) { loadRates() })
        }
        // Draws what is already known; tax and the final price stay out until a checkout id
        // exists.
        show()
    }

    /** An address picked in the address list: the checkout takes it, and its shipping methods are asked again. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or a result with no address extra, changes nothing.
        val picked = data?.getStringExtra("address") ?: return
        order.shippingAddress = Gson().fromJson(picked, Address::class.java)
        // The old rate is dropped from the totals until a new one is picked for the new address.
        shipping = null
        CheckoutService.updateCheckoutAttributes(order, order.checkoutID, result(OrderSummaryStrings.invalidShippingAddressMessage) { loadRates() })
    }

    private fun text(key: String, default: Int) = TranslationUtils.translate(key, getString(default))

    private fun button(id: Int, key: String, default: Int, onClick: () -> Unit) = findViewById<Button>(id).apply {
        text = text(key, default)
        setOnClickListener { onClick() }
    }

    private fun applyCoupon() {
        val code = findViewById<EditText>(R.id.etCouponCode).text.toString().trim()
        // An empty code shows a prompt instead of calling the shop.
        if (code.isEmpty()) return message(text(OrderSummaryStrings.applyCouponCodeMessage, R.string.order_summary_coupon_hint))
        CheckoutService.applyDiscountCode(code, order, result(OrderSummaryStrings.invalidDiscountMessage, R.string.order_summary_invalid_discount) {
            showCoupon(true)
            toast(text(OrderSummaryStrings.couponAppliedMessage, R.string.order_summary_coupon_applied))
        })
    }

    /** The checkout's shipping methods for its address (none for store pickup); picking one sets the checkout's shipping line. */
    private fun loadRates() {
        // Pickup orders never load rates, so show keeps the method section hidden for them.
        if (order.storePickup) return
        val query = Storefront.query { root ->
            root.node(ID(order.checkoutID)) { node ->
                node.onCheckout { checkout ->
                    checkout.availableShippingRates { it.ready().shippingRates { rate -> rate.handle().title().priceV2 { m -> m.amount() } } }
                }
            }
        }
        MyApplicationKt.graphClient().queryGraph(query).enqueue { result: GraphCallResult<Storefront.QueryRoot> ->
            val checkout = (result as? GraphCallResult.Success)?.response?.data?.node as? Storefront.Checkout
            rates = checkout?.availableShippingRates?.shippingRates.orEmpty().map { offered ->
                ShippingRate().apply { handle = offered.handle; title = offered.title; price = offered.priceV2.amount.toFloat() }
            }
            val group = findViewById<RadioGroup>(R.id.rgShippingMethods)
            // The listener is detached while the buttons are rebuilt, so the rebuild cannot send a
            // rate update.
            group.setOnCheckedChangeListener(null)
            group.removeAllViews()
            rates.forEach { rate ->
                group.addView(RadioButton(this).apply {
                    // The group tracks its checked button by id, so each button needs a distinct
                    // one.
                    id = View.generateViewId()
                    text = "${rate.title}   ${PriceFormatter.format(rate.price)}"
                })
            }
            group.setOnCheckedChangeListener { _, checkedId ->
                val rate = rates.getOrNull(group.indexOfChild(group.findViewById(checkedId))) ?: return@setOnCheckedChangeListener
                // shipping is set only after the shop accepts the rate, and result then redraws
                // the totals with it.
                CheckoutService.updateShippingRate(order.checkoutID, rates, rate.handle, result(null) { shipping = rate })
            }
            show()
        }
    }

    /** A callback that shows the order again after [then], or the error: the shop's message, else the text of [errorKey]. */
    private fun result(errorKey: String?, errorDefault: Int = R.string.generic_long_error_message, then: () -> Unit) = object : ResultCallback<Order?> {
        override fun onSuccess(result: Order?) {
            then()
            show()
        }

        // onError and onFailure share one path.
        override fun onError(error: String) = onFailure(error)

        override fun onFailure(message: String?) {
            // With a key, its translation falls back to errorDefault; without a key, errorDefault
            // is shown directly.
            val fallback = errorKey?.let { text(it, errorDefault) } ?: getString(errorDefault)
            // generic and invalid_coupon count as no message, so invalid_coupon after applying a
            // coupon shows the invalid discount text. Any other non-empty message is shown as it
            // came.
            message(if (message.isNullOrEmpty() || message == "generic" || message == "invalid_coupon") fallback else message)
        }
    }

    private fun showCoupon(applied: Boolean) {
        findViewById<View>(R.id.btnApplyCoupon).visibility = if (applied) View.GONE else View.VISIBLE
        findViewById<View>(R.id.btnRemoveCoupon).visibility = if (applied) View.VISIBLE else View.GONE
    }

    private fun showGiftCard(applied: Boolean) {
        findViewById<View>(R.id.btnApplyGiftCard).visibility = if (applied) View.GONE else View.VISIBLE
        findViewById<View>(R.id.btnRemoveGiftCard).visibility = if (applied) View.VISIBLE else View.GONE
    }

    /** The address and the price breakup of the order as the shop last computed it. */
    private fun show() {
        findViewById<TextView>(R.id.tvAddress).text = order.shippingAddress?.let {
            // Name with last name, and zip with city, each form one line, and blank or null parts
            // are dropped. An address with no company and no second line therefore gives four
            // lines.
            listOf("${it.name} ${it.lastName}".trim(), it.company, it.address1, it.address2, "${it.zipcode} ${it.city}".trim(), it.country)
                .filter { line -> !line.isNullOrBlank() }.joinToString("\n")
        }.orEmpty()
        // The method section shows only for delivery orders with at least one fetched rate.
        val shown = !order.storePickup && rates.isNotEmpty()
        findViewById<View>(R.id.tvShippingMethodLabel).visibility = if (shown) View.VISIBLE else View.GONE
        findViewById<View>(R.id.rgShippingMethods).visibility = if (shown) View.VISIBLE else View.GONE
        val lines = mutableListOf(getString(R.string.order_summary_cart_price, PriceFormatter.format(order.cartTotal)))
        shipping?.let { lines += getString(R.string.order_summary_shipping_charges, PriceFormatter.format(it.price)) }
        // Tax and final price come from the checkout, so they are left out until it has an id.
        if (order.checkoutID.isNotEmpty()) {
            // inclusiveTax is nullable, and only true selects the inclusive wording.
            lines += getString(if (order.inclusiveTax == true) R.string.order_summary_tax_inclusive else R.string.order_summary_tax_exclusive, PriceFormatter.format(order.tax))
            lines += getString(R.string.order_summary_final_price, PriceFormatter.format(order.totalPrice))
        }
        findViewById<TextView>(R.id.tvPriceBreakup).text = lines.joinToString("\n")
        findViewById<View>(R.id.btnMakePayment).isEnabled = order.shopifyCheckoutURL.isNotEmpty()
    }

    /**
     * The dialog title is the translated alert title, falling back to the page title string.
     */
    private fun message(message: String) = MessageDialog().show(this, text(OrderSummaryStrings.alertTitleMessage, R.string.order_summary_title), message)

    private fun toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
