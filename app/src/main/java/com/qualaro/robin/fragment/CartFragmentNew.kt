/*
 * Shows the cart lines from the device store with their total, and lets the user change
 * quantities, remove lines, choose a delivery type, slot or area, and try a discount code. Each
 * quantity change goes through CartLimitValidator, is written back through CartUtils and
 * Product.updateHiddenProductInDB, and then the total is recomputed. checkAvailability copies the
 * server's stock and limits into the lines (and, with Telrivel options on, the delivery methods
 * each line allows), once when the view opens and again at checkout. When checkout's checks pass,
 * handOver builds AppConfig.currentOrder and opens the login or order summary screen. The lines,
 * the chosen slot and area, and CartActivity.cartTotal are the state these steps share.
 */
package com.qualaro.robin.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cart.limits.CartLimitValidator
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.Order
import app.product.model.Product
import app.product.model.UserSession
import app.telrivel.ui.TelrivelDeliveryManager
import com.qualaro.robin.activity.CartActivity
import com.qualaro.robin.activity.OrderSummaryActivity
import com.qualaro.robin.activity.StoreListActivity
import com.qualaro.robin.adapter.PrivateDeliverySlotAdapter
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.request.CustomDeliveryCheckoutData
import com.qualaro.robin.kotlin.data.model.request.CustomDeliveryRequest
import com.qualaro.robin.kotlin.data.model.request.PrivateDeliveryCheckoutRequest
import com.qualaro.robin.kotlin.login.activity.LoginActivity
import com.qualaro.robin.kotlin.data.model.request.discount.StackDiscountRequest
import com.qualaro.robin.kotlin.data.model.response.delivery.DeliveryDetail
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.strings.CartStrings
import com.qualaro.robin.kotlin.viewmodel.CartViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.DeliveryViewModel
import com.qualaro.robin.network.ApiClient
import com.qualaro.utils.AppSetup
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.StringUtils
import com.qualaro.utils.TranslationUtils
import com.qualaro.widget.other.MessageDialog
import com.qualaro.widget.verticallist.cart.CartAdapter
import com.spoonstream.botella.R
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * The cart: the device store's lines with their limits, the total, the delivery options (Telrivel,
 * private delivery slots, custom delivery areas), the stacked discount, and the checks before
 * checkout, which hands the cart's order on in AppConfig.currentOrder to the order summary.
 */
class CartFragmentNew : Fragment(), CartAdapter.QuantityChangeListener {
    /**
     * The cart lines, filled once in onViewCreated and then changed in place by quantity edits,
     * removal and the availability checks; each change is followed by a notify call on the
     * adapter.
     */
    private val items = ArrayList<Product>()
    /**
     * Built with this fragment, which implements CartAdapter.QuantityChangeListener.
     */
    private val adapter = CartAdapter(this)
    /**
     * Set in onViewCreated; checkout returns early while it is null, and handOver relies on that
     * check having passed.
     */
    var delivery: TelrivelDeliveryManager? = null
        private set
    // carried between taps, as CartLimitValidator.checkProductQuantity expects
    private val combineItemCount = AtomicInteger()
    /**
     * Passed to checkProductQuantity with combineItemCount, and set back to false by save after
     * every stored change.
     */
    private val quantityValid = AtomicBoolean()
    /**
     * The chosen private delivery slot, or null when none is chosen. When private delivery is
     * enabled, checkout requires one, and handOver writes its date and time into the order.
     */
    private var slot: DeliveryDetail? = null
    /**
     * The custom delivery area name picked in the spinner, or null; checkout requires it when
     * custom delivery is enabled.
     */
    private var area: String? = null
    /**
     * Created on first use, which is in onViewCreated or later, once the fragment has a context.
     */
    private val deliveryViewModel by lazy { ViewModelProvider(this, CartViewModelFactory(requireContext())).get(DeliveryViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_cart, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rvCartList).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        view.findViewById<TextView>(R.id.tvCartEmptyTitle).text = text(CartStrings.emptyCartTitle_val, R.string.cart_empty_title)
        view.findViewById<TextView>(R.id.tvCartEmptyDescription).text = text(CartStrings.emptyCartDescription_val, R.string.cart_empty_description)
        view.findViewById<Button>(R.id.btnShopNow).apply {
            text = text(CartStrings.shopNowButton_val, R.string.cart_shop_now)
            setOnClickListener { requireActivity().finish() }
        }
        view.findViewById<Button>(R.id.btnCheckout).apply {
            text = text(CartStrings.checkoutButtonTitle_val, R.string.cart_checkout)
            setOnClickListener { checkout() }
        }
        // Loads the cart from the device store; the null and empty arguments match MyApplication's
        // own call.
        items.addAll(CartUtils.getCartProducts(null, ""))
        adapter.products = items
        showTotal()
        // The manager reports delivery type changes through the listener, and onOptionSelected is
        // called once with the current type so every line starts with it.
        delivery = TelrivelDeliveryManager(requireActivity(), requireActivity(), view, this).also {
            it.setOptionListener(::onOptionSelected)
            onOptionSelected(it.deliveryType)
        }
        if (AppConfig.privateDeliveryEnabled) showDeliverySlots(view)
        if (AppConfig.customDeliveryEnabled) showDeliveryAreas(view)
        if (AppConfig.stackDiscountEnabled) view.findViewById<View>(R.id.discountLayout).visibility = View.VISIBLE
        view.findViewById<View>(R.id.btnApplyDiscount).setOnClickListener { applyDiscount(view) }
        // Refreshes stock, limits and Telrivel flags as soon as the cart opens; there is nothing
        // to run afterwards.
        checkAvailability {}
    }

