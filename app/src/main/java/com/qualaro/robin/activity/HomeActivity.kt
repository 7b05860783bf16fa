/*
 * Builds the home screen from the store data JSON saved in the app_config preferences. Each entry
 * of data.widgets becomes a countdown banner or a replay carousel row, and other types are
 * skipped. A row with a start or end time gets its first visibility from WidgetTimerController, is
 * saved as a WidgetTimer record through WidgetTimerViewModel, and afterwards follows that view
 * model's list, matched back to rows by index in the JSON array. Header buttons open other
 * screens; onResume refreshes the sign-in and cart labels, and a leaflet registration may run.
 */
package com.qualaro.robin.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.product.model.AppConstants
import app.product.model.LocationItem
import app.product.model.UserSession
import com.qualaro.robin.database.CartUtils
import com.qualaro.robin.kotlin.account.activity.MyAccountActivity
import com.qualaro.robin.kotlin.customWidget.digit.CountdownWidget
import com.qualaro.robin.kotlin.customWidget.digit.WidgetTimerController
import com.qualaro.robin.kotlin.customWidget.replaywidget.ReplayLiveVideoWidget
import com.qualaro.robin.kotlin.data.database.entity.WidgetTimer
import com.qualaro.robin.kotlin.integrations.liveVideo.replayLiveVideo.activity.ReplayLiveVideoActivity
import com.qualaro.robin.kotlin.integrations.liveVideo.replayLiveVideo.fragment.ReplayLiveVideoFragment
import com.qualaro.robin.kotlin.login.activity.LoginActivity
import com.qualaro.robin.kotlin.notification.activity.NotificationActivity
import com.qualaro.robin.kotlin.about.activity.AboutActivity
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.kotlin.data.model.request.LeafletRegisterRequestBody
import com.qualaro.robin.kotlin.geolocation.activity.GeoLocationActivity
import com.qualaro.robin.kotlin.layout.RatingDialog
import com.qualaro.robin.kotlin.ui.growaverewards.activity.GrowaveRewardsActivity
import com.qualaro.robin.kotlin.viewmodel.LeafletViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.LeafletViewModel
import com.qualaro.robin.kotlin.strings.CartStrings
import com.qualaro.robin.kotlin.viewmodel2.WidgetTimerViewModel
import com.qualaro.utils.TranslationUtils
import com.spoonstream.botella.R
import org.json.JSONObject

/** The home page: the store data's widgets, each shown while its start and end times allow. */
class HomeActivity : AppCompatActivity() {
    companion object {
        /**
         * Points at the most recently created home screen for as long as it lives.
         */
        var currentInstance: Activity? = null
    }

