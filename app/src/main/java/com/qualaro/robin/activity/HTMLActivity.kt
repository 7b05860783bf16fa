/*
 * Shows either a web address or raw HTML from the html extra in a WebView with JavaScript on. The
 * title bar and the progress view can each be turned off by extras, and the progress view hides
 * once a page finishes.
 */
package com.qualaro.robin.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.spoonstream.botella.R

/** A web page (extras html: a link or HTML, title, progresswheel_enabled, hide_titlebar). */
class HTMLActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_html)
        val html = intent.getStringExtra("html").orEmpty()
        findViewById<TextView>(R.id.tvHtmlTitle).apply {
            text = intent.getStringExtra("title")
            // Without the hide_titlebar extra, the title stays visible.
            visibility = if (intent.getBooleanExtra("hide_titlebar", false)) View.GONE else View.VISIBLE
        }
        val progress = findViewById<View>(R.id.pbHtml)
        // The progress view starts hidden unless progresswheel_enabled is true; a finished page
        // hides it in either case.
        progress.visibility = if (intent.getBooleanExtra("progresswheel_enabled", false)) View.VISIBLE else View.GONE
        findViewById<WebView>(R.id.wvHtml).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) { progress.visibility = View.GONE }
            }
            // Any value that starts with http, https included, is loaded as a URL; anything else
            // is rendered as UTF-8 HTML text with no base URL.
            if (html.startsWith("http")) loadUrl(html) else loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
    }
}
