package com.qualaro.robin.kotlin.about.adapter

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.data.model.about.AboutScreenConfig
import com.qualaro.robin.kotlin.layout.CommonUtils
import com.qualaro.utils.StringUtils
import com.qualaro.utils.TranslationUtils
import app.product.model.AppConfig
import org.json.JSONArray

/**
 * Adapter class for populating About page sections.
 */
class AddonsAdapter(
    private var mContext: Context,
    private var addonsItem: List<AboutScreenConfig>,
    private var activity: FragmentActivity
) : RecyclerView.Adapter<AddonsAdapter.AddonViewHolder>() {

    override fun getItemCount(): Int {
        return addonsItem.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddonViewHolder {
        // Inflate the layout for the about item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_about_us, parent, false)
        return AddonViewHolder(view)
    }

    private fun loadHtmlContent(view: WebView, item: AboutScreenConfig) {
        view.visibility = View.VISIBLE
        // Set up a WebChromeClient.
        view.webChromeClient = WebChromeClient()
        // Enable file access.
        view.settings.allowFileAccessFromFileURLs = true
        // The section name is stored on the view's tag, so the WebView can be matched back to its
        // section.
        view.tag = item.name
        view.settings.allowFileAccess = true
        view.setBackgroundColor(Color.TRANSPARENT)
        // Don't use a cache.
        view.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Enable hardware acceleration for newer Android versions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        // Enable Javascript.
        view.settings.javaScriptEnabled = true
        // Set the textZoom by setting the LayoutAlgorithm to TEXT_AUTOSIZING.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        }
        try {
            // The viewport meta tag is placed first so the page renders at device width. finalHtml
            // is appended next, then content, and that order is kept in the output.
            var html: String = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" /> "
            // Append the final HTML document string
            val finalHtml = item.config?.finalHtml
            if (item.config != null && finalHtml != null) {
                html += finalHtml
            }
            val content = item.config?.content
            if (item.config != null && content != null) {
                html += content
            }
            // translate html text if multi language enabled
            if (AppConfig.multiLanguageEnabled) {
                // JSONArray(item.data) throws if data cannot be parsed. The catch below then logs
                // the error and the page is never loaded.
                html = TranslationUtils.translateHtml(html, JSONArray(item.data))
            }
            // The empty base URL and empty history URL mean relative links have no base to resolve
            // against.
            view.loadDataWithBaseURL("", html, "text/html", "utf-8", "")
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
            e.printStackTrace()
        }
    }

    override fun onBindViewHolder(holder: AddonViewHolder, position: Int) {
        val item = addonsItem[position]
        // Show title of the section if not hidden
        if (item.title?.showTitle!!) {
            var titleText: CharSequence = StringUtils.formatText(item.title?.name)
            val translateKey = item.title?.translateKey
            if (translateKey != null) {
                // check translated string is present, if available then set else not
                val translatedText = TranslationUtils.translate(translateKey)
                // An empty translation keeps the formatted default name rather than blanking the
                // title.
                if (translatedText.length > 0){
                    titleText =  translatedText
                }
            }
            //  Remove all new line characters.
            val title = Regex("\n").replace(titleText, "")
            holder.tvTitle.text = title
            holder.tvTitle.visibility = View.VISIBLE
            // parseColor throws on a null or malformed textColor, such as one without a leading
            // '#'.
            holder.tvTitle.setTextColor(Color.parseColor(item.title?.textColor))
            val textSize = item.title?.fontSize
            // fontSize is required when the title is shown and is read in sp units.
            holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize!!.toFloat())
        } else {
            // Hide title
            holder.tvTitle.visibility = View.GONE
        }

        item.config?.let {
            it.padding?.let { padding ->
                padding.toInt().let {
                    holder.aboutListLayout.requestLayout()
                    // Padding given in dp is converted to px and applied as equal margins on all
                    // four sides.
                    val newPadding = CommonUtils.dpToPx(padding).toInt()
                    // This cast requires the parent layout to supply FrameLayout params; any other
                    // parent throws here.
                    val params = holder.aboutListLayout.layoutParams as FrameLayout.LayoutParams;
                    params.setMargins(newPadding, newPadding, newPadding, newPadding)
                }
            }
        }

        // Show the data list for simpleList sections
        if (item.type.contains("simpleList")) {
            var layoutManager: LinearLayoutManager = LinearLayoutManager(mContext)
            holder.dataAdapter.layoutManager = layoutManager
            val adapter = AboutDataAdapter(mContext, item.data?.toList(), activity, item)
            holder.dataAdapter.adapter = adapter
            holder.dataAdapter.visibility = View.VISIBLE
        } else {
            holder.dataAdapter.visibility = View.GONE
        }
        // HTML is loaded only when show is true and content is non-empty. Content that is null or
        // empty skips the load, even if finalHtml is set, and leaves the WebView hidden.
        holder.htmlContent.visibility = View.GONE
        item.show?.let {
            if (it) {
                // Load the HTML content if it is not null or empty
                item.config?.content?.let {
                    if (it.length > 0) {
                        loadHtmlContent(holder.htmlContent, item)
                    }
                }
            }
        }
    }

    /**
     * Views are looked up once per holder, using ids from ViewIds, and are then reused across
     * binds.
     */
    class AddonViewHolder(
        itemView: View,
        // View for the section title
        var tvTitle: CustomTextView = itemView.findViewById(ViewIds.tvTitle),
        // RecyclerView for displaying additional data within the section
        var dataAdapter: RecyclerView = itemView.findViewById(ViewIds.dataAdapter),
        // WebView for displaying HTML content within the section
        var htmlContent: WebView = itemView.findViewById(ViewIds.htmlContent),
        // ConstraintLayout for the about list layout
        var aboutListLayout: ConstraintLayout = itemView.findViewById(ViewIds.aboutListLayout)
    ) : RecyclerView.ViewHolder(itemView)

}
