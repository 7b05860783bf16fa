/*
 * Checks the live-video helpers against the global AppConfig price format and translations: price
 * ranges built from a product's variants, a selected product built from an item with no variant
 * list, and adding to the live-video cart. Each test sets the AppConfig values it relies on before
 * calling the helpers, because those settings are shared and another test may have changed them.
 */
package com.qualaro.robin.kotlin.layout

import android.view.LayoutInflater
import android.widget.TextView
import app.product.model.AppConfig
import app.product.model.Product
import com.qualaro.robin.ViewIds
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.kotlin.data.model.response.livevideo.Product as ProductItem
import com.qualaro.robin.kotlin.data.model.response.product.ProductVariant
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LiveVideoUtilsTest {

    @Test
    fun thePriceRangeIsInTheStoreCurrencyFormat() {
        AppConfig.setPriceFormat("{{amount}} kr")
        AppConfig.currencyDecimalPlaces = 2
        val item = ProductItem(variants = listOf(ProductVariant(price = "1200"), ProductVariant(price = "15.5")))
        // The range keeps the variants in list order rather than sorting them low to high: 1200
        // becomes 1,200.00 kr and 15.5 becomes 15.50 kr, and the two are joined by a dash.
        assertEquals("1,200.00 kr - 15.50 kr", LiveVideoUtils.updatePriceRange(item))
        // An empty variant list and a product built with default values both give an empty string
        // rather than a range.
        assertEquals("", LiveVideoUtils.updatePriceRange(ProductItem(variants = emptyList())))
        assertEquals("", LiveVideoUtils.updatePriceRange(ProductItem()))
    }

    @Test
    fun aProductWithNoVariantListIsPricedFromItself() {
        AppConfig.setPriceFormat("{{amount}} kr")
        AppConfig.currencyDecimalPlaces = 2
        val item = ProductItem(id = "9", title = "Gift card", sku = "GC", retailPrice = "25", sellingPrice = "20", availableQuantity = 3)
        var price: String? = null
        var buy: Boolean? = null
        // Only the selling price and the buy flag are captured from the callbacks. 20 comes out as
        // 20.00 kr because two decimal places are set, and the SKU is carried over to the returned
        // product.
        val product = LiveVideoUtils.buildSelectedProduct("", item, "c1", {}, { selling, _, _ -> price = selling }, { showBuy, _, _, _ -> buy = showBuy })
        assertEquals("20.00 kr", price)
        assertEquals(true, buy)
        assertEquals("GC", product.sku)
    }

    @Test
    fun addingToCartKeepsTheLineAndShowsTheTranslatedToast() {
        val context = RuntimeEnvironment.getApplication()
        AppConfig.translations = JSONObject().put("livevideo_page_toast_added_to_cart", "Lagt i kurven")
        val product = Product().apply {
            productID = "7"; optionString = "71"; quantity = 1; availableQuantity = 5
            customAttributes = JSONObject().put("campaign_id", "c1")
        }
        var added: Boolean? = null
        LiveVideoUtils.addToCart(context, product, true, LayoutInflater.from(context)) { added = it }
        // Adding the same product twice must count two for the c1 campaign, read back through the
        // same attribute string form the cart uses.
        LiveVideoUtils.addToCart(context, product, true, LayoutInflater.from(context)) { added = it }
        assertEquals(true, added)
        assertEquals(2, CartUtils.getLiveVideoCartCount(null, CartUtils.toCustomAttrString(JSONObject().put("campaign_id", "c1"))))
        val message = ShadowToast.getLatestToast().view!!.findViewById<TextView>(ViewIds.toastMessageText)
        assertEquals("Lagt i kurven", message.text.toString())
    }
}
