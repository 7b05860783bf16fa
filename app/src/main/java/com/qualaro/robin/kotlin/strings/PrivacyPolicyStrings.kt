/*
 * Holds one fixed key string as a read-only singleton property.
 */
package com.qualaro.robin.kotlin.strings

object PrivacyPolicyStrings {
    val privacyPolicyPageTitle = "privacy_policy_page_title"
}
