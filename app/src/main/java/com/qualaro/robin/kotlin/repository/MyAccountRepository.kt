/*
 * Declares the account fetch call and a companion factory that builds AccountRepositoryImpl from a
 * Context at args[0] and a MyAccountApi at args[1].
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import android.util.Log
import com.qualaro.robin.kotlin.data.network.MyAccountApi
import com.qualaro.robin.kotlin.factory.InstanceFactory
import com.qualaro.robin.kotlin.layout.ApiCall
import okhttp3.ResponseBody

interface MyAccountRepository {
    fun fetchMyAccount(): ApiCall<ResponseBody>
    companion object MyAccountRepositoryFactory : InstanceFactory<MyAccountRepository>() {
        override fun create(args: Array<out Any?>): MyAccountRepository = try {

            val context =
                args[0] as? Context ?: throw IllegalArgumentException("args[0] must be a Context")
            val myAccountApi = args[1] as? MyAccountApi
                ?: throw IllegalArgumentException("args[1] must be a MyAccountRepository")
            AccountRepositoryImpl(context, myAccountApi)


        } catch (e: Exception) {
            // Any failure, including a wrong type or too few arguments, is logged under the
            // MyAccountRepository tag and rethrown as RuntimeException with only the message.
            Log.e("MyAccountRepository", e.message.toString())
            throw  RuntimeException(e.message.toString())
        }    }
}
