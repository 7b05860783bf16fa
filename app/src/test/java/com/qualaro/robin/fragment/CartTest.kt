/*
 * Drives CartActivity, with HomeActivity, StoreListActivity and the private delivery slot adapter,
 * against a backend started once for the whole class. The tests cover quantity limits and their
 * messages, totals under a comma-decimal locale, removing gift-wrap lines that belong to a
 * product, and local delivery and store pickup written into the order. They also cover discount
 * codes, a custom delivery area, and slot selection and disabling. Before each test the store data
 * is fetched and saved again through AppConfigSaver, because several tests change AppConfig
 * fields. Lines go into the cart directly through CartUtils before openCart builds the screen.
 * Taps go through tap or tapRow, which settle afterwards, and results are read back from CartUtils
 * and from the latest dialog.
 */
package com.qualaro.robin.fragment

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.Product
import app.product.model.UserSession
import com.qualaro.robin.activity.CartActivity
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.activity.OrderSummaryActivity
import com.qualaro.robin.activity.StoreListActivity
import com.qualaro.robin.adapter.PrivateDeliverySlotAdapter
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.http.RequestHelper
import com.qualaro.robin.kotlin.data.model.response.delivery.DeliveryDetail
import com.qualaro.robin.kotlin.login.activity.LoginActivity
import com.qualaro.robin.kotlin.soldout.adapter.SoldOutProductsAdapter
import com.qualaro.robin.network.AppConfigSaver
import com.spoonstream.botella.R
import com.spoonstream.botella.backend.Backend
import com.spoonstream.botella.runMainFor
import com.spoonstream.botella.startBackendForApp
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.json.JSONArray
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import java.util.Locale

/** The cart as CartActivity shows it, over the backend stand-in's store data, catalogue limits and delivery zones. */
@RunWith(RobolectricTestRunner::class)
class CartTest {
    companion object {
        // the Retrofit client keeps the first address it was given, so the stand-in takes that port
        @BeforeClass @JvmStatic fun startBackend() {
            startBackendForApp()
        }
        @AfterClass @JvmStatic fun stopBackend() = Backend.stop()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept after openCart so the store pickup test can pause and resume the cart screen.
     */
    private lateinit var controller: ActivityController<CartActivity>

    /**
     * Fetched from the backend and saved before every test, ahead of any line being added or any
     * screen opened.
     */
    @Before
    fun storeData() = AppConfigSaver.saveAppConfig(RequestHelper.getJson(AppConstants.BASE_API_URL + "/v2/storedata?appid=botella"), app)

    /** Lets background calls to the stand-in finish while the main thread runs and the clock moves on. */
    private fun settle() = runMainFor(1500)

    /**
     * Builds a cart Product from its id, variant option string, name, unit price, quantity in the
     * cart and available stock, plus optional custom attributes. It then hands the Product to
     * CartUtils.addToCart with null as the second argument.
     */
    private fun add(id: String, variant: String, name: String, price: Float, quantity: Int, stock: Int, attributes: JSONObject = JSONObject()) = CartUtils.addToCart(Product().also {
        it.productID = id; it.optionString = variant; it.name = name; it.sellingPrice = price; it.quantity = quantity; it.availableQuantity = stock
        it.customAttributes = attributes
    }, null, app)

    private fun openCart(): CartActivity {
        // setup() brings the screen to resumed, and settle lets it load the lines already saved by
        // add.
        controller = Robolectric.buildActivity(CartActivity::class.java).setup()
        settle()
        return controller.get()
    }

    private fun Activity.tap(id: Int) { findViewById<View>(id).performClick(); settle() }

    /**
     * Only works for a position that has a bound view holder, because the !! throws otherwise.
     */
    private fun CartActivity.row(position: Int) = findViewById<RecyclerView>(R.id.rvCartList).findViewHolderForAdapterPosition(position)!!.itemView

    private fun CartActivity.tapRow(position: Int, id: Int) { row(position).findViewById<View>(id).performClick(); settle() }

    /**
     * The adapter's own product list. Tests set limit fields such as multiple, combine and weight
     * on these objects after the cart loads and before tapping.
     */
    private fun CartActivity.lines() = (findViewById<RecyclerView>(R.id.rvCartList).adapter as com.qualaro.widget.verticallist.cart.CartAdapter).products

    /**
     * Quantities as CartUtils stores them, in stored order, independent of what the screen shows.
     */
    private fun quantities() = CartUtils.getCartProducts(null, "").map { it.quantity }

    /**
     * Reads the standard message view, so it only fits dialogs that use android.R.id.message.
     */
    private fun lastMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * The limit dialog lists one message for each broken limit, in the adapter's order.
     */
    private fun limitMessages() = (ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvOutOffStockList).adapter as SoldOutProductsAdapter).items

