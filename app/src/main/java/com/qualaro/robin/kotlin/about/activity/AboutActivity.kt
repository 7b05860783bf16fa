/*
 * Reads the saved store data from the "app_config" preferences and takes data.about_page from it.
 * Gson turns that array into AboutScreenConfig items, and AddonsAdapter shows them in a vertical
 * list.
 */
package com.qualaro.robin.kotlin.about.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qualaro.robin.kotlin.about.adapter.AddonsAdapter
import com.qualaro.robin.kotlin.data.model.about.AboutScreenConfig
import com.spoonstream.botella.R
import org.json.JSONObject

/** The about page: the store data's about sections. */
class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // A missing store_data entry parses as "{}", and a missing data or about_page gives "[]",
        // so the list is then empty.
        val sections = JSONObject(getSharedPreferences("app_config", MODE_PRIVATE).getString("store_data", "{}")!!)
            .optJSONObject("data")?.optJSONArray("about_page")?.toString() ?: "[]"
        findViewById<RecyclerView>(R.id.rvAbout).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = AddonsAdapter(this, Gson().fromJson<List<AboutScreenConfig>>(sections, object : TypeToken<List<AboutScreenConfig>>() {}.type), this)
        }
    }
}
