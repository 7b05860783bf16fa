/*
 * Wraps ClientApi requests for the client list, a client's store details and push notification
 * requests, each as an ApiCall built with Dispatchers.Default and Dispatchers.Main. Every method
 * returns a new anonymous ApiCall whose executeOnBackground awaits one Deferred from ClientApi, so
 * no request is made until executeOnBackground runs. A failed await leaves executeOnBackground as
 * an exception.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.qualaro.robin.kotlin.data.network.ClientApi
import com.qualaro.robin.kotlin.data.model.request.ClientRequest
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.model.Client
import com.qualaro.robin.kotlin.model.PushNotificationResponce
import com.qualaro.utils.TranslationUtils
import app.product.model.AppConfig
import app.product.model.AppConstants
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

class ClientRepositoryImpl(context: Context, private val clientApi: ClientApi) : ClientRepository {

    override fun getClients(query: String): ApiCall<LiveData<List<Client>>?> {
        return object : ApiCall<LiveData<List<Client>>?>(Dispatchers.Default, Dispatchers.Main) {
            /**
             * Created once per ApiCall object, so each getClients call gets its own LiveData.
             */
            val data = MutableLiveData<List<Client>>()

            override suspend fun executeOnBackground(): LiveData<List<Client>>? {
                // postValue hands the list to the main thread later, so the LiveData may still be
                // empty when it is returned; observers receive the list afterwards.
                data.postValue(clientApi.getClientListAsync(query).await().apps)
                return data
            }
        }
    }

    override fun getClientDetail(appId: String): ApiCall<ResponseBody?> {
        return object : ApiCall<ResponseBody?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ResponseBody? {
                // The developer-mode flag and the language are read when the call runs, not when
                // the ApiCall is built. Only the non-developer endpoint also receives
                // QUALARO_VERSION.
                return if (AppConfig.developerModeEnabled) {
                    clientApi.getDevStoreDetailsAsync(appId, TranslationUtils.currentLanguage()).await()
                } else {
                    clientApi.getStoreDetailsAsync(appId, AppConstants.QUALARO_VERSION, TranslationUtils.currentLanguage()).await()
                }
            }
        }
    }

    override fun sendClientRequest(pushNotification: ClientRequest): ApiCall<PushNotificationResponce?> {
        return object : ApiCall<PushNotificationResponce?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): PushNotificationResponce? {
                return clientApi.sendPushNotificationAsync(pushNotification).await()
            }
        }
    }

}
