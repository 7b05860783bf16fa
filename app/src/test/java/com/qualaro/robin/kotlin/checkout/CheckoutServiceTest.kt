/*
 * Builds a two-line cart order and makes it the current order. It then drives CheckoutService
 * through a checkout's life against the backend: creating the checkout, changing its shipping
 * rate, discount codes and gift cards, and checking the totals the service writes back. Each
 * service call goes through call, which turns the callback into one string and blocks the test
 * thread until it arrives, so asserts can read the outcome directly. created takes the order the
 * service leaves in AppConfig, and later calls act on that order. Two tests also use the order
 * summary screen and the payment page over HTTP.
 */
package com.qualaro.robin.kotlin.checkout

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import app.product.model.Address
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.Order
import app.product.model.Product
import app.product.model.UserSession
import com.qualaro.robin.activity.BrowserActivity
import com.qualaro.robin.activity.OrderSummaryActivity
import com.qualaro.robin.network.ResultCallback
import com.spoonstream.botella.R
import com.spoonstream.botella.backend.Backend
import com.spoonstream.botella.startBackendForApp
import com.spoonstream.botella.waitUntil
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The checkout as the order summary calls it, and the order summary, against the backend stand-in's shop. */
@RunWith(RobolectricTestRunner::class)
class CheckoutServiceTest {
    companion object {
        /**
         * One backend serves the whole class, so checkouts made by earlier tests stay on it; each
         * test creates its own.
         */
        @BeforeClass @JvmStatic fun startBackend() {
            startBackendForApp()
        }
        @AfterClass @JvmStatic fun stopBackend() = Backend.stop()
    }

    @Before
    fun signedIn() {
        // Set again before every test because some tests log the user out, and the next test needs
        // a signed-in user back.
        AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = "storefront-token-1"
        UserSession.setCurrentUser(UserSession().apply { id = "u1"; email = "ana@example.com"; firstName = "Ana"; lastName = "Silva" })
    }

    /**
     * One cart line: the variant id goes into optionString, and price with quantity gives the
     * line's share of the total, e.g. 29.00 × 2 = 58.00 for the shirts.
     */
    private fun line(variant: String, name: String, price: Float, quantity: Int) = Product().apply {
        optionString = variant
        this.name = name
        sellingPrice = price
        this.quantity = quantity
    }

    /** The cart's order: two shirts at 29.00 and a hat at 15.50, to an address in the United States. */
    private fun cartOrder() = Order().apply {
        orderedItems = mutableListOf(line("1011", "Linen Shirt", 29f, 2), line("1021", "Straw Hat", 15.5f, 1))
        shippingAddress = Address().apply { address1 = "1 Main St"; city = "Springfield"; country = "United States"; zipcode = "10001" }
        customAttributes = JSONObject().put("Checkout-Method", "delivery")
        // 2 × 29.00 + 1 × 15.50 = 73.50, the cart total the checks below expect.
        calculateCartTotal()
        AppConfig.currentOrder = this
    }

    /** Runs one call and waits for its outcome: "ok" or the message it reported. */
    private fun call(start: (ResultCallback<Order?>) -> Unit): String {
        // Stays null until one of the callbacks runs; waitUntil polls it.
        var outcome: String? = null
        start(object : ResultCallback<Order?> {
            override fun onSuccess(result: Order?) { outcome = "ok" }
            override fun onError(error: String) { outcome = error }
            // Failures get a prefix so they cannot be confused with an error carrying the same
            // message, e.g. "failure: generic" against "generic".
            override fun onFailure(message: String?) { outcome = "failure: $message" }
        })
        waitUntil { outcome != null }
        return outcome!!
    }

    private fun created(): Order {
        val order = cartOrder()
        assertEquals("ok", call { CheckoutService.createCheckout(order, it) })
        // Returns the order the service left as current, which is where the tests read the totals
        // it reported.
        return AppConfig.getCurrentOrder()
    }

    @Test
    fun checkoutOfTwoCartLinesHasTheShopsTotalAndPayingMakesItAnOrder() {
        val order = created()
        // The total equals the cart total of 73.50, so it includes no shipping or discount yet.
        // The tax of 6.68 is reported separately and is not added on top.
        assertEquals(73.5f, order.totalPrice)
        assertEquals(6.68f, order.tax)
        assertEquals(73.5f, order.cartTotal)
        // the payment page takes the total; paying adds the checkout to the customer's orders
        val page = URL(order.shopifyCheckoutURL).readText()
        assertTrue(page, "73.50" in page && "Pay" in page)
        // Paying is a form POST to the same checkout URL.
        val pay = URL(order.shopifyCheckoutURL).openConnection() as HttpURLConnection
        pay.requestMethod = "POST"
        pay.doOutput = true
        pay.outputStream.use { it.write("pay=1".toByteArray()) }
        assertTrue(pay.inputStream.bufferedReader().readText().contains("Paid: order"))
        // Index 0 is the order just paid. It has 2 line items, one per cart line, although the
        // cart holds 3 units.
        val paid = JSONObject(URL(AppConstants.BASE_API_URL + "/v3/get_orders?customer_id=u1").readText()).getJSONArray("orders").getJSONObject(0) // the newest first
        assertEquals(73.5, paid.getDouble("total_price"), 0.001)
        assertEquals(2, paid.getJSONArray("line_items").length())
    }

