/*
 * Lists store locations with a name and a flag, and a tap switches the app to the chosen store. If
 * the tapped location is already the stored one, only its display name is saved again and the
 * picker closes. Otherwise the picker and home screen close, clearUserSession wipes login,
 * checkout and local data, the new app id is written to AppConstants and local storage, AppSetup
 * is reset, and the app restarts from SplashActivity. mContext must be an Activity for either
 * path.
 */
package com.qualaro.robin.kotlin.geolocation.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.spoonstream.botella.R
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.ViewIds
import com.qualaro.robin.database.CartHelper
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.storage.FeatureFlags
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivity
import com.qualaro.utils.AppSetup
import com.qualaro.widget.other.FontTextView
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.LocationItem
import app.product.model.UserSession

class GeoLocationAdapter(val mContext: Context) : RecyclerView.Adapter<GeoLocationAdapter.GeoLocationViewHolder>()  {
    /**
     * A plain var with no change notification, so it must be assigned before the list is attached,
     * or the caller must call notify itself.
     */
    var locations: List<LocationItem> = ArrayList()
    /**
     * Created once per adapter and used only by clearUserSession, which closes it.
     */
    private val dbHelper = CartHelper(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeoLocationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_geo_location, parent, false)
        return GeoLocationViewHolder(view)
    }

    override fun onBindViewHolder(holder: GeoLocationViewHolder, position: Int) {
        val location = locations[position]
        // Bind failures, such as a failed image load, are only printed, so the row still gets its
        // click handler below.
        try {
            holder.storeNameView.text = location.display_name
            CommonUtils.loadImage(holder.flagView, location.imageUrl, mContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.itemView.apply {
            setOnClickListener {
                try {
                    // Compares the locally stored geo app id with this row's appid.
                    if (AppConstants.getlocalMultipleGeoAppId(mContext).equals(location.appid)) {
                        AppConstants.setlocalMultipleGeoDisplayName(mContext, location.display_name)
                        (mContext as Activity).finish()
                        return@setOnClickListener
                    }
                    (mContext as Activity).finish()
                    HomeActivity.currentInstance?.finish()
                    clearUserSession()
                    // Turns off the multiple-location flag and empties the cached logo url before
                    // the new app id is set.
                    AppConstants.MULTIPLE_GEO_LOCATION_ENABLED = false
                    AppConstants.APP_LOGO_URL = ""
                    AppConstants.APP_ID = location.appid
                    AppConstants.setlocalMultipleGeoAppId(mContext, location.appid)
                    AppConstants.setlocalMultipleGeoDisplayName(mContext, location.display_name)
                    AppSetup.resetSetup()
                    // SplashActivity receives preview false and the new APP_ID as extras.
                    mContext.startActivity(
                        Intent(
                            mContext,
                            SplashActivity::class.java
                        ).putExtra("preview", false)
                            .putExtra("APP_ID", AppConstants.APP_ID)
                    )
                } catch (e: Exception) {
                    // Exceptions are printed, including a ClassCastException when mContext is not
                    // an Activity; steps that already ran are not undone.
                    e.printStackTrace()
                }
            }
        }
    }

    override fun getItemCount(): Int = locations.size

    /**
     * Giving each position its own view type means a holder is never reused for a different
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class GeoLocationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val storeNameView: FontTextView = itemView.findViewById(ViewIds.tvStoreName)
        val flagView: AppCompatImageView = itemView.findViewById(ViewIds.ivFlag)
    }

    // Clears the stored login, checkout and local data before switching to another store.
    private fun clearUserSession() {
        try {
            AppConfig.clearInstance()
            FeatureFlags.putString("selected_language", "")
            FeatureFlags.remove("APP_ID")
            FeatureFlags.putString("CustomerEmailPrefs", "")
            FeatureFlags.putString("CustomerPassword", "")
            Analytics.put("USER EMAIL", "")
            Analytics.put("USER ID", "")
            Analytics.put("USER PASSWORD", "")
            MyApplicationKt.currentUser = null
            Analytics.put("CHECKOUT_ID", "")
            Analytics.put("CHECKOUT_URL", "")
            Analytics.put("MULTI PASS ENABLE", false)
            Analytics.put("MULTI_PASS_ACCESS_TOKEN", "")
            Analytics.put("GOOGLE SOCIAL LOGIN", false)
            Analytics.put("FACEBOOK SOCIAL LOGIN", false)
            Analytics.put("dontshowagain", false)
            Analytics.put("APP VERSION", "8")
            // The cart, wishlist, search history and recently viewed tables are cleared, the user
            // is logged out and dbHelper is closed only when the session has a user.
            if (MyApplicationKt.session.user != null) {
                CartUtils.clearCartData(dbHelper)
                CartUtils.clearWishlistData(dbHelper)
                CartUtils.clearSearchHistory(dbHelper)
                CartUtils.clearRecentlyViewed(dbHelper)

                if (UserSession.getCurrentUser() != null) {
                    UserSession.logoutUser()
                }
                dbHelper.close()
            }
        } catch (e: Exception) {
            // A failure is logged with the flag true and printed, and the remaining clearing steps
            // are skipped.
            MyApplicationKt.logException(e, true)
            e.printStackTrace()
        }
    }
}
