package com.qualaro.robin.kotlin.data.network

// Addresses are read through AccountApi; nothing is called on this one
interface MyAddressApi
