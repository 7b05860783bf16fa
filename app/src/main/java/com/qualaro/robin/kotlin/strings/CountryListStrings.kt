/*
 * Holds one fixed key string as a property of a singleton.
 */
package com.qualaro.robin.kotlin.strings

object CountryListStrings {
    val countryListPageTitle = "country_list_page_title"
}
