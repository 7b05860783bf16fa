package com.qualaro.robin.network

import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.Product
import com.spoonstream.botella.backend.Backend
import com.qualaro.utils.PriceFormatter
import com.spoonstream.botella.startBackendForApp
import com.spoonstream.botella.waitUntil
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    companion object {
        /**
         * Runs once before all tests. It reuses the port of the cached Retrofit client's base URL,
         * so requests built from either the client or BASE_API_URL reach the same server.
         */
        @BeforeClass @JvmStatic fun startBackend() { startBackendForApp() }
        /**
         * After stop clears the server, a later test class can start it again, because
         * Backend.start only returns early while a server is still held.
         */
        @AfterClass @JvmStatic fun stopBackend() = Backend.stop()
    }

    @Test
    fun storeDataFillsAppConfig() {
        var storeData: JSONObject? = null
        ApiClient.fetchStoreData(object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) { storeData = result }
        })
        // waitUntil gives up silently after ten seconds. If no reply came by then, storeData!! on
        // the next line throws and fails the test.
        waitUntil { storeData != null }
        // The three assertions below read global state, which this call is expected to have filled
        // from the store reply.
        AppConfigSaver.saveAppConfig(storeData!!, RuntimeEnvironment.getApplication())
        assertEquals("Checkout", AppConfig.translations.getString("cart_page_checkout_button_title"))
        // For example, 1234.5f must come out with a dollar sign, a thousands separator and two
        // decimals.
        assertEquals("$1,234.50", PriceFormatter.format(1234.5f))
        assertEquals("#1E88E5", AppConstants.PRIMARY_COLOR)
    }

    @Test
    fun searchReturnsTheMatchingCatalogueProduct() {
        // The reply comes back as the return value rather than through a callback, so this test
        // needs no waitUntil.
        val json = ApiClient.fetchSearchProducts("linen", 1, "", "price-ascending", "", false)
        val products = AppConfigSaver.parseProducts(json.getJSONArray("products"), null)
        // Exactly one match is expected; a second product or a different name fails here.
        assertEquals(listOf("Linen Shirt"), products.map { it.name })
        // the line is of the first variant in stock, with its price and stock
        assertEquals(listOf("1011", 29f, 39f, 5), products[0].let { listOf(it.optionString, it.sellingPrice, it.retailPrice, it.availableQuantity) })
    }

    @Test
    fun aFailedRequestReachesTheErrorCallback() {
        // The base URL is global and shared with the other tests, so the original value is kept
        // for the finally block.
        val url = AppConstants.BASE_API_URL
        val errors = mutableListOf<String>()
        AppConstants.BASE_API_URL = "http://127.0.0.1:1" // nothing listens there
        try {
            ApiClient.fetchNotifications(object : ResultCallback<List<*>> {
                override fun onSuccess(result: List<*>) = fail("no notifications expected")
                override fun onError(error: String) { errors += "notifications" }
            })
            ApiClient.fetchReviews("1001", object : ResultCallback<Product> {
                override fun onSuccess(result: Product) = fail("no reviews expected")
                override fun onError(error: String) { errors += "reviews" }
            })
            waitUntil { errors.size == 2 }
        } finally {
            // This runs even when a call or waitUntil throws, so a failure here cannot leave later
            // tests pointed at the dead port.
            AppConstants.BASE_API_URL = url
        }
        // The two errors may arrive in either order, hence the sort. If one never arrives,
        // waitUntil times out and this assertion names what is missing.
        assertEquals(listOf("notifications", "reviews"), errors.sorted())
    }
}
