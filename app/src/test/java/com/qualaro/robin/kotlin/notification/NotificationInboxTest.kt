/*
 * Tests what tapping an inbox row starts: a notification that names a product opens that product's
 * details by handle, and a notification of a type the inbox does not handle starts nothing. The
 * backend is started before and stopped after every test, and run lets the main thread work for a
 * set time before views are read.
 */
package com.qualaro.robin.kotlin.notification

import androidx.recyclerview.widget.RecyclerView
import com.qualaro.robin.activity.ProductDetailsActivity
import com.qualaro.robin.kotlin.model.NotificationItem
import com.qualaro.robin.kotlin.notification.activity.NotificationActivity
import com.qualaro.robin.kotlin.notification.adapter.NotificationAdapter
import com.spoonstream.botella.R
import com.spoonstream.botella.backend.Backend
import com.spoonstream.botella.runMainFor
import com.spoonstream.botella.startBackendForApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationInboxTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        startBackendForApp()
    }

    @After
    fun stop() = Backend.stop()

    private fun run(ms: Long = 1000) = runMainFor(ms)

    @Test
    fun aTapOpensTheProductItNamesAndOneOfAnUnknownTypeStays() {
        val inbox = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        run()
        val list = inbox.findViewById<RecyclerView>(R.id.rvNotifications)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ProductDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals("linen-shirt", opened.getStringExtra("product_handle"))

        // The first item is copied with an unhandled type and shown through a new adapter, so the
        // same row layout is tested with only the type changed.
        val unknown = (list.adapter as NotificationAdapter).items[0].copy(type = "collection", value = "summer")
        list.adapter = NotificationAdapter(arrayListOf<NotificationItem>(unknown), inbox, inbox)
        run(200)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // nextStartedActivity removes the intent it returns, so the product intent already read
        // above cannot affect this null check.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
