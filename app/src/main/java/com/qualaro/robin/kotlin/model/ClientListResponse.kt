package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

// Client apps found by a search or an app id
data class ClientListResponse(@SerializedName("apps") val apps: List<Client>)
