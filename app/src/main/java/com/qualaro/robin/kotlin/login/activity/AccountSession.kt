package com.qualaro.robin.kotlin.login.activity

import android.app.Activity
import android.widget.Toast
import app.product.model.UserSession
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.storage.FeatureFlags
import com.qualaro.utils.StringUtils
import okhttp3.ResponseBody
import org.json.JSONObject

/** The account screens' share: the session from a store account, the login the next start retries, sign-out. */
object AccountSession {
    /** Signs in the account the store's server answered with; its message when the server refused. */
    fun fromStoreAccount(body: ResponseBody): String? {
        // string() reads the body once and consumes it, so the body cannot be read a second time.
        val json = JSONObject(body.string())
        // Only "failure" refuses; any other status, or none at all, signs the account in.
        if (json.optString("status") == "failure") return json.optString("message")
        UserSession.setCurrentUser(UserSession().apply {
            id = json.optString("customer_id")
            email = json.optString("email")
            firstName = json.optString("first_name")
            lastName = json.optString("last_name")
            // trim drops the joining space when a part is empty, e.g. "Ann" and "" give "Ann".
            name = "$firstName $lastName".trim()
        })
        return null
    }

    /** The email and password the splash's auto login uses at the next start. */
    fun save(email: String, password: String) {
        FeatureFlags.putString("CustomerEmailPrefs", email)
        FeatureFlags.putString("CustomerPassword", password)
    }

    fun signOut() {
        UserSession.logoutUser()
        // Empty strings stand in for the removed email and password.
        save("", "")
        // Clearing the multipass token along with the login leaves nothing for the next start to
        // reuse.
        FeatureFlags.putString(StringUtils.MULTIPASS_TOKEN, "")
        Analytics.put("USER EMAIL", "")
        Analytics.put("USER PASSWORD", "")
    }

    /**
     * The message may be null; Toast shows it as given, for the long duration.
     */
    fun toast(activity: Activity, message: String?) = Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
}
