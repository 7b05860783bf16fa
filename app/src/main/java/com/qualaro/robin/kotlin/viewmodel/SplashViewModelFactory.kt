/*
 * Supplies SplashViewModel instances from a SplashRepository, which is given the context, a
 * Retrofit-created SplashApi and the client DAO of RobinDatabase, the same DAO source that
 * PreviewViewModelFactory passes.
 */
package com.qualaro.robin.kotlin.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.qualaro.robin.kotlin.data.database.RobinDatabase
import com.qualaro.robin.kotlin.data.network.NetworkClient
import com.qualaro.robin.kotlin.data.network.SplashApi
import com.qualaro.robin.kotlin.repository.SplashRepository
import com.qualaro.robin.kotlin.viewmodel2.SplashViewModel

@Suppress("UNCHECKED_CAST")
class SplashViewModelFactory(
    context: Context
) : ViewModelProvider.NewInstanceFactory() {

    // Initialize SplashApi
    private val splashApi by lazy {
        // This block is forced when the factory is built, since repository reads splashApi at
        // once.
        NetworkClient.getRetrofit().create(SplashApi::class.java)
    }

    // Initialize repository using the factory from SplashRepository
    private val repository = SplashRepository.getInstance(context, splashApi, RobinDatabase.getInstance(context).clientDao())

    /**
     * modelClass is ignored, so each call returns a new SplashViewModel, cast unchecked to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SplashViewModel(repository) as T
    }
}
