/*
 * Drives the account features against a backend that the companion starts once for the class:
 * store and shop logins, reward points, login by one-time code, registration, password reset and
 * address editing. Each test starts signed out, with a storefront token and platform set, and
 * waits on callbacks or view state instead of fixed delays. Outcomes are reduced to strings,
 * either user names or error messages, so successes and failures can be compared the same way.
 */
package com.qualaro.robin.kotlin.login

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.product.model.AppConstants
import app.product.model.UserSession
import com.qualaro.robin.activity.NewAddressActivity
import com.qualaro.robin.kotlin.account.activity.MyAccountActivity
import com.qualaro.robin.kotlin.address.activity.MyAddressActivity
import com.qualaro.robin.kotlin.core.model.request.QualaroLoginRequestBody
import com.qualaro.robin.kotlin.login.activity.OtpLoginActivity
import com.qualaro.robin.kotlin.viewmodel.LoginViewModelFactory
import com.qualaro.robin.kotlin.viewmodel.RegisterViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.AccountViewModel
import com.qualaro.robin.kotlin.viewmodel2.PasswordResetViewModel
import com.qualaro.robin.kotlin.viewmodel2.RegistrationViewModel
import com.spoonstream.botella.R
import com.spoonstream.botella.backend.Backend
import com.spoonstream.botella.startBackendForApp
import com.spoonstream.botella.waitUntil
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    companion object {
        // on the port the cached Retrofit client already names, if an earlier class made it
        @BeforeClass @JvmStatic fun startBackend() {
            startBackendForApp()
        }
        @AfterClass @JvmStatic fun stopBackend() = Backend.stop()
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signedOut() {
        AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = "storefront-token-1"
        AppConstants.STORE_PLATFORM = "Shopify"
        // Logging out first stops a user signed in by an earlier test from satisfying checks such
        // as the null current user.
        UserSession.logoutUser()
    }

    // starts a call with a callback for its outcome and waits for it
    private fun <T> await(start: ((T) -> Unit) -> Unit): T {
        // A null result means the callback has not fired yet, so a call whose outcome is itself
        // null would not be seen as finished.
        var result: T? = null
        start { result = it }
        waitUntil { result != null }
        return result!!
    }

    /**
     * Returns the signed-in user's name on success or the error message on failure.
     */
    private fun shopLogin(email: String, password: String) = await<String> { done ->
        LoginViewModelFactory(app).create(AccountViewModel::class.java).loginWithShopify(email, password, { done(it.name) }, { done(it.message!!) })
    }

    @Test
    fun storeAndShopLoginsTakeOnlyTheRightPassword() {
        val viewModel = LoginViewModelFactory(app).create(AccountViewModel::class.java)
        // The store login body is parsed as JSON and gives its message if there is one, else the
        // customer id. A success therefore gives u1 and a bad password gives the error text.
        fun storeLogin(password: String) = await<String> { done ->
            viewModel.loginWithQualaro(QualaroLoginRequestBody(AppConstants.APP_ID, "ana@example.com", password),
                { done(JSONObject(it.string()).let { json -> json.optString("message", json.optString("customer_id")) }) }, { done(it.message!!) })
        }
        assertEquals("u1", storeLogin("secret1"))
        assertEquals("Invalid email or password", storeLogin("wrong"))
        // A wrong password at the shop login must leave no user signed in.
        assertEquals("Unidentified customer", shopLogin("ana@example.com", "wrong"))
        assertEquals(null, UserSession.getCurrentUser())
        assertEquals("Ana Silva", shopLogin("ana@example.com", "secret1"))
    }

    @Test
    fun rewardPointsShowOnTheAccountPageAfterLogin() {
        shopLogin("ana@example.com", "secret1")
        LoginViewModelFactory(app).create(AccountViewModel::class.java).fetchRewardPoints()
        // The points are fetched before the page opens so the page has them to show. The wait
        // covers the fetch finishing after the call returns.
        waitUntil { UserSession.getCurrentUser().currentRewardPoints > 0 }
        val page = Robolectric.buildActivity(MyAccountActivity::class.java).setup().get()
        assertEquals("Reward points: 120.5", page.findViewById<TextView>(R.id.tvRewardPoints).text.toString())
    }

    @Test
    fun otpLoginByEmailTakesThePrintedCodeOnly() {
        val screen = Robolectric.buildActivity(OtpLoginActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.etOtpId).setText("ana@example.com")
        val console = ByteArrayOutputStream()
        val stdout = System.out
        // Standard output is swapped for a buffer because the code is only printed there.
        // Autoflush makes each print visible to the wait at once, and the finally block restores
        // the console even if the wait fails.
        System.setOut(PrintStream(console, true))
        try {
            screen.findViewById<View>(R.id.btnSendCode).performClick()
            waitUntil { "OTP for" in console.toString() }
        } finally { System.setOut(stdout) }
        val code = Regex("OTP for ana@example.com: (\\d{6})").find(console.toString())!!.groupValues[1]
        fun verify(otp: String) {
            screen.findViewById<EditText>(R.id.etOtpCode).setText(otp)
            screen.findViewById<View>(R.id.btnVerifyCode).performClick()
        }
        // Any six-digit code other than the printed one is enough to test rejection.
        verify(if (code == "000000") "000001" else "000000")
        waitUntil { ShadowToast.getTextOfLatestToast() == "The code is not valid" }
        assertEquals(null, UserSession.getCurrentUser())
        verify(code)
        // A correct code must finish the screen and sign the customer in.
        waitUntil { screen.isFinishing }
        assertEquals("Ana Silva", UserSession.getCurrentUser().name)
    }

    @Test
    fun registrationTakesANewEmailOnly() {
        val viewModel = RegisterViewModelFactory(app).create(RegistrationViewModel::class.java)
        fun register(email: String) = await<String> { done ->
            viewModel.registerShopifyCustomer("Maria", "Lopez", email, "secret9", "+15550123", { done(UserSession.getCurrentUser().email) }, { done(it.message!!) })
        }
        assertEquals("maria@example.com", register("maria@example.com"))
        // Registering the same email a second time must fail.
        assertEquals("Email has already been taken", register("maria@example.com"))
    }

    @Test
    fun passwordResetKnowsOnlyCustomersEmails() {
        // The error callback takes the message itself, so done is passed to it directly.
        fun reset(email: String) = await<String> { done -> PasswordResetViewModel().resetPassword(email, { done("sent") }, done) }
        assertEquals("sent", reset("ana@example.com"))
        assertEquals("Could not find customer", reset("nobody@example.com"))
    }

    @Test
    fun addressesAddedEditedAndDeletedShowInTheList() {
        shopLogin("ana@example.com", "secret1")
        val screen = Robolectric.buildActivity(MyAddressActivity::class.java).setup()
        val list = screen.get().findViewById<RecyclerView>(R.id.rvMyAddresses)
        fun rows(count: Int): List<String> {
            // Laying the list out at a fixed size makes the RecyclerView create holders for its
            // rows, so they can be read by position.
            waitUntil { list.adapter?.itemCount == count }
            list.measure(0, 0); list.layout(0, 0, 1000, 4000)
            return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvMyAddressCity).text.toString() }
        }
        // the form opened from the list (add or edit), filled and saved; the list reloads as it comes back
        fun form(fill: Map<Int, String>, openForm: () -> Unit) {
            openForm()
            // The form is built from the intent the click started, so it sees the same extras a
            // real launch would.
            val form = Robolectric.buildActivity(NewAddressActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            // Pausing the list screen and resuming it after the save mirrors leaving and coming
            // back, which is when the list reloads.
            screen.pause()
            // An edit form is ready once its first name is filled in. An add form has no selected
            // address and is ready at once.
            waitUntil { form.get().findViewById<EditText>(R.id.etAddressFirstName).text.isNotEmpty() || NewAddressActivity.selectedAddress == null }
            fill.forEach { (id, text) -> form.get().findViewById<EditText>(id).setText(text) }
            form.get().findViewById<TextView>(R.id.btnSaveAddress).performClick()
            waitUntil { form.get().isFinishing }
            val shown = list.adapter
            screen.resume()
            // The reload installs a new adapter, so waiting for the adapter to change waits for
            // the fresh data.
            waitUntil { list.adapter !== shown }
        }
        assertEquals(listOf("Springfield"), rows(1))
        form(mapOf(R.id.etAddressFirstName to "Ana", R.id.etAddress1 to "2 Oak St", R.id.etAddressCity to "Shelbyville", R.id.etAddressCountry to "United States")) {
            screen.get().findViewById<TextView>(R.id.btnAddAddress).performClick()
        }
        assertEquals(listOf("Springfield", "Shelbyville"), rows(2))
        form(mapOf(R.id.etAddressCity to "Capital City")) {
            list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.imgEditButton).performClick()
        }
        assertEquals(listOf("Springfield", "Capital City"), rows(2))
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.imgDeleteButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("Springfield"), rows(1))
    }
}
