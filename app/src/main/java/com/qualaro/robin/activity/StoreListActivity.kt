/*
 * Lists the pickup stores fetched from TelrivelApi and returns the customer's pick through two
 * static fields that outlive this page. When the list opens, the earlier pick is shown as
 * selected.
 */
package com.qualaro.robin.activity

import android.os.Bundle
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import app.telrivel.ui.PickupStoreAdapter
import app.telrivel.ui.TelrivelApi
import com.qualaro.robin.network.ResultCallback
import com.qualaro.widget.other.MessageDialog
import com.spoonstream.botella.R
import org.json.JSONArray

/** The pickup stores on a page of their own; the one picked goes back to the cart as [selectedStoreIndex] into [stores]. */
class StoreListActivity : AppCompatActivity() {
    /**
     * -1 means nothing has been picked yet; both fields persist across openings, so the last pick
     * stays highlighted.
     */
    companion object {
        @JvmField var selectedStoreIndex = -1
        @JvmField var stores: TelrivelApi.TelrivelLookupResult? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_list)
        val list = findViewById<ListView>(R.id.store_lists)
        TelrivelApi.fetchPickupLocations(object : ResultCallback<TelrivelApi.TelrivelLookupResult> {
            override fun onSuccess(result: TelrivelApi.TelrivelLookupResult) {
                list.adapter = PickupStoreAdapter(this@StoreListActivity, result.locations).apply { setSelectedPosition(selectedStoreIndex) }
                // A tap stores the position together with the whole result it indexes into, then
                // closes the page.
                list.setOnItemClickListener { _, _, position, _ ->
                    selectedStoreIndex = position
                    stores = result
                    finish()
                }
            }

            // The message "generic" is swapped for the long generic error text; a null message
            // shows as empty.
            override fun onFailure(message: String?) =
                MessageDialog().show(this@StoreListActivity, "", if (message == "generic") getString(R.string.generic_long_error_message) else message.orEmpty())
        }, 0, JSONArray())
    }
}
