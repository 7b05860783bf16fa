/*
 * Robolectric tests with native graphics cover the splash, home widget, onboarding and country
 * list screens. storeData builds a store config JSON with the given widgets and saves it through
 * AppConfigSaver, so most screens read it with no server; only the splash test starts the backend.
 * countdown builds a countdown_banner widget whose end time is 93,810 seconds from now, and its
 * extra text adds fields such as start_time. The tests check navigation to home, the splash error,
 * the countdown digits, a delayed widget start, queued main thread work, and the language and
 * country lists.
 */
package com.qualaro.robin.kotlin.ui

import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.kotlin.customWidget.digit.CountdownWidget
import com.qualaro.robin.kotlin.customWidget.replaywidget.ReplayLiveVideoWidget
import com.qualaro.robin.kotlin.ui.countrylistpage.activity.CountryListActivity
import com.qualaro.robin.kotlin.ui.onboarding.activity.OnboardingActivity
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivity
import com.qualaro.robin.network.AppConfigSaver
import com.qualaro.robin.kotlin.viewmodel2.WidgetTimerViewModel
import com.qualaro.robin.storage.FeatureFlags
import com.spoonstream.botella.R
import com.spoonstream.botella.backend.Backend
import com.spoonstream.botella.runMainFor
import com.spoonstream.botella.startBackendForApp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

