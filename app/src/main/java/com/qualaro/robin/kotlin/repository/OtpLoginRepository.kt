/*
 * Declares the OTP login and sign-up calls, each returning an ApiCall of OtpLoginResponse, plus a
 * companion factory that hands out one shared implementation. getInstance(context, otpLoginApi)
 * builds it on first use, and later calls return that same object whatever arguments they pass.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import android.util.Log
import com.qualaro.robin.kotlin.data.network.OTPLoginApi
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.login.model.OtpLoginResponse
import com.qualaro.robin.kotlin.auth.request.EmailOTPVerifyRequest
import com.qualaro.robin.kotlin.auth.request.LoginWithEmailRequest
import com.qualaro.robin.kotlin.auth.request.LoginWithPhoneRequest
import com.qualaro.robin.kotlin.auth.request.OTPVerifyRequest
import com.qualaro.robin.kotlin.auth.request.RegisterRequest
import com.qualaro.robin.kotlin.auth.request.ResendEmailOTPRequest
import com.qualaro.robin.kotlin.factory.InstanceFactory

interface OtpLoginRepository {
    /**
     * Each method takes the request type of the OTPLoginApi call it is named after; resendEmailOTP
     * takes a ResendEmailOTPRequest and loginWithEmail a LoginWithEmailRequest.
     */
    fun verifyOTP(request: OTPVerifyRequest): ApiCall<OtpLoginResponse>
    fun loginWithPhoneNumber(request: LoginWithPhoneRequest): ApiCall<OtpLoginResponse>
    fun resendEmailOTP(request: ResendEmailOTPRequest): ApiCall<OtpLoginResponse>

    fun loginWithEmail(request: LoginWithEmailRequest): ApiCall<OtpLoginResponse>
    /**
     * Registration also yields an OtpLoginResponse, so callers handle sign-up and login results
     * with the same type.
     */
    fun signUpWithOtp(request: RegisterRequest): ApiCall<OtpLoginResponse>
    fun verifyEmailOTP(request: EmailOTPVerifyRequest): ApiCall<OtpLoginResponse>

    companion object : InstanceFactory<OtpLoginRepository>() {
        override fun create(args: Array<out Any?>): OtpLoginRepository {
            try {
                require(args[0] is Context) { "args[0] must be a Context" }
                val context = args[0] as Context

                // This check runs after the one on args[0], so a bad Context is reported first; an
                // args array shorter than two throws index out of bounds, which the catch below
                // also turns into a RuntimeException.
                require(args[1] is OTPLoginApi) { "args[1] must be a OTPLoginRepository" }
                val otpLoginApi = args[1] as OTPLoginApi

                return OtpLoginRepositoryImpl(context, otpLoginApi)
            } catch (e: Exception) {
                Log.e("OTPLoginRepository", e.message.toString())
                throw RuntimeException(e.message.toString())
            }
        }
    }
}
