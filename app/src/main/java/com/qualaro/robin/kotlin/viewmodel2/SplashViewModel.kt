/*
 * Drives the splash screen: it picks saved credentials for a credential login, offers a multipass
 * login, forwards login and store-details requests to SplashRepository only when
 * MyApplicationKt.isOnline() is true, and loads the splash background and logo with Glide. Every
 * login path reports through the success and failure callbacks the caller supplies, not through
 * return values.
 */
package com.qualaro.robin.kotlin.viewmodel2

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.spoonstream.botella.R
import com.qualaro.robin.storage.FeatureFlags
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.network.AccountApi
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.kotlin.core.model.request.QualaroLoginRequestBody
import com.qualaro.robin.kotlin.repository.SplashRepository
import com.qualaro.utils.StringUtils
import app.product.model.AppConstants
import okhttp3.ResponseBody

class SplashViewModel(private val repository: SplashRepository) : ViewModel() {

    /**
     * Called only from loadSplashImages, on the UI thread, and only when the background view is
     * visible.
     */
    private fun loadBackgroundImage(activity: Activity, bgImageView: ImageView) {
        Glide.with(activity)
            .load(R.drawable.bg_splash)
            .into(bgImageView)
    }

    /**
     * Perform auto login using the saved email and password
     */
    fun autoLogin(onAutoLoginSuccess: () -> Unit, onAutoLoginFailure: (String) -> Unit) {
        // Analytics values take priority over FeatureFlags. A non-empty stored email selects the
        // Analytics password, and FeatureFlags is read only when that email is empty. For example,
        // email "a@b" with an empty Analytics password ends in "no saved login" without ever
        // consulting FeatureFlags.
        try {
            val email = Analytics.get("USER EMAIL", "").toString()
            val password: String

            // Determine email & password source
            if (email.isNotEmpty()) {
                password = Analytics.get("USER PASSWORD", "").toString()
            } else {
                val emailFromPref: String = FeatureFlags.fetchValue("CustomerEmailPrefs")
                val passwordFromPref: String = FeatureFlags.fetchValue("CustomerPassword")

                // Both FeatureFlags values must be non-empty; if either one is missing, the whole
                // attempt fails.
                if (emailFromPref.isEmpty() || passwordFromPref.isEmpty()) {
                    onAutoLoginFailure("no saved login")
                    return
                }

                // The storefront access token is checked after the credentials, so missing
                // credentials are reported first.
                if (AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN.isNullOrEmpty()) {
                    onAutoLoginFailure("Invalid Access token")
                    return
                }

                AccountApi.loginWithCredentials(
                    emailFromPref,
                    passwordFromPref,
                    { onAutoLoginSuccess() },
                    { error -> onAutoLoginFailure(error.message.toString()) }
                )
                // Ends the FeatureFlags path. password is assigned only in the other branch, so
                // the checks below belong to the Analytics path alone.
                return
            }

            // Use email & password from Analytics
            if (email.isEmpty() || password.isEmpty()) {
                onAutoLoginFailure("no saved login")
                return
            }

            if (AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN.isNullOrEmpty()) {
                onAutoLoginFailure("Invalid Access token")
                return
            }

            AccountApi.loginWithCredentials(
                email,
                password,
                { onAutoLoginSuccess() },
                { error -> onAutoLoginFailure(error.message.toString()) }
            )

        } catch (e: Exception) {
            // Any exception thrown while reading stored values or starting the login is logged and
            // turned into the generic "login error" failure. Errors that AccountApi reports
            // through the lambdas above reach the caller with their own message instead.
            MyApplicationKt.logException(e, true)
            e.printStackTrace()
            onAutoLoginFailure("login error")
        }
    }


    /**
     * Login
     * @param loginRequestBody LoginRequestBody instance
     * @param onLoginSuccess ResponseBody data callback
     * @param errorBlock Throwable callback
     * */
    fun login(loginRequestBody: QualaroLoginRequestBody, onLoginSuccess: (ResponseBody) -> Unit, errorBlock: (Throwable) -> Unit){
        // When offline, the call fails immediately with a Throwable whose message is "NO INTERNET
        // CONNECTION" and never touches the repository. When online, the error callback is handed
        // to subscribe ahead of the success callback.
        if (MyApplicationKt.isOnline()){
            (repository.splashLogin(loginRequestBody)).subscribe(errorBlock, onLoginSuccess)
        }
        else errorBlock(Throwable("NO INTERNET CONNECTION"))
    }

    /**
     * Store details call; uses the dynamic base URL when one is set
     * @param query String query to be passed in the store details call
     * @param successBlock ResponseBody success data callback
     * @param errorBlock Error data callback
     * */
    fun queryStorefront(query: String, successBlock: (ResponseBody) -> Unit, errorBlock: (Throwable) -> Unit){
        if (MyApplicationKt.isOnline()){
            // When a dynamic base URL is set, the query argument is not used and the dynamic-URL
            // store request runs instead.
            if(AppConstants.DYNAMIC_BASE_API_URL.isNotEmpty()) {
                (repository.getDevStoreDetailsWithDynamicUrl()).subscribe(errorBlock, successBlock)
            } else {
                (repository.getStoreDetails(query)).subscribe(errorBlock, successBlock)
            }
        }
        else errorBlock(Throwable("NO INTERNET CONNECTION"))
    }

    /**
     * auto login with multipass
     */
    fun multiPassLogin(onAutoLoginSuccess: () -> Unit, onAutoLoginFailure: (String) -> Unit){
        try {
            if (AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN.isNullOrEmpty()){
                onAutoLoginFailure("Invalid Access token")
                return
            }
            // The multipass token is built only after the access-token check passes.
            val accessToken: String = StringUtils.getMultiPassAccessToken()

            AccountApi.loginWithMultiPass(accessToken, {
                onAutoLoginSuccess()
            }, { failure ->
                onAutoLoginFailure(failure.message.toString())
            })
        }catch (e : Exception){
            MyApplicationKt.logException(e, true)
            e.printStackTrace()
            onAutoLoginFailure("login error")
        }
    }

    fun loadSplashImages(bgImageView: ImageView, logoImageView: ImageView, layout: RelativeLayout, activity: Activity) {
        try {
            // The background loads only when its view is already visible; a hidden view keeps
            // whatever it showed before.
            if (bgImageView.visibility == View.VISIBLE) {
                activity.runOnUiThread {
                    loadBackgroundImage(activity, bgImageView)
                }
            }

            Glide.with(activity)
                .load(R.drawable.ic_splash)
                .into(object : DrawableImageViewTarget(logoImageView) {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        // Animated logos get WRAP_CONTENT size and a vertically centred parent
                        // layout; static images keep their existing layout params.
                        if (resource is GifDrawable) {
                            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                            layout.setVerticalGravity(Gravity.CENTER)
                            logoImageView.layoutParams = params
                        }
                        // The superclass call places the drawable into logoImageView, so it must
                        // run for both GIF and non-GIF results.
                        super.onResourceReady(resource, transition)
                    }

                })
        }catch (e : Exception){
            // Failures here are only logged; no callback tells the caller that the images did not
            // load.
            MyApplicationKt.logException(e, true)
            e.printStackTrace()
        }
    }

}
