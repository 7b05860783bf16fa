/*
 * Bodies for creating a named leaflet from product ids, and for replacing an existing leaflet's
 * products.
 */
package com.qualaro.robin.kotlin.data.model.request

import com.google.gson.annotations.SerializedName

data class LeafletRegisterRequestBody(
    @SerializedName("leaflet_name") val leafletName: String,
    @SerializedName("products") val products: List<String>
)

/**
 * Identifies the leaflet by its id instead of its name.
 */
data class LeafletUpdateRequestBody(
    @SerializedName("leaflet_id") val leafletId: String,
    @SerializedName("products") val products: List<String>
)
