/*
 * Drives the code sign-in in steps. login_email or login_phone asks the server to send a code,
 * resend_email sends the email code again, and verify_email or verify_phone checks the code the
 * user typed. Every call posts a Gson-serialised request and gets an OtpLoginResponse back.
 * OtpLoginActivity reads that answer's status, action and multipass token to pick the next step.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.auth.request.EmailOTPVerifyRequest
import com.qualaro.robin.kotlin.auth.request.LoginWithEmailRequest
import com.qualaro.robin.kotlin.auth.request.LoginWithPhoneRequest
import com.qualaro.robin.kotlin.auth.request.OTPVerifyRequest
import com.qualaro.robin.kotlin.auth.request.RegisterRequest
import com.qualaro.robin.kotlin.auth.request.ResendEmailOTPRequest
import com.qualaro.robin.kotlin.login.model.OtpLoginResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.POST

interface OTPLoginApi {
    @POST("otp/login_phone")
    fun loginWithPhoneNumberAsync(@Body body: LoginWithPhoneRequest): Deferred<OtpLoginResponse>

    @POST("otp/resend_email")
    fun resendEmailOTPAsync(@Body body: ResendEmailOTPRequest): Deferred<OtpLoginResponse>

    @POST("otp/login_email")
    fun loginWithEmailAsync(@Body body: LoginWithEmailRequest): Deferred<OtpLoginResponse>

    @POST("otp/verify_email")
    fun verifyEmailOTPAsync(@Body body: EmailOTPVerifyRequest): Deferred<OtpLoginResponse>

    @POST("otp/register")
    fun registerAsync(@Body body: RegisterRequest): Deferred<OtpLoginResponse>

    @POST("otp/verify_phone")
    fun verifyOTPAsync(@Body body: OTPVerifyRequest): Deferred<OtpLoginResponse>
}
