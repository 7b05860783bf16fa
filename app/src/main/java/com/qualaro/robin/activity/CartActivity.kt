package com.qualaro.robin.activity

import androidx.appcompat.app.AppCompatActivity

// The cart screen; only the members ApiClient uses so far (the screen's owner extends it).
class CartActivity : AppCompatActivity() {
    companion object {
        @JvmField var countryCode: String = ""
        @JvmField var checkoutAttributeKey: String = ""
    }
}
