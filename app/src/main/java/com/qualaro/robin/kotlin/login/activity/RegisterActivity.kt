/*
 * Collects a new customer's sign-up form and creates the account with one of two backends.
 * onCreate gets the view model, fills the country-code spinner from the view model's country list
 * and wires the register button. register reads the fields, requires email and password, and
 * prefixes the phone with the chosen dial code. It calls registerShopifyCustomer when the store
 * platform is "Shopify" and registerAccount otherwise. Both success paths end in signedIn, which
 * stores the credentials, starts account sync and reward-point loading, and closes the screen.
 */
package com.qualaro.robin.kotlin.login.activity

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.product.model.AppConstants
import com.qualaro.robin.kotlin.request.QualaroRegisterRequest
import com.qualaro.robin.kotlin.viewmodel.RegisterViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.RegistrationViewModel
import com.spoonstream.botella.R

/** Sign-up: names, email, password and phone with its country code, with the shop or the store, as the store data says. */
class RegisterActivity : AppCompatActivity() {
    private lateinit var viewModel: RegistrationViewModel
    private lateinit var countryCodeView: Spinner
    /**
     * Dial codes in the same order as the spinner rows, so a spinner position indexes this list;
     * it stays empty until the country codes arrive.
     */
    private var dialCodes = listOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        viewModel = ViewModelProvider(this, RegisterViewModelFactory(this)).get(RegistrationViewModel::class.java)
        countryCodeView = findViewById(R.id.spRegisterCountryCode)
        viewModel.registerCountryCode({ response ->
            val codes = response.data.orEmpty()
            // Built from the same list as the adapter below, which keeps spinner positions and
            // dialCodes aligned; a null dial code becomes "".
            dialCodes = codes.map { it.dialCode.orEmpty() }
            countryCodeView.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, codes.map { "${it.name} (${it.dialCode})" })
        }, { toast(it.message) })
        findViewById<View>(R.id.btnRegister).setOnClickListener { register() }
    }

    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    private fun register() {
        // Each field is trimmed; destructuring takes the four values in the order of the id list.
        val (firstName, lastName, email, password) = listOf(R.id.etRegisterFirstName, R.id.etRegisterLastName, R.id.etRegisterEmail, R.id.etRegisterPassword).map(::text)
        // Only email and password are required; names and phone may be empty.
        if (email.isEmpty()) return toast(getString(R.string.enter_email))
        if (password.isEmpty()) return toast(getString(R.string.enter_password))
        // An empty phone stays empty; otherwise the selected dial code is prepended, e.g. codes
        // ["+1", "+44"], position 1 and "12345" give "+4412345"; a position outside the list adds
        // nothing.
        val phone = text(R.id.etRegisterPhone).let { if (it.isEmpty()) it else dialCodes.getOrElse(countryCodeView.selectedItemPosition) { "" } + it }
        // Exact, case-sensitive match on the platform name picks the Shopify path.
        if (AppConstants.STORE_PLATFORM == "Shopify")
            viewModel.registerShopifyCustomer(firstName, lastName, email, password, phone, { signedIn(email, password) }, { toast(it.message) })
        else viewModel.registerAccount(QualaroRegisterRequest(AppConstants.APP_ID, firstName, lastName, email, password, phone), { body ->
            AccountSession.fromStoreAccount(body)?.let(::toast) ?: signedIn(email, password)
        }, { toast(it.message) })
    }

    private fun signedIn(email: String, password: String) {
        // Credentials are saved first; sync and points loading follow, then the screen closes.
        AccountSession.save(email, password)
        viewModel.syncAccount()
        viewModel.loadRewardPoints()
        finish()
    }

    private fun toast(message: String?) = AccountSession.toast(this, message)
}
