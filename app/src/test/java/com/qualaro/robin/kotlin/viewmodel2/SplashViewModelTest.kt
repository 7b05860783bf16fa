/*
 * Tests run SplashViewModel.autoLogin against a local backend that is started once for the class.
 * autoLogin puts the storefront token and the saved email and password where the view model reads
 * them, and then runs the looper until one of the two callbacks reports. The test logs in with the
 * correct password, checks the filled session, logs out, and then checks that a wrong password
 * gives the server's message and leaves no user.
 */
package com.qualaro.robin.kotlin.viewmodel2

import app.product.model.AppConstants
import app.product.model.UserSession
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.kotlin.viewmodel.SplashViewModelFactory
import com.spoonstream.botella.backend.Backend
import com.spoonstream.botella.startBackendForApp
import com.spoonstream.botella.waitUntil
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SplashViewModelTest {
    companion object {
        @BeforeClass @JvmStatic fun startBackend() { startBackendForApp() }
        @AfterClass @JvmStatic fun stopBackend() = Backend.stop()
    }

    // auto login with the saved email and password; "ok" or the failure message
    private fun autoLogin(password: String): String {
        // The token and credentials are set before the view model is created, on every call.
        AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = "storefront-token-1"
        Analytics.put("USER EMAIL", "ana@example.com")
        Analytics.put("USER PASSWORD", password)
        var outcome: String? = null
        SplashViewModelFactory(RuntimeEnvironment.getApplication()).create(SplashViewModel::class.java)
            .autoLogin({ outcome = "ok" }, { outcome = it })
        // This runs the main looper until either callback has fired.
        waitUntil { outcome != null }
        return outcome!!
    }

    @Test
    fun autoLoginWithSavedCredentialsFillsTheSession() {
        assertEquals("ok", autoLogin("secret1"))
        assertEquals(listOf("u1", "Ana Silva", "ana@example.com"), UserSession.getCurrentUser().let { listOf(it.id, it.name, it.email) })
        // Logging out first means the null user after the failed attempt shows that a failed login
        // sets no session.
        UserSession.logoutUser()
        assertEquals("Unidentified customer", autoLogin("wrong"))
        assertEquals(null, UserSession.getCurrentUser())
    }
}