    /** Back from the store list with a store picked: the delivery options show it and its dates. */
    override fun onResume() {
        super.onResume()
        // stores is only non-null after a store was picked; clearing it keeps the same pick from
        // being shown again on the next resume.
        StoreListActivity.stores?.let { delivery?.showSelectedStore(it, StoreListActivity.selectedStoreIndex) }
        StoreListActivity.stores = null
    }

    /**
     * Looks up the translation for key and passes the resource string as its default.
     */
    private fun text(key: String, default: Int) = TranslationUtils.translate(key, getString(default))

    private fun onOptionSelected(deliveryType: Int) {
        // Every line gets the same delivery type, which the adapter reads when it redraws.
        items.forEach { it.currentDeliveryOption = deliveryType }
        adapter.notifyDataSetChanged()
    }

    private fun showTotal() {
        // The subtotal is stored in CartActivity.cartTotal, and applyDiscount sends that value.
        // The empty and content layouts are also switched here, so removing the last line shows
        // the empty state.
        CartActivity.cartTotal = CartLimitValidator().calculateSubtotal(items, null, "", 0)
        view?.findViewById<TextView>(R.id.tvCartTotal)?.text = getString(R.string.cart_total, PriceFormatter.format(CartActivity.cartTotal))
        view?.findViewById<View>(R.id.cartEmptyLayout)?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.cartContentLayout)?.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onQuantityChange(product: Product, position: Int, buttonAction: String) {
        // A minus tap at quantity 1 or below does not decrement. It opens the removal dialog
        // through onQuantityLimitReached instead.
        if (buttonAction == "minus" && product.quantity <= 1) return onQuantityLimitReached(product, product.quantity)
        val before = product.quantity
        // Integer division gives the number of whole multiples in this line, e.g. quantity 12 with
        // multiple 6 sets 2. When multiple is null, the count left from an earlier tap stays.
        product.multiple?.let { combineItemCount.set(product.quantity / it) } // the line's own count of multiples
        val limits = CartLimitValidator()
        val allowed = limits.checkProductQuantity(product, position, 0, items, buttonAction, combineItemCount, quantityValid, this, requireActivity())
        // A tap the per-line check allows can still fail the whole-cart check. The quantity is
        // then put back to its value before the tap, because the validator calls may already have
        // changed it.
        if (allowed && !limits.validateCartChange(items, requireActivity(), product, buttonAction, 0)) {
            product.quantity = before
            return limits.showOutOfStockDialog(requireActivity())
        }
        // A refused tap stores nothing.
        if (!allowed) return
        // incrementQuantity returning false means stock is short. The old quantity is restored,
        // and the message is filled in with availableQuantity.
        if (buttonAction == "plus" && !product.incrementQuantity()) {
            product.quantity = before
            return MessageDialog().show(requireActivity(), "", text(CartStrings.limitedStockAvailableKey_val, R.string.cart_limited_stock).format(product.availableQuantity))
        }
        if (buttonAction == "minus") product.decrementQuantity()
        // Only taps that passed every check reach the store, marked PLUS or MINUS for the hidden
        // product update.
        save(product, if (buttonAction == "plus") Product.CartAction.PLUS else Product.CartAction.MINUS)
    }