// Native graphics gives these screens a sandbox of their own, so its NetworkClient (cached base URL) is its own too.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun run(ms: Long) = runMainFor(ms)

    /**
     * $widgets is placed raw into the JSON, so it must be a valid array; an empty buttonColor
     * tests onboarding without a color.
     */
    private fun storeData(widgets: String, buttonColor: String = "#1E88E5") = JSONObject("""{"data": {"config": {}, "theme": {"primary_color": "#000000", "accent_color": "#000000",
        "primary_text_color": "#000000", "toolbar_color": "#FFFFFF", "toolbar_content_color": "#000000", "system_bar_color": "#FFFFFF"},
        "currency": {"price_format": "{{amount}}", "currency_decimal_places": 2}, "add_on_config": {}, "translations": {},
        "onboarding_config": {"enabled": true, "button_color": "$buttonColor", "supported_languages": [{"language_code": "fr", "title": "Français",
        "country_list": [{"country_code": "FR", "country_name": "France"}]}]}, "widgets": $widgets}}""")
        .also { AppConfigSaver.saveAppConfig(it, app) }

    /**
     * The extra text is placed before "widget", so any non-empty value must end with a comma.
     */
    private fun countdown(extra: String) = """{"type": "countdown_banner", "name": "Sale", $extra "widget": {"title": {"name": "Sale in",
        "fontSize": 16, "textColor": "#212121", "fontType": "bold"}, "addOnConfig": {"imageUrl": "", "aspectRatio": 2.0, "end_time": "${now() + 93810}"}}}"""

    /**
     * Times are in seconds, like the end_time and start_time strings.
     */
    private fun now() = System.currentTimeMillis() / 1000

    @Test
    fun splashWithStoreDataReachesHomeWithItsWidgets() {
        // The backend is up only for the splash run and stops in finally, so HomeActivity is built
        // afterwards from the data the splash saved.
        startBackendForApp()
        try {
            // Marking onboarding as done sends the splash to HomeActivity.
            FeatureFlags.setFlag("onboarding_done", true)
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            run(2000)
        } finally { Backend.stop() }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        val widgets = home.findViewById<ViewGroup>(R.id.homeWidgetContainer)
        assertEquals(CountdownWidget::class.java, widgets.getChildAt(0).javaClass)
        // The second child of the widget container is a group whose second child is the replay
        // carousel.
        val carousel = (widgets.getChildAt(1) as ViewGroup).getChildAt(1) as ReplayLiveVideoWidget
        assertEquals(3, carousel.adapter!!.itemCount)
    }

    @Test
    fun splashWithoutTheServerShowsItsError() {
        // No backend is started here, so the splash request fails, the error shows, and nothing is
        // launched.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        run(1500)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.tvSplashError).visibility)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun countdownShowsTheDigitsLeftToItsEndTime() {
        storeData("[${countdown("")}]")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        run(2500)
        // Each unit is two views, tens and ones, for days, hours and minutes, joined into one
        // six-character string.
        val digits = listOf(R.id.days_prefix, R.id.days_suffix, R.id.hrs_prefix, R.id.hrs_suffix, R.id.min_prefix, R.id.min_suffix)
            .joinToString("") { home.findViewById<TextView>(it).text }
        // The end time is 93,810 s ahead, which is 86,400 + 7,200 + 180 + 30.
        assertEquals("010203", digits) // 1 day 2 h 3 min (and under 30 s) left
    }

    @Test
    fun widgetRowGoesLiveWhenItsStartTimePasses() {
        // start_time is 2 s ahead, so the row is hidden at 0.5 s and visible after 4 s.
        storeData("[${countdown("\"start_time\": \"${now() + 2}\",")}]")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val row = home.findViewById<ViewGroup>(R.id.homeWidgetContainer).getChildAt(0)
        run(500)
        assertEquals(View.GONE, row.visibility)
        run(3500)
        assertEquals(View.VISIBLE, row.visibility)
    }

    @Test
    fun homeKeepsOneRefreshOfItsWidgetsAsOneGoesLiveAndNoneOnceClosed() {
        storeData("[${countdown("\"start_time\": \"${now() + 2}\",")}]")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // This asks for the WidgetTimerViewModel that belongs to the home activity, so the posted
        // callbacks can be matched against that instance by identity.
        val viewModel = ViewModelProvider(home.get()).get(WidgetTimerViewModel::class.java)
        val countdown = home.get().findViewById<ViewGroup>(R.id.homeWidgetContainer).getChildAt(0)
        // what is posted to the main thread for this home: its widgets' refresh (which holds their
        // view model) and its countdown's tick
        fun posted() = generateSequence(ReflectionHelpers.getField<Message?>(Looper.getMainLooper().queue, "mMessages")) { ReflectionHelpers.getField(it, "next") }
            .mapNotNull { it.callback }
            .filter { r -> r.javaClass.declaredFields.any { f -> f.isAccessible = true; f.get(r).let { it === viewModel || it === countdown } } }
            .map { if (it.javaClass.name.contains("CountdownWidget")) "tick" else "refresh" }.sorted().toList()
        // The queue is read through the private MessageQueue fields mMessages and next, and each
        // callback is kept only if one of its fields holds this view model or countdown view;
        // sorting makes the order stable.
        run(4000)
        // After the widget has gone live, exactly one refresh and one tick must be queued, not one
        // more per pass.
        assertEquals(listOf("refresh", "tick"), posted())
        home.pause().stop().destroy()
        run(1500)
        // Once the home is destroyed, nothing queued may still refer to its view model or
        // countdown.
        assertEquals(emptyList<String>(), posted())
    }

    @Test
    fun onboardingWithoutAButtonColorListsItsLanguages() {
        storeData("[]", buttonColor = "")
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        assertEquals("Français", onboarding.findViewById<RecyclerView>(R.id.rvLanguages).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<TextView>(R.id.languageButtonId).text)
    }

    @Test
    fun languagePickOpensItsCountryList() {
        storeData("[]")
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val list = onboarding.findViewById<RecyclerView>(R.id.rvLanguages)
        // Tapping the first language saves "fr" as the selected language and starts
        // CountryListActivity, which is then built from that intent.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("fr", FeatureFlags.fetchValue("selected_language"))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(CountryListActivity::class.java.name, next.component!!.className)
        val countries = Robolectric.buildActivity(CountryListActivity::class.java, next).setup().get()
        assertEquals("France", countries.findViewById<RecyclerView>(R.id.rvCountries).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<TextView>(R.id.tvCountryName).text)
    }
}
