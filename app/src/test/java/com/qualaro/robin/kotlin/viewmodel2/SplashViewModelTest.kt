package com.qualaro.robin.kotlin.viewmodel2

import android.os.Looper
import app.product.model.AppConstants
import app.product.model.UserSession
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.kotlin.viewmodel.SplashViewModelFactory
import com.spoonstream.botella.backend.Backend
import com.spoonstream.botella.startBackendForApp
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashViewModelTest {
    companion object {
        @BeforeClass @JvmStatic fun startBackend() { startBackendForApp() }
        @AfterClass @JvmStatic fun stopBackend() = Backend.stop()
    }

    // auto login with the saved email and password; "ok" or the failure message
    private fun autoLogin(password: String): String {
        AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = "storefront-token-1"
        Analytics.put("USER EMAIL", "ana@example.com")
        Analytics.put("USER PASSWORD", password)
        var outcome: String? = null
        SplashViewModelFactory(RuntimeEnvironment.getApplication()).create(SplashViewModel::class.java)
            .autoLogin({ outcome = "ok" }, { outcome = it })
        val deadline = System.currentTimeMillis() + 10_000
        while (outcome == null && System.currentTimeMillis() < deadline) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        return outcome!!
    }

    @Test
    fun autoLoginWithSavedCredentialsFillsTheSession() {
        assertEquals("ok", autoLogin("secret1"))
        assertEquals(listOf("u1", "Ana Silva", "ana@example.com"), UserSession.getCurrentUser().let { listOf(it.id, it.name, it.email) })
        UserSession.logoutUser()
        assertEquals("Unidentified customer", autoLogin("wrong"))
        assertEquals(null, UserSession.getCurrentUser())
    }
}
