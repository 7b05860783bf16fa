/*
 * Each test saves the store data fetched from the backend as the app config, then builds a screen
 * and runs the main thread with run so network replies and layout can settle before views are
 * read. The about page test reads the section list and the nested link list inside the second
 * section. The store picker test checks which activity a tap starts and which app id it passes.
 * The home test compares the analytics token across two launches. Frames are paused in setup, so
 * views change only when run moves the clock.
 */
package com.qualaro.robin.kotlin.about

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.product.model.AppConstants
import com.qualaro.robin.activity.BrowserActivity
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.http.RequestHelper
import com.qualaro.robin.kotlin.about.activity.AboutActivity
import com.qualaro.robin.kotlin.geolocation.activity.GeoLocationActivity
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivity
import com.qualaro.robin.network.AppConfigSaver
import com.spoonstream.botella.R
import com.spoonstream.botella.backend.Backend
import com.spoonstream.botella.runMainFor
import com.spoonstream.botella.startBackendForApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** Screens over the store data: the about page's sections, the store picker's locations, home's leaflet price test. */
@RunWith(RobolectricTestRunner::class)
class StoreDataScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun storeData() {
        // frames only as the clock is moved on: home's countdowns animate without end, and a frame
        // that moves the clock itself would keep idle() from ever running out of due work
        ShadowChoreographer.setPaused(true)
        // The backend has to be up before the config below is fetched from it over HTTP.
        startBackendForApp()
        // Every test starts from the store data saved here; the long-page test replaces it with
        // its own extended copy before opening the screen.
        AppConfigSaver.saveAppConfig(RequestHelper.getJson(AppConstants.BASE_API_URL + "/v2/storedata?appid=botella"), app)
    }

    @After
    fun stop() = Backend.stop()

    /**
     * Defaults to 500 ms; the scroll loop uses shorter 100 ms steps.
     */
    private fun run(ms: Long = 500) = runMainFor(ms)

    @Test
    fun theAboutPagesListRowOpensItsLink() {
        val sections = Robolectric.buildActivity(AboutActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rvAbout)
        run()
        assertEquals("Botella, clothes and hats since 2012", sections.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The second section is the list kind, and its rows sit in a nested RecyclerView.
        val links = sections.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.dataAdapter)
        // Taps the title view of the third row in that nested list.
        links.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.tvTitle).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, opened.component!!.className)
        assertEquals("http://127.0.0.1:8765/pages/shipping", opened.getStringExtra("url"))
    }

    @Test
    fun aLongAboutPageScrolledShowsEachSectionsOwnTitleListAndHtml() {
        val store = RequestHelper.getJson(AppConstants.BASE_API_URL + "/v2/storedata?appid=botella")
        val about = store.getJSONObject("data").getJSONArray("about_page") // a title, a list and an HTML story
        // Appends copies of the first three sections four times, giving 3 + 12 = 15 sections.
        // Position p is then always the same kind as p % 3, so every row of a scrolled list has a
        // known layout.
        repeat(4) { for (i in 0 until 3) about.put(about.getJSONObject(i)) }
        AppConfigSaver.saveAppConfig(store, app)
        val sections = Robolectric.buildActivity(AboutActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rvAbout)
        run()
        // Eight 150 px scrolls move the list 1200 px down, with 100 ms of main-thread time after
        // each so recycled rows are bound again.
        repeat(8) { sections.scrollBy(0, 150); run(100) }
        val shown = (0 until sections.childCount).map { sections.getChildAt(it) }.map { row ->
            listOf(R.id.tvTitle, R.id.dataAdapter, R.id.htmlContent).map { row.findViewById<View>(it).visibility == View.VISIBLE } }
        // Kind 0 shows only a title, kind 1 a title and the link list, and kind 2 only the HTML.
        // For example, a row at adapter position 7 is kind 1 and must show the title and the list
        // but no HTML. A recycled row that keeps the views of its previous kind fails this
        // row-by-row check.
        val expected = (0 until sections.childCount).map { sections.getChildAdapterPosition(sections.getChildAt(it)) % 3 }
            .map { listOf(listOf(true, false, false), listOf(true, true, false), listOf(false, false, true))[it] }
        assertEquals(expected, shown)
    }

    @Test
    fun pickingAnotherStoreRestartsTheSplashWithItsAppId() {
        // Starts from the first store's app id, so the picker's second row is a different store.
        AppConstants.setlocalMultipleGeoAppId(app, "botella")
        val picker = Robolectric.buildActivity(GeoLocationActivity::class.java).setup().get()
        run()
        // Position 1 is the second location.
        picker.findViewById<RecyclerView>(R.id.rvGeoLocations).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val splash = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        assertEquals("botella-fr", splash.getStringExtra("APP_ID"))
        // The choice is also saved locally, not only passed to the splash.
        assertEquals("botella-fr", AppConstants.getlocalMultipleGeoAppId(app))
        assertTrue(picker.isFinishing)
        // AppConstants.APP_ID is global state that later tests share, so it is set back after the
        // pick.
        AppConstants.APP_ID = "botella"
    }

    @Test
    fun homeRegistersTheLeafletPriceTestOnceAndKeepsItsToken() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        run()
        // Read with an empty default, so a missing token fails the prefix check instead of
        // throwing.
        val token = Analytics.get("LEAFLET_SESSION_TOKEN", "").toString()
        assertTrue(token.startsWith("leaflet-1-"))
        // A second home launch in the same process must find the saved token and not register
        // again; any newly issued token would fail the equality check below.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        run()
        assertEquals(token, Analytics.get("LEAFLET_SESSION_TOKEN", ""))
    }
}
