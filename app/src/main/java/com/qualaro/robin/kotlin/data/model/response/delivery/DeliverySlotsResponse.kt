/*
 * Server reply with the private delivery slots; data stays null when the reply has no list.
 */
package com.qualaro.robin.kotlin.data.model.response.delivery

data class DeliverySlotsResponse(
    val status: String? = null,
    val message: String? = null,
    val data: List<DeliveryDetail>? = null
)
