/*
 * Loads the url extra in a WebView with JavaScript on, shows the screenName extra as the title,
 * and hides the progress view when a page finishes loading.
 */
package com.qualaro.robin.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.spoonstream.botella.R

/** The in-app browser: a web page (extra url) under its title (extra screenName). */
class BrowserActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_html)
        findViewById<TextView>(R.id.tvHtmlTitle).text = intent.getStringExtra("screenName")
        val progress = findViewById<View>(R.id.pbHtml)
        findViewById<WebView>(R.id.wvHtml).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                // Each finished load sets GONE again, which leaves an already hidden view as it
                // is.
                override fun onPageFinished(view: WebView, url: String?) { progress.visibility = View.GONE }
            }
            loadUrl(intent.getStringExtra("url").orEmpty())
        }
    }
}