    override fun onQuantityTyped(product: Product, position: Int, quantity: Int) {
        val before = product.quantity
        val limits = CartLimitValidator()
        // The typed value is applied first, and then the whole cart is checked with no single
        // product or button action.
        limits.setProductQuantity(product, quantity, items, requireActivity())
        if (!limits.validateCartChange(items, requireActivity(), null, "", 0)) {
            product.quantity = before
            // Redraws just this row, so the field shows the restored quantity again.
            adapter.notifyItemChanged(position)
            return limits.showOutOfStockDialog(requireActivity())
        }
        save(product, Product.CartAction.UPDATE)
    }

    private fun save(product: Product, action: Product.CartAction) {
        // Sets the flag back to false so the next tap starts unvalidated.
        quantityValid.set(false)
        CartUtils.updateCartProduct(product)
        // Runs while the line is still in items, with the action that was made.
        product.updateHiddenProductInDB(items, action)
        adapter.notifyDataSetChanged()
        showTotal()
    }

    /**
     * Reaching the lower limit is treated as a request to remove the line.
     */
    override fun onQuantityLimitReached(product: Product, itemCount: Int) = onRemove(product)

    override fun onRemove(product: Product) {
        // Only the trailing action deletes; the empty callback leaves the line as it is.
        CommonUtils.showTwoButtonDialog(requireActivity(), requireActivity(),
            TranslationUtils.translate(CartStrings.deleteSingleItemAlertMessage_val, getString(R.string.cart_remove_product, product.name)),
            getString(R.string.cart_remove), getString(R.string.cart_keep), {}) {
            CartUtils.deleteCartProduct(product)
            AppSetup.removeCartProduct(product)
            // Runs before the line is taken out of items, so the hidden product update still sees
            // it.
            product.updateHiddenProductInDB(items, Product.CartAction.DELETE)
            items.remove(product)
            adapter.notifyDataSetChanged()
            showTotal()
        }
    }

    /**
     * Builds {"products":[{"product_id":…,"variant_id":…,"quantity":…}]}, with each variant id
     * taken from the line's optionString. The same body is sent to both availability requests.
     */
    private fun cartJson() = JSONObject().put("products", JSONArray(items.map {
        JSONObject().put("product_id", it.productID).put("variant_id", StringUtils.getVariantId(it.optionString)).put("quantity", it.quantity)
    })).toString()

    /**
     * Matches on product id, comparing the line's variant id (derived from its optionString) with
     * the checked product's optionString as it stands. It returns the first match or null, so
     * server products with no matching line are ignored.
     */
    private fun line(checked: Product) = items.find { it.productID == checked.productID && StringUtils.getVariantId(it.optionString) == checked.optionString }

    /** Takes the server's stock and limits, and with Telrivel the delivery methods each line allows, into the lines; then goes on. */
    private fun checkAvailability(then: () -> Unit) {
        ApiClient.fetchCheckoutAvailability(cartJson(), object : ApiClient.DefaultApiCallback() {
            override fun onProducts(products: List<Product>, shopifyProducts: List<Product>) {
                products.forEach { checked ->
                    line(checked)?.apply {
                        // Only stock, weight, multiple and the min/max inventory fields are
                        // copied; quantity and the other fields of the line stay as they are.
                        availableQuantity = checked.availableQuantity
                        isStockAvailable = checked.isStockAvailable
                        weight = checked.weight
                        multiple = checked.multiple
                        min_inventory_quantity = checked.min_inventory_quantity
                        max_inventory_quantity = checked.max_inventory_quantity
                        isMinInventoryQuantityIsNull = checked.isMinInventoryQuantityIsNull
                        isMaxInventoryQuantityIsNull = checked.isMaxInventoryQuantityIsNull
                    }
                }
                // Without Telrivel delivery options there is no second request, and the
                // continuation runs at once.
                if (!AppConfig.telrivelDeliveryOptionsEnabled) return then()
                ApiClient.fetchTelrivelAvailability(cartJson(), object : ApiClient.DefaultApiCallback() {
                    override fun onProducts(products: List<Product>, shopifyProducts: List<Product>) {
                        products.forEach { checked ->
                            line(checked)?.apply {
                                // These three flags are what allowed() reads at checkout.
                                isTelrivelConditionalShipping = checked.isTelrivelConditionalShipping
                                isTelrivelConditionalDelivery = checked.isTelrivelConditionalDelivery
                                isTelrivelConditionalPickup = checked.isTelrivelConditionalPickup
                            }
                        }
                        adapter.notifyDataSetChanged()
                        // The continuation runs only after both requests have answered with
                        // products.
                        then()
                    }
                })
            }
        })
    }

