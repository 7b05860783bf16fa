/*
 * Reads the email and password fields, rejects either one when empty, and signs in through
 * AccountViewModel on the path AppConstants.STORE_PLATFORM picks. A store-account answer first
 * passes through AccountSession.fromStoreAccount. Only a sign-in that answer accepts reaches
 * signedIn, which saves the credentials, refreshes the session and rewards, and closes the screen.
 */
package com.qualaro.robin.kotlin.login.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.product.model.AppConstants
import app.product.model.UserSession
import com.qualaro.robin.kotlin.core.model.request.QualaroLoginRequestBody
import com.qualaro.robin.kotlin.core.model.request.SocialLoginRequestBody
import com.qualaro.robin.kotlin.viewmodel.LoginViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.AccountViewModel
import com.spoonstream.botella.R
import com.spoonstream.botella.signin.SocialSignIn

/**
 * Sign-in: email and password through the shop's login or the store's, as the store data says, or a
 * social account; links to the code login, sign-up and password reset.
 */
class LoginActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any click listener exists, so login and loginWithGoogle can use them.
     */
    private lateinit var viewModel: AccountViewModel
    private lateinit var emailView: EditText
    private lateinit var passwordView: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        viewModel = ViewModelProvider(this, LoginViewModelFactory(this)).get(AccountViewModel::class.java)
        emailView = findViewById(R.id.etLoginEmail)
        passwordView = findViewById(R.id.etLoginPassword)
        findViewById<View>(R.id.btnLogin).setOnClickListener { login() }
        findViewById<View>(R.id.btnLoginGoogle).setOnClickListener { loginWithGoogle() }
        findViewById<View>(R.id.tvLoginOtp).setOnClickListener { startActivity(Intent(this, OtpLoginActivity::class.java)) }
        findViewById<View>(R.id.tvLoginRegister).setOnClickListener { startActivity(Intent(this, RegisterActivity::class.java)) }
        findViewById<View>(R.id.tvForgotPassword).setOnClickListener { startActivity(Intent(this, ForgotPasswordActivity::class.java)) }
    }

    // Back from sign-up or the code login signed in: nothing is left to do here.
    override fun onResume() {
        super.onResume()
        if (UserSession.getCurrentUser() != null) finish()
    }

    private fun login() {
        val email = emailView.text.toString().trim()
        // The password is not trimmed, unlike the email, so leading or trailing spaces are sent as
        // typed.
        val password = passwordView.text.toString()
        if (email.isEmpty()) return toast(getString(R.string.enter_email))
        if (password.isEmpty()) return toast(getString(R.string.enter_password))
        // Only the exact text "Shopify" picks loginWithShopify. Any other platform posts a
        // QualaroLoginRequestBody. In that branch toast returns Unit, which is not null, so
        // signedIn runs only when fromStoreAccount returns null.
        if (AppConstants.STORE_PLATFORM == "Shopify")
            viewModel.loginWithShopify(email, password, { signedIn(email, password) }, { toast(it.message) })
        else viewModel.loginWithQualaro(QualaroLoginRequestBody(AppConstants.APP_ID, email, password), { body ->
            AccountSession.fromStoreAccount(body)?.let(::toast) ?: signedIn(email, password)
        }, { toast(it.message) })
    }

    private fun loginWithGoogle() {
        val email = emailView.text.toString().trim()
        // A null token from SocialSignIn.signIn ends the attempt with the enter-email prompt.
        val token = SocialSignIn.signIn("google", email) ?: return toast(getString(R.string.enter_email))
        // On success the social sign-in passes empty strings to signedIn. AccountSession.save then
        // clears the stored email and password, so the next start has no login to retry.
        viewModel.loginWithSocial(SocialLoginRequestBody("google", token, email), { body ->
            AccountSession.fromStoreAccount(body)?.let(::toast) ?: signedIn("", "")
        }, { toast(it.message) })
    }

    private fun signedIn(email: String, password: String) {
        // The credentials are saved before the refresh and finish.
        AccountSession.save(email, password)
        viewModel.refreshSession()
        viewModel.fetchRewardPoints()
        finish()
    }

    private fun toast(message: String?) = AccountSession.toast(this, message)
}
