package com.qualaro.robin.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.kotlin.strings.CartStrings
import com.qualaro.utils.TranslationUtils
import com.spoonstream.botella.R

/** The cart screen: CartFragmentNew under the cart's title. */
class CartActivity : AppCompatActivity() {
    companion object {
        @JvmField var countryCode: String = ""
        @JvmField var checkoutAttributeKey: String = ""
        /** The cart's subtotal, which the delivery options' minimum-order cards compare with. */
        @JvmField var cartTotal: Float = 0f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)
        // Falls back to the bundled cart_title when the key has no translation.
        findViewById<TextView>(R.id.tvCartTitle).text = TranslationUtils.translate(CartStrings.cartTitle_val, getString(R.string.cart_title))
    }
}
