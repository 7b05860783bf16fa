/*
 * Holds two fixed key strings as properties of one singleton object.
 */
package com.qualaro.robin.kotlin.strings

object AddressStrings {
    val myAddressPageTitle = "my_address_page_title"
    val removeAddressAlertTitle = "address_page_alert_remove_address"
}
