package com.spoonstream.botella

import android.os.Looper
import app.product.model.AppConstants
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.spoonstream.botella.backend.Backend
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the backend stand-in on the port the cached Retrofit client names (its first address) and points the app at it. */
fun startBackendForApp() {
    AppConstants.BASE_API_URL = "http://127.0.0.1:" + Backend.start(NetworkClient.getRetrofit().baseUrl().port)
}

/** Lets real time pass (background calls, clock-based timers) while the main thread runs. */
fun runMainFor(ms: Long) = repeat((ms / 50).toInt()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

/** Runs the main thread until [done], for ten seconds at the most. */
fun waitUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < deadline) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
}
