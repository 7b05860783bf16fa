/*
 * Exposes six login, registration and OTP operations to the UI. Each one checks connectivity
 * through MyApplicationKt.isOnline and then either starts the matching OtpLoginRepository call or
 * reports an error. The view model keeps no state, and results reach only the two callbacks the
 * caller passes in. All six methods share this shape, so a change to the offline handling or the
 * callback wiring must be repeated in each.
 */
package com.qualaro.robin.kotlin.viewmodel2

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.auth.request.EmailOTPVerifyRequest
import com.qualaro.robin.kotlin.auth.request.LoginWithEmailRequest
import com.qualaro.robin.kotlin.auth.request.LoginWithPhoneRequest
import com.qualaro.robin.kotlin.auth.request.OTPVerifyRequest
import com.qualaro.robin.kotlin.auth.request.RegisterRequest
import com.qualaro.robin.kotlin.auth.request.ResendEmailOTPRequest
import com.qualaro.robin.kotlin.login.model.OtpLoginResponse
import com.qualaro.robin.kotlin.repository.OtpLoginRepository
import com.qualaro.robin.kotlin.MyApplicationKt

/**
 * The repository comes in through the constructor, so this view model has to be created by a
 * factory that can supply an OtpLoginRepository.
 */
class LoginViewModel(private val repository: OtpLoginRepository) : ViewModel() {
    fun loginWithEmail(
        loginWithEmailRequest: LoginWithEmailRequest,
        loginWithEmailResponse: (OtpLoginResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        // Connectivity is checked once, before the request starts, so a connection lost afterwards
        // can only show up through the repository call itself.
        if (MyApplicationKt.isOnline()) {
            // Every call in this class passes the error handler as the first argument to subscribe
            // and the response handler as the second.
            repository.loginWithEmail(loginWithEmailRequest).subscribe(
                onErrorReturn, loginWithEmailResponse
            )
        } else {
            // When offline, no request is made and the error callback runs at once with a plain
            // Throwable carrying the fixed message NO INTERNET CONNECTION, which callers can match
            // to tell this case apart from a failed request.
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun loginWithPhone(
        loginWithPhoneRequest: LoginWithPhoneRequest,
        loginWithPhone: (OtpLoginResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isOnline()) {
            // Phone login goes through loginWithPhoneNumber and yields the same OtpLoginResponse
            // type as email login.
            repository.loginWithPhoneNumber(loginWithPhoneRequest).subscribe(
                onErrorReturn, loginWithPhone
            )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun register(
        registerRequest: RegisterRequest,
        onRegisterResponse: (OtpLoginResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isOnline()) {
            // Registration uses signUpWithOtp, so it also answers with an OtpLoginResponse.
            repository.signUpWithOtp(registerRequest).subscribe(
                onErrorReturn, onRegisterResponse
            )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun resendEmailOtp(
        resendEmailOTPRequest: ResendEmailOTPRequest,
        onResendEmailOTPResponse: (OtpLoginResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isOnline()) {
            // This uses the repository's resendEmailOTP with the resend request, and the response is
            // forwarded unchanged.
            repository.resendEmailOTP(resendEmailOTPRequest).subscribe(
                onErrorReturn, onResendEmailOTPResponse
            )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun verifyEmailOtp(
        emailOTPVerifyRequest: EmailOTPVerifyRequest,
        onVerifyEmailOTPResponse: (OtpLoginResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isOnline()) {
            // This uses verifyEmailOTP with the email verify request, and the result is passed
            // straight to the callback.
            repository.verifyEmailOTP(emailOTPVerifyRequest).subscribe(
                onErrorReturn, onVerifyEmailOTPResponse
            )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun verifyOtp(
        otpVerifyRequest: OTPVerifyRequest,
        verifyOTPResponse: (OtpLoginResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isOnline()) {
            // This uses verifyOTP with the OTP verify request, and both outcomes are
            // forwarded as they are.
            repository.verifyOTP(otpVerifyRequest).subscribe(
                onErrorReturn, verifyOTPResponse
            )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

}
