package app.cart.limits

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import app.product.model.Product
import com.qualaro.robin.activity.HTMLActivity
import com.spoonstream.botella.R
import org.json.JSONObject

/** The gallery's videos: an image whose alt text names a video ("video", or a video's link) shows a play button. */
object ProductVideoHelper {
    /**
     * A null alt text counts as empty and so has no video. Both matches ignore case, so "Video"
     * and "YOUTU" count too.
     */
    @JvmStatic
    fun hasVideo(altString: String?): Boolean = altString.orEmpty().contains("video", true) || altString.orEmpty().contains("youtu", true)

    @JvmStatic
    fun setupVideoOverlay(json: JSONObject?, overlayImage: ImageView, context: Context, product: Product, altString: String) {
        // Only the play icon is set and made visible. Nothing here ever hides the overlay again.
        overlayImage.setImageResource(R.drawable.ic_baseline_play_arrow_36)
        overlayImage.visibility = View.VISIBLE
    }

    /** A video the page does not play itself (YouTube, another site) opens at the link in the alt text. */
    @JvmStatic
    fun openVideo(altString: String, context: Context, product: Product) {
        // The link starts at the first "http" and any text before it is dropped. With no "http",
        // indexOf gives -1, which is raised to 0, so the whole alt text is passed.
        context.startActivity(Intent(context, HTMLActivity::class.java).putExtra("html", altString.substring(altString.indexOf("http").coerceAtLeast(0)))
            .putExtra("title", product.name).putExtra("progresswheel_enabled", true))
    }
}
