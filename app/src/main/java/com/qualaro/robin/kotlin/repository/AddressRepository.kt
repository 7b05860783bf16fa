/*
 * Gives AddressRepository a shared instance: getInstance(context, api) reaches create, which
 * checks that args[0] is a Context and args[1] a MyAddressApi before it builds
 * AddressRepositoryImpl.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.MyAddressApi
import com.qualaro.robin.kotlin.layout.DebugLog
import com.qualaro.robin.kotlin.factory.InstanceFactory

interface AddressRepository {
    companion object : InstanceFactory<AddressRepository>() {
        override fun create(args: Array<out Any?>): AddressRepository {
            try {
                require(args[0] is Context) { "args[0] must be a Context" }
                val context = args[0] as Context

                require(args[1] is MyAddressApi) { "args[1] must be a MyAddressRepository" }
                val api = args[1] as MyAddressApi

                return AddressRepositoryImpl(context, api)
            } catch (e: Exception) {
                DebugLog.log("MyAddressRepository", e.message.toString())
                throw RuntimeException(e.message.toString())
            }
        }
    }
}