    /**
     * Opens the date field, takes the most recently added DatePickerDialog and selects the next
     * date with that weekday, then confirms with OK. TemporalAdjusters.next never returns today
     * itself. The picker's month is zero-based, hence monthValue - 1.
     */
    private fun AppCompatActivity.pickDate(day: DayOfWeek) {
        tap(R.id.date_editText)
        val picker = supportFragmentManager.fragments.filterIsInstance<DatePickerDialog>().last()
        val date = LocalDate.now().with(TemporalAdjusters.next(day))
        picker.onDayOfMonthSelected(date.year, date.monthValue - 1, date.dayOfMonth)
        picker.requireView().findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
        settle()
    }

    @Test
    fun plusAndMinusKeepALineWithinItsLimits() {
        add("103", "1031", "Wool Scarf", 45f, 1, 3) // the stand-in allows 1 to 2 of it
        val cart = openCart()
        cart.tapRow(0, R.id.ivCartPlus)
        assertEquals(listOf(2), quantities())
        // After one plus, 2 × 45 = $90.00. Everything up to and including ": " is dropped from the
        // label.
        assertEquals("$90.00", cart.findViewById<TextView>(R.id.tvCartTotal).text.toString().substringAfter(": "))
        cart.tapRow(0, R.id.ivCartPlus)
        // A third scarf would pass the maximum of 2, so the quantity stays at 2 and the message
        // names the limit.
        assertEquals(listOf(2), quantities())
        assertEquals("You can buy at most 2 of Wool Scarf", lastMessage())
        cart.tapRow(0, R.id.ivCartMinus)
        assertEquals(listOf(1), quantities())
    }

    @Test
    fun multipleAndCombineRulesShowTheirMessages() {
        add("102", "1021", "Straw Hat", 15.5f, 3, 12)
        add("103", "1031", "Wool Scarf", 45f, 1, 3)
        add("103", "1032", "Wool Scarf", 45f, 1, 7)
        val cart = openCart()
        // The hat line gets a pack size of 3 and a maximum of 6. From 3, a plus goes to 6, and the
        // next plus would reach 9, so it is refused.
        cart.lines()[0].apply { multiple = 3; max_inventory_quantity = 6; isMaxInventoryQuantityIsNull = false }
        // Both scarf lines are marked combined, so their quantities are checked together.
        cart.lines().drop(1).forEach { it.combine = 1 }
        cart.tapRow(0, R.id.ivCartPlus)
        assertEquals(6, quantities()[0])
        cart.tapRow(0, R.id.ivCartPlus)
        assertEquals(6, quantities()[0])
        assertEquals("Straw Hat comes in packs of 3", lastMessage())
        // the two scarf lines count together against its maximum of 2
        cart.tapRow(1, R.id.ivCartPlus)
        assertEquals("You can buy at most 2 of Wool Scarf", lastMessage())
        // A failed combined check leaves this shared flag false.
        assertFalse(AppConfig.minMaxifyCombineProductValid)
    }

