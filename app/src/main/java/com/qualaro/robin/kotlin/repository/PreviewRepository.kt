package com.qualaro.robin.kotlin.repository

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import com.qualaro.robin.kotlin.model.Client
import com.qualaro.robin.kotlin.factory.InstanceFactory
import com.qualaro.robin.kotlin.data.network.PreviewApi
import com.qualaro.robin.kotlin.layout.ApiCall

/**
 * Combines remote client lookup, from PreviewApi, with local client history, from Client.ClientDao.
 */
interface PreviewRepository {

    /**
     * Both lookups return LiveData that is filled asynchronously after the network call.
     */
    fun clientList(query: String): ApiCall<LiveData<List<Client>>>
    fun getQrCodeApp(appId: String): ApiCall<LiveData<List<Client>>>
    fun getAllClients(): ApiCall<List<Client>>
    fun insertClient(client: Client): ApiCall<Unit>

    // Expects args: [Context, PreviewApi, Client.ClientDao]
    companion object : InstanceFactory<PreviewRepository>() {
        // Needs exactly three positional args, in order: Context, PreviewApi and Client.ClientDao. Any
        // type or count mismatch is rethrown as a RuntimeException.
        override fun create(vararg args: Any?): PreviewRepository {
            return try {
                val context = if (args[0] is Context) {
                    (args[0] as Context)
                } else throw IllegalArgumentException("args[0] must be a Context")

                val previewApi = if (args[1] is PreviewApi) {
                    (args[1] as PreviewApi)
                } else throw IllegalArgumentException("args[1] must be a ClientRepository")

                // The DAO is checked last, so an earlier bad arg is the one reported.
                val clientDao = if (args[2] is Client.ClientDao) {
                    (args[2] as Client.ClientDao)
                } else throw IllegalArgumentException("args[2] must be a Client.ClientDao")
                PreviewRepositoryImpl(context, previewApi, clientDao)

            } catch (e: Exception) {
                Log.e("AuthRepository", e.message.toString())
                throw RuntimeException(e.message.toString())
            }
        }
    }
}
