/*
 * Produces CustomerViewModel instances that are all given the same GrowaveRewardsRepository, which
 * is built from the context and a Retrofit GrowaveRewardsApi.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.network.GrowaveRewardsApi
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.repository.GrowaveRewardsRepository
import com.qualaro.robin.kotlin.viewmodel2.CustomerViewModel

class GrowaveRewardsViewModelFactory(context: Context) : ViewModelProvider.NewInstanceFactory() {

    private val growaveRewardsApi by lazy { NetworkClient.getRetrofit().create(GrowaveRewardsApi::class.java) }
    /**
     * Repository setup reads growaveRewardsApi, so the lazy service is created in the constructor.
     */
    private val repository = GrowaveRewardsRepository.getInstance(context, growaveRewardsApi)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass plays no part in the result.
        return CustomerViewModel(repository) as T
    }
}
