/*
 * Declares client operations (a query-driven client list, details by app id, and sending a client
 * request) and a factory that builds ClientRepositoryImpl from a Context and a ClientApi.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import androidx.lifecycle.LiveData
import com.qualaro.robin.kotlin.factory.InstanceFactory
import com.qualaro.robin.kotlin.data.model.request.ClientRequest
import com.qualaro.robin.kotlin.model.Client
import com.qualaro.robin.kotlin.model.PushNotificationResponce
import com.qualaro.robin.kotlin.data.network.ClientApi
import com.qualaro.robin.kotlin.layout.ApiCall
import okhttp3.ResponseBody

interface ClientRepository {
    /**
     * The result is a nullable LiveData inside an ApiCall, so callers receive a LiveData holder
     * rather than the list itself.
     */
    fun getClients(query: String): ApiCall<LiveData<List<Client>>?>

    fun getClientDetail(appId: String): ApiCall<ResponseBody?>
    fun sendClientRequest(clientRequest: ClientRequest): ApiCall<PushNotificationResponce?>


    // Object of ClientRepository Factory Provided to Create ClientRepository IMPLEMENTATION
    companion object FACTORY : InstanceFactory<ClientRepository>() {
        // Arguments are checked in order, so a non-Context args[0] fails before args[1] is looked
        // at, and too few arguments throw an index exception. Every failure is rethrown as a
        // RuntimeException that carries only the message, and nothing is logged.
        override fun create(vararg args: Any?): ClientRepository {
            // Return Implementation Of ClientRepository Interface
            return try {
                val context: Context?
                context = if (args[0] is Context) {
                    args[0] as Context
                } else {
                    throw IllegalArgumentException("args[0] must be a Context")
                }
                val clientApi: ClientApi?
                clientApi = if (args[1] is ClientApi) {
                    args[1] as ClientApi
                } else {
                    throw IllegalArgumentException("args[1] must be a ClientRepository")
                }
                // return Impl
                ClientRepositoryImpl(context, clientApi)
            } catch (e: Exception) {
                throw java.lang.RuntimeException(e.message.toString())
            }
        }
    }
}
