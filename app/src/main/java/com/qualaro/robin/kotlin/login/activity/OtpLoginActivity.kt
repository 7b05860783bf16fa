/*
 * Runs a two-step code sign-in on one screen: send asks the server for a code, verify checks the
 * typed code, and verified acts on the answer. The email or phone calls are chosen afresh from the
 * id field on each tap, so editing the field between sending and verifying switches channels. A
 * verified code either opens sign-up, when the server's action is register, or trades the
 * multipass token for a login through AccountApi. After that login it refreshes the session and
 * rewards.
 */
package com.qualaro.robin.kotlin.login.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.product.model.AppConstants
import com.qualaro.robin.kotlin.auth.request.EmailOTPVerifyRequest
import com.qualaro.robin.kotlin.auth.request.LoginWithEmailRequest
import com.qualaro.robin.kotlin.auth.request.LoginWithPhoneRequest
import com.qualaro.robin.kotlin.auth.request.OTPVerifyRequest
import com.qualaro.robin.kotlin.auth.request.ResendEmailOTPRequest
import com.qualaro.robin.kotlin.data.network.AccountApi
import com.qualaro.robin.kotlin.login.model.OtpLoginResponse
import com.qualaro.robin.kotlin.viewmodel.LoginViewModelFactory
import com.qualaro.robin.kotlin.viewmodel.OtpLoginViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.AccountViewModel
import com.qualaro.robin.kotlin.viewmodel2.LoginViewModel
import com.spoonstream.botella.R

/** Sign-in with a code sent to an email address or a phone number; the verified code logs in through the multipass token. */
class OtpLoginActivity : AppCompatActivity() {
    private lateinit var viewModel: LoginViewModel
    private lateinit var idView: EditText
    private lateinit var codeView: EditText
    private val id get() = idView.text.toString().trim()
    private val byEmail get() = "@" in id

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_login)
        viewModel = ViewModelProvider(this, OtpLoginViewModelFactory(this)).get(LoginViewModel::class.java)
        idView = findViewById(R.id.etOtpId)
        codeView = findViewById(R.id.etOtpCode)
        findViewById<View>(R.id.btnSendCode).setOnClickListener { send(false) }
        findViewById<View>(R.id.tvResendCode).setOnClickListener { send(true) }
        findViewById<View>(R.id.btnVerifyCode).setOnClickListener { verify() }
    }

    /**
     * again only matters for email; a phone resend calls loginWithPhone again, the same as the
     * first send.
     */
    private fun send(again: Boolean) {
        if (id.isEmpty()) return toast(getString(R.string.email_or_phone))
        val onError = { e: Throwable -> toast(e.message) }
        when {
            byEmail && again -> viewModel.resendEmailOtp(ResendEmailOTPRequest(AppConstants.APP_ID, "resend", id), ::answered, onError)
            byEmail -> viewModel.loginWithEmail(LoginWithEmailRequest(AppConstants.APP_ID, "login", "", id), ::answered, onError)
            else -> viewModel.loginWithPhone(LoginWithPhoneRequest(AppConstants.APP_ID, "login", id), ::answered, onError)
        }
    }

    private fun verify() {
        val code = codeView.text.toString().trim()
        if (code.isEmpty()) return toast(getString(R.string.otp_code))
        val onError = { e: Throwable -> toast(e.message) }
        if (byEmail) viewModel.verifyEmailOtp(EmailOTPVerifyRequest(AppConstants.APP_ID, "verify", "", code, id), ::verified, onError)
        else viewModel.verifyOtp(OTPVerifyRequest(AppConstants.APP_ID, "verify", id, code), ::verified, onError)
    }

    /**
     * Send and resend only show the server's message and store nothing, because verify rebuilds
     * its request from the fields.
     */
    private fun answered(response: OtpLoginResponse) = toast(response.message)

    private fun verified(response: OtpLoginResponse) {
        when {
            // The checks run in order, so a failure status wins even when the action says
            // register.
            response.status == "failure" -> toast(response.message)
            response.action == "register" -> {
                toast(getString(R.string.otp_no_account))
                startActivity(Intent(this, RegisterActivity::class.java))
                finish()
            }
            else -> AccountApi.loginWithMultiPass(response.multiPassToken.orEmpty(), {
                // The refresh uses AccountViewModel from LoginViewModelFactory, not this screen's
                // LoginViewModel. It is the same pairing LoginActivity uses after a sign-in.
                ViewModelProvider(this, LoginViewModelFactory(this)).get(AccountViewModel::class.java).run {
                    refreshSession()
                    fetchRewardPoints()
                }
                finish()
            }, { toast(it.message) })
        }
    }

    private fun toast(message: String?) = AccountSession.toast(this, message)
}