    /**
     * Maps a widget's index in data.widgets to its row. Skipped widgets leave gaps, so index 2 can
     * exist without index 1, and timer records carry the same index.
     */
    private val rows = HashMap<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentInstance = this
        setContentView(R.layout.activity_home)
        findViewById<TextView>(R.id.tvHomeTitle).text = AppConstants.APP_NAME
        findViewById<View>(R.id.tvHomeCart).setOnClickListener { startActivity(Intent(this, CartActivity::class.java)) }
        findViewById<View>(R.id.btnHomeAccount).setOnClickListener {
            // The user is read at click time, so after a sign-in made since the screen opened, the
            // click goes to the account page.
            startActivity(Intent(this, if (UserSession.getCurrentUser() == null) LoginActivity::class.java else MyAccountActivity::class.java))
        }
        // the inbox, the about page, rewards, the store picker; the rating prompt counts this launch
        findViewById<View>(R.id.btnHomeNotifications).setOnClickListener { startActivity(Intent(this, NotificationActivity::class.java)) }
        findViewById<View>(R.id.btnHomeAbout).setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }
        findViewById<View>(R.id.btnHomeRewards).setOnClickListener { startActivity(Intent(this, GrowaveRewardsActivity::class.java)) }
        findViewById<View>(R.id.btnHomeStores).setOnClickListener { startActivity(Intent(this, GeoLocationActivity::class.java)) }
        // The store picker button is hidden when multiple geo locations are off, but its click
        // listener stays set.
        findViewById<View>(R.id.btnHomeStores).visibility = if (AppConstants.MULTIPLE_GEO_LOCATION_ENABLED) View.VISIBLE else View.GONE
        // This is skipped when the activity is recreated from saved state, for example after a
        // configuration change, so the prompt check runs once per fresh creation.
        if (savedInstanceState == null) RatingDialog().showIfDue(true, this)
        registerLeaflet()
        val container = findViewById<LinearLayout>(R.id.homeWidgetContainer)
        val controller = WidgetTimerController()
        val timers = ArrayList<WidgetTimer>()
        // A missing store_data falls back to an empty object, and a missing data or widgets key
        // leaves widgets null, which the loop treats as zero entries. Stored text that is not
        // valid JSON throws here.
        val widgets = JSONObject(getSharedPreferences("app_config", MODE_PRIVATE).getString("store_data", "{}")!!)
            .optJSONObject("data")?.optJSONArray("widgets")
        for (position in 0 until (widgets?.length() ?: 0)) {
            val json = widgets!!.getJSONObject(position)
            // A type with no view skips the rest of the loop body, so it gets neither a row nor a
            // timer record.
            val row = widgetView(json) ?: continue
            container.addView(row)
            rows[position] = row
            // optString gives an empty string for a missing key, and ifEmpty turns that into null
            // so only real times count below.
            val start = json.optString("start_time").ifEmpty { null }
            val end = json.optString("end_time").ifEmpty { null }
            // A widget with neither time is always shown and never tracked. With either time, it
            // starts visible only if isLiveNow says so, and a record is queued with its index,
            // name, type, times and that first state.
            if (start != null || end != null) {
                val live = controller.isLiveNow(start, end)
                row.visibility = if (live) View.VISIBLE else View.GONE
                timers.add(WidgetTimer(0, position, json.optString("name"), json.optString("type"), start, end, live))
            }
        }
        val timerViewModel = ViewModelProvider(this).get(WidgetTimerViewModel::class.java)
        timerViewModel.insertAll(timers)
        // The records are inserted before the observer is attached, and each emitted list then
        // overrides the first visibility. A record whose isWidgetVisible is null or false hides
        // its row, and an index with no row is ignored.
        timerViewModel.widgetTimers.observe(this) { list ->
            list.forEach { rows[it.position]?.visibility = if (it.isWidgetVisible == true) View.VISIBLE else View.GONE }
        }
        // This is called only after the records are queued and the observer is attached.
        controller.observeWidgetData(this, timerViewModel, true)
    }

    /**
     * Builds one row, or returns null for an unsupported type. The title and addOnConfig fall back
     * to empty JSON objects, so the reads below never meet null.
     */
    private fun widgetView(json: JSONObject): View? {
        val widget = LocationItem.Widget().apply {
            title = json.optJSONObject("widget")?.optJSONObject("title") ?: JSONObject()
            addOnConfig = json.optJSONObject("widget")?.optJSONObject("addOnConfig") ?: JSONObject()
        }
        val config = widget.addOnConfig
        return when (json.optString("type")) {
            "countdown_banner" -> CountdownWidget(this, listOf(LocationItem().also {
                it.widget = widget
                it.imageUrl = config.optString("imageUrl")
                // aspectRatio falls back to 1.0 when it is missing or not a number.
                it.aspectRatio = config.optDouble("aspectRatio", 1.0)
            }))
            "replay_carousel" -> LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(this@HomeActivity).apply {
                    text = TranslationUtils.translate(widget.title.optString("translate_key"), widget.title.optString("name"))
                    setTextAppearance(R.style.HomeWidgetTitle)
                })
                val items = json.optJSONArray("items")
                // Each entry of the widget's items array becomes one LocationItem in order; a
                // missing array gives an empty carousel.
                val videos = (0 until (items?.length() ?: 0)).map { i -> replay(items!!.getJSONObject(i), json, config) }
                addView(ReplayLiveVideoWidget(this@HomeActivity, widget.title, config.optBoolean("view_all_enabled"), config.optBoolean("views_count_enabled")).also {
                    it.setVideoData(videos, config, 0)
                    // A card opens its replay, which reads the id and title the player is handed
                    it.setOnVideoClickListener(object : ReplayLiveVideoWidget.OnVideoClickListener {
                        override fun onVideoClick(position: Int) {
                            // position indexes the same videos list handed to setVideoData, so
                            // cards and entries stay aligned.
                            ReplayLiveVideoFragment.replayId = videos[position].value
                            ReplayLiveVideoFragment.titleText = videos[position].liveVideoName
                            startActivity(Intent(this@HomeActivity, ReplayLiveVideoActivity::class.java))
                        }
                    })
                })
            }
            else -> null
        }
    }

    /**
     * Copies one carousel item. video_count comes from the widget's addOnConfig and
     * replay_widget_type from the widget entry, so every item of one carousel shares those two
     * values.
     */
    private fun replay(item: JSONObject, widget: JSONObject, config: JSONObject) = LocationItem().apply {
        value = item.optString("value")
        liveVideoName = item.optString("live_video_name")
        translatekey = item.optString("translate_key")
        thumbnailImage = item.optString("thumbnail_image")
        viewerCount = item.optInt("viewer_count")
        startTime = item.optString("start_time")
        endTime = item.optString("end_time")
        videoCount = config.optInt("video_count")
        replayWidgetType = widget.optString("replay_widget_type")
    }

    /** The account entry, and the cart entry with the number of lines in the cart. */
    override fun onResume() {
        super.onResume()
        // These are read on every resume, so signing in or out on another screen updates the
        // rewards entry and account label when the user comes back.
        findViewById<View>(R.id.btnHomeRewards).visibility = if (UserSession.getCurrentUser() == null) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.btnHomeAccount).setText(if (UserSession.getCurrentUser() == null) R.string.sign_in else R.string.my_account)
        // The figure is the size of the list getCartProducts returns; it is read on each resume,
        // so returning from the cart shows the current count.
        findViewById<TextView>(R.id.tvHomeCart).text = getString(R.string.home_cart,
            TranslationUtils.translate(CartStrings.cartTitle_val, getString(R.string.cart_title)), CartUtils.getCartProducts(null, "").size)
    }

    /** The leaflet price test registers once when the store data enables it; its session token is kept. */
    private fun registerLeaflet() {
        val leaflet = JSONObject(getSharedPreferences("app_config", MODE_PRIVATE).getString("store_data", "{}")!!)
            .optJSONObject("data")?.optJSONObject("config")?.optJSONObject("leaflet") ?: return
        // Registration is skipped when the feature is disabled or a token is already stored, so a
        // success is not repeated. A failure stores nothing, so registration is tried again on the
        // next creation.
        if (!leaflet.optBoolean("enabled") || Analytics.get("LEAFLET_SESSION_TOKEN", "").toString().isNotEmpty()) return
        val products = leaflet.optJSONArray("products")
        // The product list holds every string of leaflet.products in order. A null session token
        // is stored empty, which the check above treats as not registered.
        ViewModelProvider(this, LeafletViewModelFactory(this)).get(LeafletViewModel::class.java).registerLeaflet(
            LeafletRegisterRequestBody(leaflet.optString("name"), (0 until (products?.length() ?: 0)).map { products!!.getString(it) }),
            { Analytics.put("LEAFLET_SESSION_TOKEN", it.sessionToken.orEmpty()) }, {})
    }

    override fun onDestroy() {
        // Cleared only if it still points here, so destroying an older home screen does not clear
        // a newer one that replaced it.
        if (currentInstance === this) currentInstance = null
        super.onDestroy()
    }
}
