package com.qualaro.robin.network

/** Result of an asynchronous call; callers override the failure channel they use. */
interface ResultCallback<in T> {
    fun onSuccess(result: T)
    /**
     * Both failure methods do nothing by default, so a failure on a channel not overridden is
     * dropped.
     */
    fun onError(error: String) {}
    fun onFailure(message: String?) {}
}
