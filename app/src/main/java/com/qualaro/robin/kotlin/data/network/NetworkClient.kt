package com.qualaro.robin.kotlin.data.network

import app.product.model.AppConstants
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// Retrofit on the app's own server; the Api interfaces return Deferred results parsed by Gson
object NetworkClient {
    /**
     * lazy builds this once, on first use, under a lock, so every Api shares one base URL and one
     * set of adapters.
     */
    private val client: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(AppConstants.BASE_API_URL)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * This returns the same instance every time.
     */
    fun getRetrofit(): Retrofit = client

    // The OTP login endpoints are served by the same server
    val otpRetrofit: Retrofit get() = client
}
