/*
 * Builds the store list from the geo_locations array of the store data kept in shared preferences.
 * The JSON is read once in onCreate, and each entry becomes a LocationItem handed to
 * GeoLocationAdapter.
 */
package com.qualaro.robin.kotlin.geolocation.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.product.model.LocationItem
import com.qualaro.robin.kotlin.geolocation.adapter.GeoLocationAdapter
import com.spoonstream.botella.R
import org.json.JSONObject

/** The store picker: the store data's locations, each another store (app id) of the brand. */
class GeoLocationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_geo_location)
        // A missing preference falls back to "{}", and a missing data or geo_locations key gives a
        // null array and so an empty list. Stored text that is not JSON makes JSONObject throw
        // here.
        val stores = JSONObject(getSharedPreferences("app_config", MODE_PRIVATE).getString("store_data", "{}")!!)
            .optJSONObject("data")?.optJSONArray("geo_locations")
        findViewById<RecyclerView>(R.id.rvGeoLocations).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = GeoLocationAdapter(this).apply {
                // The !! cannot fail: with a null array the range is 0 until 0, so the lambda
                // never runs.
                locations = (0 until (stores?.length() ?: 0)).map { i ->
                    stores!!.getJSONObject(i).let { store -> LocationItem().apply {
                        // optString gives "" for a key the entry lacks.
                        appid = store.optString("appid")
                        display_name = store.optString("display_name")
                        imageUrl = store.optString("image_url")
                    } }
                }
            }
        }
    }
}
