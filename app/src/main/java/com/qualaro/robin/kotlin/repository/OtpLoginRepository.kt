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
     * Parameter types do not follow method names; verifyOtp takes a ResendEmailOTPRequest and
     * resendOtp a LoginWithEmailRequest, so callers must match these exact types.
     */
    fun loginWithSocial(request: OTPVerifyRequest): ApiCall<OtpLoginResponse>
    fun sendOtp(request: LoginWithPhoneRequest): ApiCall<OtpLoginResponse>
    fun verifyOtp(request: ResendEmailOTPRequest): ApiCall<OtpLoginResponse>

    fun resendOtp(request: LoginWithEmailRequest): ApiCall<OtpLoginResponse>
    fun signUpWithOtp(request: RegisterRequest): ApiCall<OtpLoginResponse>
    fun loginWithPassword(request: EmailOTPVerifyRequest): ApiCall<OtpLoginResponse>

    /**
     * First successful create is cached; the Context and OTPLoginApi passed then are reused for
     * the process.
     */
    companion object : InstanceFactory<OtpLoginRepository>() {
        override fun create(args: Array<out Any?>): OtpLoginRepository {
            try {
                require(args[0] is Context) { "args[0] must be a Context" }
                val context = args[0] as Context

                // args[1] must be an OTPLoginApi; the message names a different type.
                require(args[1] is OTPLoginApi) { "args[1] must be a OTPLoginRepository" }
                val reorderApi = args[1] as OTPLoginApi

                return OtpLoginRepositoryImpl(context, reorderApi)
            } catch (e: Exception) {
                Log.e("OTPLoginRepository", e.message.toString())
                throw RuntimeException(e.message.toString())
            }
        }
    }
}