    @Test
    fun generalLimitsRefuseAChangeWithAllTheirMessages() {
        add("102", "1021", "Straw Hat", 15.5f, 2, 12)
        val cart = openCart()
        // 0.25 kg for each hat, set on the loaded line before the tap.
        cart.lines()[0].weight = 0.25
        // The plus would make 3 hats: 3 × 15.50 = $46.50 is over 40, 3 items is over 2, and 3 ×
        // 0.25 = 0.75 kg is over 0.5 kg. All three messages appear, in this order, and the
        // quantity stays at 2.
        AppConfig.minMaxifyGeneralLimits = JSONObject("""{"maxorder": 40, "maxtotalitems": 2, "weightmax": 0.5}""")
        cart.tapRow(0, R.id.ivCartPlus)
        assertEquals(listOf(2), quantities())
        assertEquals(listOf("Order at most $40.00", "At most 2 items an order", "Your cart weighs 0.75 kg, more than 0.5 kg"), limitMessages())
        // an item multiple alone, with no item minimum or maximum
        AppConfig.minMaxifyGeneralLimits = JSONObject("""{"itemmult": 2}""")
        // Going from 2 to 3 breaks the item multiple of 2, and that is the only message shown.
        cart.tapRow(0, R.id.ivCartPlus)
        assertEquals(listOf(2), quantities())
        assertEquals(listOf("Straw Hat comes in packs of 2"), limitMessages())
    }

    @Test
    fun aCommaDecimalLocaleStillTotalsTheCart() {
        val locale = Locale.getDefault()
        // Under a German default locale, decimals format with a comma. The total of a single 15.50
        // line must still come out as 15.5.
        Locale.setDefault(Locale.GERMANY)
        try {
            add("102", "1021", "Straw Hat", 15.5f, 1, 12)
            openCart()
            assertEquals(15.5f, CartActivity.cartTotal)
        } finally {
            // Restored in finally so later tests keep the original default, even when the
            // assertion fails.
            Locale.setDefault(locale)
        }
    }

    @Test
    fun removingTwoWrappedScarvesTakesTheirTwoGiftWrapsOffTheSharedLine() {
        AppConfig.customProductOptionsEnabled = true
        // The same hidden gift wrap, priced 2.50, is attached to both scarf lines.
        val wrapped = JSONObject().put("vjr_hidden_products", JSONArray().put(JSONObject().put("product_id", "").put("option_string", "Gift wrap")
            .put("option_value", "").put("custom_option_title", "Gift wrap").put("price", "2.50")))
        add("103", "1031", "Wool Scarf", 45f, 2, 3, wrapped)
        add("103", "1032", "Wool Scarf", 49f, 1, 7, wrapped)
        // The shared gift-wrap line holds 3, one for each wrapped scarf: 2 on the first line and 1
        // on the second.
        add("", "Gift wrap", "Gift wrap", 2.5f, 3, 999)
        val cart = openCart()
        // Deleting the first line, 2 scarves, and confirming in the dialog also takes their 2
        // wraps off. This leaves 1 scarf and 1 wrap.
        cart.tapRow(0, R.id.ivCartDelete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.alertPositiveButton).performClick()
        settle()
        assertEquals(listOf(1, 1), quantities())
    }

