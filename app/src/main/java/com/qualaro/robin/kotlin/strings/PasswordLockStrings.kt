/*
 * Holds three fixed key strings, each starting with password_lock_page, as properties of a
 * singleton.
 */
package com.qualaro.robin.kotlin.strings

object PasswordLockStrings {
    val passwordLockHintEnterPassword = "password_lock_page_hint_enter_password"
    val passwordLockInvalidPasswordAlert = "password_lock_page_alert_invalid_password"
    val passwordLockPageTitle = "password_lock_page_title"
}