    /**
     * Delivery type 1 is home delivery, 2 is store pickup, and every other value uses the shipping
     * flag.
     */
    private fun allowed(line: Product, deliveryType: Int) = when (deliveryType) {
        1 -> line.isTelrivelConditionalDelivery
        2 -> line.isTelrivelConditionalPickup
        else -> line.isTelrivelConditionalShipping
    }

    private fun checkout() {
        val delivery = delivery ?: return
        // The delivery manager's own checks come first, before any slot, area or server check.
        if (delivery.isMinOrderNotMet() || !delivery.validateCheckout()) return
        if (AppConfig.privateDeliveryEnabled && slot == null) return message(text(CartStrings.selectTimeSlotAlert_val, R.string.cart_choose_slot))
        if (AppConfig.customDeliveryEnabled && area == null) return message(text(CartStrings.selectBarangayAlert_val, R.string.cart_choose_area))
        // Availability is fetched again so that the stock and delivery checks below use the
        // server's current data.
        checkAvailability {
            val limits = CartLimitValidator()
            val unavailable = items.firstOrNull { !allowed(it, delivery.deliveryType) }
            // Indexed by deliveryType as 0 shipping, 1 delivery, 2 pickup, the same mapping as
            // allowed(). The type must be 0, 1 or 2 here.
            val unavailableKey = listOf(CartStrings.telrivelShippingUnavailableMessage_val, CartStrings.telrivelDeliveryUnavailableMessage_val,
                CartStrings.telrivelPickupUnavailableMessage_val)[delivery.deliveryType]
            // Checks run in order: stock, checkout switched off by config, a line not allowed for
            // the chosen delivery type, then a slot booking. Only the first failure is shown.
            when {
                !limits.validateCartChange(items, requireActivity(), null, "", 0) -> limits.showOutOfStockDialog(requireActivity())
                AppConfig.checkoutDisabled -> message(AppConfig.orderNotValidMsg ?: getString(R.string.generic_long_error_message))
                unavailable != null -> message(TranslationUtils.translate(unavailableKey, getString(R.string.cart_delivery_unavailable, unavailable.name)))
                // With a slot chosen, the slot is booked with the server first. handOver runs only
                // when the reply's "success" is true, otherwise the server's message is shown.
                slot != null -> deliveryViewModel.postCustomDeliveryCheckout(CustomDeliveryCheckoutData("delivery", slot!!.date, slot!!.time_slot), { body ->
                    JSONObject(body.string()).let { if (it.optBoolean("success")) handOver() else message(it.optString("message")) }
                }, { message(it.message.orEmpty()) })
                else -> handOver()
            }
        }
    }

    private fun message(text: String) = MessageDialog().show(requireActivity(), "", text)

    /** The cart's order for checkout: its lines and total, the delivery note attributes and, for store pickup, the store's address. */
    private fun handOver() {
        val delivery = delivery!!
        AppConfig.currentOrder = Order().apply {
            // A new list with the same Product objects, so later changes to the cart's list do not
            // change the order's list.
            orderedItems = ArrayList(items)
            // Starts from the manager's delivery attributes, or an empty object, and then adds the
            // slot and area attributes.
            customAttributes = delivery.deliveryParams ?: JSONObject()
            slot?.let { customAttributes.put("Delivery-Date", it.date).put("Delivery-Time", it.time_slot) }
            area?.let { customAttributes.put("Delivery-Area", it) }
            // Type 2 is store pickup, and its shipping address is built from the chosen store.
            storePickup = delivery.deliveryType == 2
            if (storePickup) shippingAddress = delivery.buildShippingAddress()
            // The slot's date is passed as both dates of the request.
            slot?.let { privateDeliveryCheckoutRequest = PrivateDeliveryCheckoutRequest("delivery", it.date, it.date, it.time_slot) }
            area?.let { customDeliveryCheckoutData = CustomDeliveryCheckoutData("delivery", null, null).apply { selectedBarangay = it } }
            calculateCartTotal()
        }
        // the order summary; delivery asks a guest to sign in first
        val next = if (!AppConfig.currentOrder.storePickup && UserSession.getCurrentUser() == null) LoginActivity::class.java else OrderSummaryActivity::class.java
        startActivity(Intent(requireContext(), next))
    }