    @Test
    fun orderSummaryShowsTheShopsTotalsTakesAShippingMethodAndOpensThePaymentPage() {
        // Unlike the service tests, no checkout is created before the screen opens.
        cartOrder()
        val screen = Robolectric.buildActivity(OrderSummaryActivity::class.java).setup().get()
        val prices = screen.findViewById<TextView>(R.id.tvPriceBreakup)
        val methods = screen.findViewById<RadioGroup>(R.id.rgShippingMethods)
        // Waits until the shop's two shipping methods have loaded as radio buttons, before any
        // price check.
        waitUntil { methods.childCount == 2 }
        assertTrue(prices.text.toString(), "73.50" in prices.text.toString().substringAfter("Final price"))
        // Choosing the second method adds 12.00 of shipping, so 73.50 becomes 85.50.
        methods.getChildAt(1).performClick()
        waitUntil { "Shipping charges" in prices.text }
        assertTrue(prices.text.toString(), "85.50" in prices.text.toString().substringAfter("Final price"))
        // Payment opens the browser on the current order's checkout URL.
        screen.findViewById<View>(R.id.btnMakePayment).performClick()
        val browser = shadowOf(screen).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, browser.component!!.className)
        assertEquals(AppConfig.getCurrentOrder().shopifyCheckoutURL, browser.getStringExtra("url"))
    }

    @Test
    fun aShippingRateChosenChangesTheTotal() {
        val order = created()
        // The shipping list is empty and only the rate handle is given; "express" raises the total
        // from 73.50 to 85.50.
        assertEquals("ok", call { CheckoutService.updateShippingRate(order.checkoutID, emptyList(), "express", it) })
        assertEquals(85.5f, order.totalPrice)
        // An unknown rate handle is refused through onError with "generic", and the total stays at
        // the express rate set before.
        assertEquals("generic", call { CheckoutService.updateShippingRate(order.checkoutID, emptyList(), "by-air", it) })
        assertEquals(85.5f, order.totalPrice)
    }

    @Test
    fun aValidDiscountLowersTheTotalAndOneWhoseMinimumIsNotMetIsRefused() {
        val order = created()
        // The error message here is empty, so the expected outcome is the empty string; the total
        // stays 73.50.
        assertEquals("", call { CheckoutService.applyDiscountCode("BIGSPEND20", order, it) })
        assertEquals(73.5f, order.totalPrice)
        assertEquals("ok", call { CheckoutService.applyDiscountCode("summer10", order, it) })
        // 66.15 is 90 % of 73.50.
        assertEquals(66.15f, order.totalPrice)
        // Removing the code gives back the undiscounted 73.50.
        assertEquals("ok", call { CheckoutService.removeDiscountCode(order, it) })
        assertEquals(73.5f, order.totalPrice)
    }

    @Test
    fun aGiftCardAppliedAndRemoved() {
        val order = created()
        // A card the shop does not know fails with "invalid_coupon" and leaves the order
        // unchanged, before the valid card is tried.
        assertEquals("invalid_coupon", call { CheckoutService.appendGiftCards(listOf("NOCARD"), order, it) })
        assertEquals("ok", call { CheckoutService.appendGiftCards(listOf("GIFT25"), order, it) })
        // The card takes 73.50 − 48.50 = 25.00 off, and its id stays on the order so it can be
        // removed.
        assertEquals(48.5f, order.totalPrice)
        assertTrue(order.appliedGiftCardID.isNotEmpty())
        assertEquals("ok", call { CheckoutService.removeGiftCard(order, it) })
        assertEquals(73.5f, order.totalPrice)
    }

    @Test
    fun aNamelessAddressWithoutASignedInUserIsReportedAsAFailure() {
        val order = created()
        // Both the signed-in user and the names on the new address are gone. The service reports
        // this through onFailure, hence the prefix in the expected outcome.
        UserSession.logoutUser()
        order.shippingAddress = Address().apply { address1 = "2 Oak Ave"; city = "Springfield"; country = "United States"; zipcode = "10001" }
        assertEquals("failure: generic", call { CheckoutService.updateCheckoutAttributes(order, order.checkoutID, it) })
    }

    @Test
    fun anUnknownCheckoutDoesNotExist() {
        // No checkout is created; the id passed is one the backend never issued.
        val order = cartOrder()
        assertEquals("Checkout does not exist", call { CheckoutService.updateCheckoutAttributesAndLines(order, "c-unknown", it) })
    }

    @Test
    fun aPickupCheckoutWithoutASignedInUser() {
        // Pickup needs no user, so the session is cleared first.
        UserSession.logoutUser()
        val order = cartOrder().apply {
            storePickup = true
            // The pickup address names the store through company, and its country is a code rather
            // than a full name.
            shippingAddress = Address().apply { company = "Botella Downtown"; address1 = "1 Main St"; city = "Springfield"; country = "US" }
        }
        assertEquals("ok", call { CheckoutService.createCheckoutForPickup(order, it) })
        // The total is read from the order the service made current, not from the one passed in.
        assertEquals(73.5f, AppConfig.getCurrentOrder().totalPrice)
        assertTrue(AppConfig.getCurrentOrder().shopifyCheckoutURL.endsWith("/checkout/" + AppConfig.getCurrentOrder().checkoutID))
    }
}
