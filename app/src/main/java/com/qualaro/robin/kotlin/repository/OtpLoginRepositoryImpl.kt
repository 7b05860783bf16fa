/*
 * Implements OtpLoginRepository by wrapping each OTPLoginApi call in an ApiCall that awaits the
 * response when run. The two verification calls also pass a successful response to
 * saveMultiPassToken, so the multipass token lands in FeatureFlags before the caller sees the
 * response. Login, resend and sign-up return the response untouched.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import com.qualaro.robin.kotlin.login.model.OtpLoginResponse
import com.qualaro.robin.kotlin.auth.request.EmailOTPVerifyRequest
import com.qualaro.robin.kotlin.auth.request.LoginWithEmailRequest
import com.qualaro.robin.kotlin.auth.request.LoginWithPhoneRequest
import com.qualaro.robin.kotlin.auth.request.OTPVerifyRequest
import com.qualaro.robin.kotlin.auth.request.RegisterRequest
import com.qualaro.robin.kotlin.auth.request.ResendEmailOTPRequest
import com.qualaro.robin.kotlin.data.network.OTPLoginApi
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.storage.FeatureFlags
import com.qualaro.utils.StringUtils

internal class OtpLoginRepositoryImpl(
    context: Context,
    private val otpLoginApi: OTPLoginApi
) : OtpLoginRepository {
    /**
     * loginWithPhoneNumber calls the phone-number login endpoint.
     */
    override fun loginWithPhoneNumber(loginWithPhoneRequest: LoginWithPhoneRequest) = object : ApiCall<OtpLoginResponse>() {
            override suspend fun executeOnBackground() = otpLoginApi.loginWithPhoneNumberAsync(loginWithPhoneRequest).await()
        }

    /**
     * resendEmailOTP calls the resend-email-OTP endpoint with a ResendEmailOTPRequest.
     */
    override fun resendEmailOTP(resendEmailOTPRequest: ResendEmailOTPRequest) = object : ApiCall<OtpLoginResponse>() {
            override suspend fun executeOnBackground() = otpLoginApi.resendEmailOTPAsync(resendEmailOTPRequest).await()
        }

    /**
     * loginWithEmail calls the email login endpoint with a LoginWithEmailRequest.
     */
    override fun loginWithEmail(loginWithEmailRequest: LoginWithEmailRequest) = object : ApiCall<OtpLoginResponse>() {
            override suspend fun executeOnBackground() = otpLoginApi.loginWithEmailAsync(loginWithEmailRequest).await()
        }

    /**
     * verifyEmailOTP calls the email OTP verification endpoint.
     */
    override fun verifyEmailOTP(emailOTPVerifyRequest: EmailOTPVerifyRequest) = object : ApiCall<OtpLoginResponse>() {
        // also runs only after await returns, so a failed or thrown request stores nothing, and
        // the response itself is returned unchanged.
        override suspend fun executeOnBackground() = otpLoginApi.verifyEmailOTPAsync(emailOTPVerifyRequest).await().also(::saveMultiPassToken)
    }

    /**
     * Writes the token under StringUtils.MULTIPASS_TOKEN only when present; a null or empty token
     * leaves any earlier stored value in place rather than clearing it.
     */
    private fun saveMultiPassToken(response: OtpLoginResponse) {
        if (!response.multiPassToken.isNullOrEmpty()) FeatureFlags.putString(StringUtils.MULTIPASS_TOKEN, response.multiPassToken)
    }

    /**
     * Unlike the verify calls, sign-up never stores a multipass token, even if the response
     * carries one.
     */
    override fun signUpWithOtp(registerRequest: RegisterRequest) = object : ApiCall<OtpLoginResponse>() {
        override suspend fun executeOnBackground() = otpLoginApi.registerAsync(registerRequest).await()
    }

    /**
     * verifyOTP calls the OTP verification endpoint with an OTPVerifyRequest.
     */
    override fun verifyOTP(otpVerifyRequest: OTPVerifyRequest) = object : ApiCall<OtpLoginResponse>() {
        // Shares the save step with verifyEmailOTP, so either verification path leaves the token
        // in FeatureFlags.
        override suspend fun executeOnBackground() = otpLoginApi.verifyOTPAsync(otpVerifyRequest).await().also(::saveMultiPassToken)
    }

}