    private fun showDeliverySlots(view: View) {
        // A missing private_delivery object gives an empty one, so cutoff_hour and day_off fall
        // back to optInt and optString defaults.
        val settings = AppConfig.addonConfigJson.optJSONObject("private_delivery") ?: JSONObject()
        view.findViewById<View>(R.id.privateDeliveryLayout).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tvPrivateDeliveryLabel).text = text(CartStrings.privateDeliveryChooseDeliveryDayLabel_val, R.string.cart_private_delivery)
        val list = view.findViewById<RecyclerView>(R.id.rvPrivateDeliverySlots)
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        deliveryViewModel.fetchPrivateDeliverySlots(AppConstants.APP_ID, "delivery", { response ->
            list.adapter = PrivateDeliverySlotAdapter(requireContext(), response.data.orEmpty(), settings.optInt("cutoff_hour"), settings.optString("day_off")).apply {
                setSelectionListener(object : PrivateDeliverySlotAdapter.SelectionListener {
                    override fun onSelected(slot: DeliveryDetail) {
                        // Unmarks the slot chosen before, then keeps the new one and redraws, so
                        // no two slots show as chosen.
                        this@CartFragmentNew.slot?.isSelected = false
                        this@CartFragmentNew.slot = slot
                        notifyDataSetChanged()
                    }

                    override fun onDeselected(slot: DeliveryDetail) {
                        this@CartFragmentNew.slot = null
                        notifyDataSetChanged()
                    }
                })
            }
        }, { MyApplicationKt.logException(it, false) })
    }

    private fun showDeliveryAreas(view: View) {
        view.findViewById<View>(R.id.customDeliveryLayout).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tvCustomDeliveryLabel).text = text(CartStrings.customSelectBarangayLabel_val, R.string.cart_custom_delivery)
        deliveryViewModel.postCustomDelivery(CustomDeliveryRequest("delivery"), { body ->
            val areas = JSONObject(body.string()).getJSONObject("data").getJSONArray("barangays").let { a -> List(a.length()) { a.getString(it) } }
            view.findViewById<Spinner>(R.id.spCustomDelivery).apply {
                adapter = ArrayAdapter(requireContext(), R.layout.custom_simple_spinner_item, areas)
                onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    // The spinner position indexes the same list the adapter was built from.
                    override fun onItemSelected(parent: AdapterView<*>?, row: View?, position: Int, id: Long) { area = areas[position] }
                    override fun onNothingSelected(parent: AdapterView<*>?) { area = null }
                }
            }
        }, { MyApplicationKt.logException(it, false) })
    }

    private fun applyDiscount(view: View) {
        val code = view.findViewById<EditText>(R.id.etDiscountCode).text.toString().trim()
        // A blank code sends nothing.
        if (code.isEmpty()) return
        // Sends the one code with the current cart total as text, the value showTotal last stored.
        deliveryViewModel.postStackDiscount(AppConstants.APP_ID, StackDiscountRequest(listOf(code), CartActivity.cartTotal.toString()), { response ->
            val data = response.data
            // A missing data object or a non-empty errorMessage ends here with a message, and the
            // discount line stays as it was.
            if (data == null || !data.errorMessage.isNullOrEmpty()) return@postStackDiscount message(data?.errorMessage ?: getString(R.string.generic_long_error_message))
            view.findViewById<TextView>(R.id.tvCartDiscount).apply {
                visibility = View.VISIBLE
                // Shows the discount value and the total the server returned.
                text = getString(R.string.cart_discount, PriceFormatter.format(data.discountValue?.toFloat()), PriceFormatter.format(data.totalValue?.toFloat()))
            }
        }, { message(it.message.orEmpty()) })
    }
}
