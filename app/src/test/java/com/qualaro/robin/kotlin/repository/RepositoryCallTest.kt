/*
 * Tests check that the repository singletons hand network results back through their subscribe
 * callbacks, with the first lambda for errors and the second for success. A parsed notification
 * list has to arrive on the main looper, and an HTTP error has to reach only the error callback
 * with its status code. The backend is started once for the class and stopped after its last test.
 */
package com.qualaro.robin.kotlin.repository

import android.os.Looper
import app.product.model.AppConstants
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.data.network.NotificationApi
import com.qualaro.robin.kotlin.data.network.ReOrderApi
import com.spoonstream.botella.backend.Backend
import com.spoonstream.botella.startBackendForApp
import com.spoonstream.botella.waitUntil
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import java.net.HttpURLConnection

@RunWith(RobolectricTestRunner::class)
class RepositoryCallTest {
    companion object {
        // on the port the cached Retrofit client already names, if an earlier class made it
        @BeforeClass @JvmStatic fun startBackend() { startBackendForApp() }
        @AfterClass @JvmStatic fun stopBackend() = Backend.stop()
    }

    /**
     * The getter fetches the application on every read.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    // runs the main looper until a callback has given a result
    private fun <T> await(result: () -> T?): T {
        // The result is read again after the wait, so the callback must not set it back to null;
        // the !! relies on this.
        waitUntil { result() != null }
        return result()!!
    }

    @Test
    fun notificationsArriveParsedOnTheMainThread() {
        val api = NetworkClient.getRetrofit().create(NotificationApi::class.java)
        var titles: List<String>? = null
        NotificationRepository.getInstance(context, api).getNotifications(AppConstants.APP_ID).subscribe(
            { throw AssertionError(it) },
            { assertEquals(Looper.getMainLooper(), Looper.myLooper()); titles = it.data.map { n -> n.title } })
        assertEquals(listOf("Summer sale", "Live tonight"), await { titles })
    }

    @Test
    fun aServerErrorReachesOnlyTheErrorCallback() {
        val api = NetworkClient.getRetrofit().create(ReOrderApi::class.java)
        var error: Throwable? = null
        // The full URL uses a path that the backend answers with 404, as the check below expects.
        ReorderRepository.getInstance(context, api).getAvailableProduct("${AppConstants.BASE_API_URL}/no_such_endpoint", JSONObject())
            .subscribe({ error = it }, { throw AssertionError("no success expected") })
        // The error must be a Retrofit HttpException that carries the 404 code.
        assertEquals(HttpURLConnection.HTTP_NOT_FOUND, (await { error } as HttpException).code())
    }
}
