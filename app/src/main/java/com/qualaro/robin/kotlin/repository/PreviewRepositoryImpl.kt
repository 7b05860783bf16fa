/*
 * Serves remote client lookups through PreviewApi, publishing results via LiveData, and reads and
 * writes local client history through clientDao on Dispatchers.IO.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.qualaro.robin.kotlin.model.Client
import com.qualaro.robin.kotlin.data.network.PreviewApi
import com.qualaro.robin.kotlin.layout.ApiCall
import kotlinx.coroutines.Dispatchers

internal class PreviewRepositoryImpl(
    context: Context,
    private val previewApi: PreviewApi,
    val clientDao: Client.ClientDao
) : PreviewRepository {

    override fun clientList(query: String) = object : ApiCall<LiveData<List<Client>>>() {
        // Each ApiCall object owns one LiveData, so running the same call again posts new results
        // into the same instance.
        val liveData = MutableLiveData<List<Client>>()
        override suspend fun executeOnBackground(): LiveData<List<Client>> {
            val response = previewApi.getClientListAsync(query).await()
            // postValue hands the list to the main thread later, so the LiveData returned on the
            // next line may still be empty; callers must observe it.
            with(liveData) { postValue(response.apps) }
            return liveData
        }
    }
    override fun getAllClients() = object : ApiCall<List<Client>>(Dispatchers.IO) {
        override suspend fun executeOnBackground() = clientDao.getAllClientHistory().toList()
    }

    override fun getQrCodeApp(appId: String) = object : ApiCall<LiveData<List<Client>>>() {
        val liveData = MutableLiveData<List<Client>>()
        override suspend fun executeOnBackground(): LiveData<List<Client>> {
            val response = previewApi.getAppByAppIdAsync(appId).await()
            with(liveData) { postValue(response.apps) }
            return liveData
        }
    }

    /**
     * Insert runs on Dispatchers.IO like getAllClients, keeping DAO work off the calling thread.
     */
    override fun insertClient(client: Client) = object : ApiCall<Unit>(Dispatchers.IO) {
        override suspend fun executeOnBackground() {
            clientDao.insert(client)
        }
    }
}
