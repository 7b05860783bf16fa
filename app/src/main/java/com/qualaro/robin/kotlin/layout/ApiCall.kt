package com.qualaro.robin.kotlin.layout

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One request: nothing runs until subscribe; executeOnBackground runs on [background], then exactly
 * one of the callbacks runs on [main].
 */
abstract class ApiCall<out T>(
    private val background: CoroutineDispatcher = Dispatchers.Default,
    private val main: CoroutineDispatcher = Dispatchers.Main
) {
    abstract suspend fun executeOnBackground(): T

    fun subscribe(onError: (Throwable) -> Unit, onSuccess: (T & Any) -> Unit) {
        // Each subscribe starts its own scope on main, and nothing here cancels it.
        CoroutineScope(main).launch {
            val result = try {
                // Only the request runs on background; both callbacks run back on main.
                withContext(background) { executeOnBackground() }
            } catch (e: Exception) {
                onError(e)
                return@launch
            }
            // A null result counts as failure, which is why onSuccess can take the non-null T &
            // Any.
            if (result == null) onError(NullPointerException("empty response")) else onSuccess(result)
        }
    }
}
