/*
 * Request body naming a custom delivery method, sent as method_name.
 */
package com.qualaro.robin.kotlin.data.model.request

import com.google.gson.annotations.SerializedName

data class CustomDeliveryRequest(@SerializedName("method_name") val methodName: String)