    @Test
    fun localDeliveryChecksTheZipcodeThenOffersItsDatesAndSlots() {
        add("101", "1011", "Linen Shirt", 29f, 1, 5)
        val cart = openCart()
        cart.tap(R.id.telrivel_local_delivery_layout)
        // With local delivery chosen but no zipcode or date, checkout is refused with the
        // date-and-time message.
        cart.tap(R.id.btnCheckout)
        assertEquals(app.getString(R.string.invalid_telrivel_local_delivery_with_datetime_message), lastMessage())
        cart.findViewById<EditText>(R.id.telrivel_zipcode_editText).setText("99999")
        cart.tap(R.id.zipsearch)
        // A zipcode outside the delivery zones is refused by name, and the date section stays
        // unavailable.
        assertEquals("We do not deliver to 99999", lastMessage())
        cart.findViewById<EditText>(R.id.telrivel_zipcode_editText).setText("10001")
        cart.tap(R.id.zipsearch)
        // A served zipcode reveals the date and time section.
        assertEquals(View.VISIBLE, cart.findViewById<View>(R.id.telrivel_date_time_linearlayout).visibility)
        cart.pickDate(DayOfWeek.MONDAY)
        // The picked Monday offers three time slots.
        assertEquals(3, cart.findViewById<Spinner>(R.id.time_spinner).adapter.count)
        // Signed out so checkout goes down the guest path.
        UserSession.logoutUser()
        cart.tap(R.id.btnCheckout)
        val note = AppConfig.currentOrder.customAttributes
        // The order records the method, zone id, picked date and first slot. The date is computed
        // the same way pickDate chose it.
        assertEquals(listOf("delivery", "z1", LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).toString(), "09:00 - 12:00"),
            listOf("Checkout-Method", "Delivery-Location-Id", "Delivery-Date", "Delivery-Time").map { note.getString(it) })
        // a guest's delivery asks for sign-in before the order summary
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun placeTypedAsCoordinatesIsCheckedForLocalDelivery() {
        // Auto search is turned on in the stored addon config before the cart opens, so typing in
        // the places field triggers a lookup.
        AppConfig.addonConfigJson.getJSONObject("delivery_options").getJSONObject("flags").put("autoSearchDeliveryEnabled", true)
        add("101", "1011", "Linen Shirt", 29f, 1, 5)
        val cart = openCart()
        cart.tap(R.id.telrivel_local_delivery_layout)
        // Coordinates typed as "latitude,longitude", then the search action sent as if from the
        // keyboard.
        cart.findViewById<EditText>(R.id.places_autocomplete_search_input).apply { setText("40.7506,-73.9972"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        settle()
        assertEquals(View.VISIBLE, cart.findViewById<View>(R.id.telrivel_date_time_linearlayout).visibility)
    }

    @Test
    fun storePickedOnTheStoreListOffersItsDaysButNotItsBlackoutDay() {
        add("101", "1011", "Linen Shirt", 29f, 1, 5)
        val cart = openCart()
        cart.tap(R.id.telrivel_store_pickup_layout)
        // The store list is built from the intent that the cart started.
        val stores = Robolectric.buildActivity(StoreListActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        settle()
        // Picks the first store by an item click on its first child.
        stores.get().findViewById<ListView>(R.id.store_lists).apply { performItemClick(getChildAt(0), 0, 0) }
        // Pausing and resuming the cart stands for returning from the store list, after which the
        // cart shows the picked store.
        controller.pause().resume()
        settle()
        assertEquals("Botella Downtown - 1 Main St", cart.findViewById<TextView>(R.id.store_address1).text.toString())
        cart.pickDate(DayOfWeek.SATURDAY)
        // Saturday is refused with the blackout message, and Friday is accepted afterwards.
        assertEquals(app.getString(R.string.store_pickup_blackout_error_message), lastMessage())
        cart.pickDate(DayOfWeek.FRIDAY)
        UserSession.logoutUser()
        cart.tap(R.id.btnCheckout)
        // Checkout records pickup, the store id and its first address line.
        assertEquals(listOf("pickup", "s1", "1 Main St"), listOf("Checkout-Method", "Pickup-Location-Id", "Pickup-Location-Address-Line-1")
            .map { AppConfig.currentOrder.customAttributes.getString(it) })
        // store pickup goes to the order summary, a guest's too
        assertEquals(OrderSummaryActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun stackedDiscountLowersTheTotalAndAnUnknownOrBelowMinimumCodeShowsItsError() {
        add("101", "1011", "Linen Shirt", 29f, 2, 5)
        val cart = openCart()
        cart.findViewById<EditText>(R.id.etDiscountCode).setText("SUMMER10")
        cart.tap(R.id.btnApplyDiscount)
        // The subtotal is 2 × 29 = 58.00. The shown discount is 5.80, leaving 52.20 to pay.
        assertEquals("Discount: $5.80, to pay: $52.20", cart.findViewById<TextView>(R.id.tvCartDiscount).text.toString())
        cart.findViewById<EditText>(R.id.etDiscountCode).setText("NOPE")
        cart.tap(R.id.btnApplyDiscount)
        assertEquals("Unknown code NOPE.", lastMessage())
        cart.findViewById<EditText>(R.id.etDiscountCode).setText("BIGSPEND20")
        cart.tap(R.id.btnApplyDiscount)
        // A subtotal of 58 is below the code's 200 minimum, so the code is refused with that
        // figure.
        assertEquals("Code BIGSPEND20 needs a subtotal of 200 or more.", lastMessage())
    }

    @Test
    fun customDeliveryAreaGoesIntoTheOrder() {
        AppConfig.customDeliveryEnabled = true
        // Custom delivery is switched on and the other delivery options off, so the area spinner
        // is what checkout reads.
        AppConfig.telrivelDeliveryOptionsEnabled = false
        add("101", "1011", "Linen Shirt", 29f, 1, 5)
        val cart = openCart()
        // Selecting position 1 puts that area into the order as Delivery-Area.
        cart.findViewById<Spinner>(R.id.spCustomDelivery).setSelection(1)
        settle()
        cart.tap(R.id.btnCheckout)
        assertEquals("San Isidro", AppConfig.currentOrder.customAttributes.getString("Delivery-Area"))
    }

    @Test
    fun homeCountsTheCartLinesAndOpensTheCart() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // With nothing added, the home label counts zero lines.
        assertEquals("Cart (0)", home.findViewById<TextView>(R.id.tvHomeCart).text.toString())
        home.tap(R.id.tvHomeCart)
        // The cart is built from the intent that home started, and shows its empty layout.
        val empty = Robolectric.buildActivity(CartActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.cartEmptyLayout).visibility)
    }

    @Test
    fun aTappedDeliverySlotAloneShowsAsSelected() {
        // The second store's data replaces the default config for this test only, and it provides
        // private delivery slots.
        AppConfigSaver.saveAppConfig(RequestHelper.getJson(AppConstants.BASE_API_URL + "/v2/storedata?appid=botella-fr"), app)
        add("101", "1011", "Linen Shirt", 29f, 1, 5)
        val slots = openCart().findViewById<RecyclerView>(R.id.rvPrivateDeliverySlots)
        // Laid out wide enough that positions 2 and 3 have bound holders before their views are
        // read.
        fun slot(position: Int) = slots.apply { measure(0, 0); layout(0, 0, 4000, 400) }.findViewHolderForAdapterPosition(position) as PrivateDeliverySlotAdapter.SlotViewHolder
        slot(2).private_delivery_parent_layout.performClick() // a day after the first, so never past the cutoff
        // The tapped slot's background turns black, while the next slot keeps light grey.
        assertEquals(listOf(R.color.black, R.color.light_grey).map { ContextCompat.getColor(app, it) },
            (2..3).map { (slot(it).tv_slot_view.background as GradientDrawable).color!!.defaultColor })
    }

    @Test
    fun privateDeliverySlotsOnADayOffOrPastTheCutoffAreDisabled() {
        AppConfig.translations.put("cart_page_tc_checkbox_popup_text", "I accept the terms and conditions")
        val zone = java.util.TimeZone.getDefault()
        // The offset puts local time at noon, the cutoff. At 09 UTC, for example, it is (12 - 9) ×
        // 3600 = 10800 s; after 12 UTC it is negative.
        val offset = (12 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).hour) * 3600
        java.util.TimeZone.setDefault(java.util.SimpleTimeZone(offset * 1000, "noon")) // it is 12 o'clock here, the cutoff hour
        try {
            // Today is taken in that same offset, so the dates match the default zone just set.
            val today = LocalDate.now(java.time.ZoneOffset.ofTotalSeconds(offset))
            // Three dates, today, tomorrow and the day after, formatted dd/MMM/yyyy in English as
            // DeliveryDetail expects here.
            val dates = (0L..2L).map { today.plusDays(it).format(java.time.format.DateTimeFormatter.ofPattern("dd/MMM/yyyy", Locale.ENGLISH)) }
            // The short English name of the day after tomorrow's weekday is passed as the day off.
            val dayOff = today.plusDays(2).dayOfWeek.getDisplayName(java.time.format.TextStyle.SHORT, Locale.ENGLISH)
            // The cutoff hour passed is 12, equal to the local hour just set.
            val adapter = PrivateDeliverySlotAdapter(app, dates.map { DeliveryDetail(it, "09:00 - 12:00") }, 12, dayOff)
            val slots = (0..2).map { i -> adapter.onCreateViewHolder(android.widget.FrameLayout(app), 0).also { adapter.onBindViewHolder(it, i) } }
            // Today is disabled because it is at the cutoff hour. Tomorrow is enabled. The day
            // after is disabled as the day off and labelled "Day off".
            assertEquals(listOf(false, true, false), slots.map { it.private_delivery_parent_layout.isEnabled })
            assertEquals("Day off", slots[2].tv_slot_view.text.toString())
        } finally {
            // Restored in finally, so the zone change cannot leak into later tests.
            java.util.TimeZone.setDefault(zone)
        }
    }
}
