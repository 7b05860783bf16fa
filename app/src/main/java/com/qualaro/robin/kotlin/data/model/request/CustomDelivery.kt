package com.qualaro.robin.kotlin.data.model.request

import com.google.gson.annotations.SerializedName

data class CustomDeliveryRequest(@SerializedName("method_name") val methodName: String)

class CustomDeliveryCheckoutData(
    private val serviceOption: String?,
    private val date: String?,
    private val pickuptime: String?
) {
    fun getServiceOption() = serviceOption
    fun getDate() = date
    fun getPickuptime() = pickuptime
}
