/*
 * Tests the app-rating prompt: its message text, and when the home screen shows it across repeated
 * launches. promptMessage shows the dialog on a bare activity and reads the message of the latest
 * alert dialog, so each call reflects the translations set just before it. The launch test relies
 * on the prompt's due state carrying over between activities built in the same test.
 */
package com.qualaro.robin.kotlin.layout

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import app.product.model.AppConfig
import com.qualaro.robin.activity.HomeActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RatingDialogTest {

    private fun promptMessage(): CharSequence {
        RatingDialog().showIfDue(false, Robolectric.buildActivity(Activity::class.java).setup().get())
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message
    }

    @Test
    fun thePromptUsesTheStoreTranslationElseTheAppText() {
        AppConfig.translations = JSONObject()
        assertEquals("If you enjoy using Botella please take a moment to rate it. Thanks for your support!", promptMessage())
        // The {{APP_NAME}} placeholder in a store translation is replaced by the same app name
        // that the built-in text uses.
        AppConfig.translations = JSONObject().put("rate_app_popup_message", "Gefällt dir {{APP_NAME}}? Bewerte uns!")
        assertEquals("Gefällt dir Botella? Bewerte uns!", promptMessage())
    }

    @Test
    fun homeShowsThePromptOnTheLaunchThatMakesItDueAndNotBeforeAndRemindLaterBringsItBack() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(prompt.isShowing)
        // Remind later is the neutral button, and the looper is idled so its click handling runs
        // before the next launch.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The next launch shows no new dialog, and the launch after that shows a fresh one.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog())
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().let { it !== prompt && it.isShowing })
    }
}
