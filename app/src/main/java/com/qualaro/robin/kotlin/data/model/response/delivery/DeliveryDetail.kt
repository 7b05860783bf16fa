package com.qualaro.robin.kotlin.data.model.response.delivery

// One private delivery slot; isSelected is the slot list's own state
data class DeliveryDetail(
    val date: String = "",
    val time_slot: String = "",
    var isSelected: Boolean = false
)
