package com.qualaro.robin.kotlin

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import app.product.model.AppConstants
import app.product.model.Product
import app.product.model.UserSession
import com.qualaro.robin.database.CartHelper
import com.qualaro.robin.database.CartUtils
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.database.FirebaseDatabase
import com.shopify.buy3.GraphClient

class MyApplication : Application() {
    /** The device store that the cart calls without a store of their own use. */
    val cartHelper by lazy { CartHelper(this) }

    override fun onCreate() {
        super.onCreate()
        // Set first, because isOnline, graphClient and the helpers read instance.
        MyApplicationKt.instance = this
        // the served Facebook SDK, whose application context the cart limits use (ids in the manifest)
        FacebookSdk.sdkInitialize(this)
        // The session's cart is filled once at start from the device store.
        MyApplicationKt.session.cartItems.addAll(CartUtils.getCartProducts(null, ""))
        // the Firebase app of the live screens' chat, viewers and product updates
        FirebaseApp.initializeApp(this, FirebaseOptions.Builder().setApplicationId(AppConstants.APP_ID).build(), "secondary")
    }
}

/** The application-wide helpers: exception logging, the network check and the session. */
object MyApplicationKt {
    /**
     * Reading it before MyApplication.onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var instance: MyApplication

    @JvmStatic
    fun logException(e: Throwable, isRemoteLoggingEnabled: Boolean) {
        Log.e("MyApplication", e.toString(), e)
    }

    @JvmStatic
    fun isOnline(): Boolean =
        (instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    @JvmStatic
    var currentUser: UserSession?
        get() = UserSession.getCurrentUser()
        set(value) = UserSession.setCurrentUser(value)

    /** The client of the shop's Storefront API, at the server's address, with the store data's token. */
    @JvmStatic
    fun graphClient(): GraphClient = GraphClient.builder(instance)
        .shopDomain(AppConstants.BASE_API_URL.substringAfter("://"))
        .accessToken(AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN)
        .build()

    /** The live screens' database, on the Firebase app "secondary". */
    val firebaseDatabase: FirebaseDatabase get() = FirebaseDatabase.getInstance(FirebaseApp.getInstance("secondary"))

    @JvmField
    val session = Session()

    class Session {
        // Read from UserSession on each access, not stored.
        val user get() = UserSession.getCurrentUser()
        val cartItems: MutableList<Product> = ArrayList()
    }
}
