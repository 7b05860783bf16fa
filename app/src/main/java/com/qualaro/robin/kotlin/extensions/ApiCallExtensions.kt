package com.qualaro.robin.kotlin.extensions

import com.qualaro.robin.kotlin.layout.ApiCall

// Success only; a failure is dropped
fun <T> ApiCall<T>.subscribeSuccess(onSuccess: (T & Any) -> Unit) = subscribe({ }, onSuccess)
