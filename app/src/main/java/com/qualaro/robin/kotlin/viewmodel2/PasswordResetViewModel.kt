/*
 * Asks AccountApi to send a password reset for the given email when the device is online, and
 * hands its response or failure text to the caller's callbacks. When offline, it reports failure
 * at once without calling the API.
 */
package com.qualaro.robin.kotlin.viewmodel2

import androidx.lifecycle.ViewModel
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront
import com.qualaro.robin.kotlin.data.network.AccountApi
import com.qualaro.robin.kotlin.MyApplicationKt

class PasswordResetViewModel : ViewModel() {

    fun resetPassword(
        email: String, onResetPasswordCallSuccess: (GraphResponse<Storefront.Mutation>) -> Unit,
        onResetPasswordCallFailure: (String) -> Unit
    ) {
        if (MyApplicationKt.isOnline()) {
            // Both lambdas pass AccountApi's results straight through. Failure arrives as a
            // String, the same type the offline branch produces.
            AccountApi.sendPasswordReset(email, {
                onResetPasswordCallSuccess(it)},
                {onResetPasswordCallFailure(it)})
        } else {
            // The failure callback takes a String, so the offline message arrives as
            // Throwable.toString(), "java.lang.Throwable: NO INTERNET CONNECTION".
            onResetPasswordCallFailure(Throwable("NO INTERNET CONNECTION").toString())
        }

    }


}
