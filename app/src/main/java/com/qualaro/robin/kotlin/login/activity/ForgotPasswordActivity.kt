/*
 * Takes an email, checks it is not empty after trimming, and hands it to PasswordResetViewModel.
 * On success it toasts a confirmation and closes the screen; on failure it toasts the error
 * message.
 */
package com.qualaro.robin.kotlin.login.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.viewmodel2.PasswordResetViewModel
import com.spoonstream.botella.R

/** Password reset: the shop mails a reset link to the account's email. */
class ForgotPasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        val viewModel = ViewModelProvider(this).get(PasswordResetViewModel::class.java)
        findViewById<View>(R.id.btnResetPassword).setOnClickListener {
            val email = findViewById<EditText>(R.id.etResetEmail).text.toString().trim()
            // Returning the toast's Unit ends the listener, so an empty field never reaches the
            // view model.
            if (email.isEmpty()) return@setOnClickListener toast(getString(R.string.enter_email))
            // ::toast is passed as the error callback and shows whatever message it receives,
            // which may be null.
            viewModel.resetPassword(email, {
                toast(getString(R.string.reset_password_sent))
                finish()
            }, ::toast)
        }
    }

    private fun toast(message: String?) = AccountSession.toast(this, message)
}
