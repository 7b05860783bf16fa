/*
 * Implements AddressRepository, which declares no methods, and keeps the given MyAddressApi as a
 * property.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.MyAddressApi

internal class AddressRepositoryImpl(
    context: Context, private val myAddressApi: MyAddressApi
) : AddressRepository
