package com.qualaro.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import app.product.model.AppConstants
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.kotlin.layout.JwtTokenBuilder
import com.qualaro.robin.kotlin.strings.QuantityLabels
import com.qualaro.robin.storage.FeatureFlags
import com.spoonstream.botella.R
import java.net.URLEncoder
import java.security.NoSuchAlgorithmException

object StringUtils {
    /** [value] encoded for a URL query parameter. */
    @JvmStatic
    fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    /** [value] as it was before [encode]. */
    @JvmStatic
    fun decode(value: String): String = java.net.URLDecoder.decode(value, "UTF-8")

    /** [url] with its spaces encoded, as it is sent and signed. */
    @JvmStatic
    fun prepareUrl(url: String): String = url.replace(" ", "%20")

    /** The Authorization header of a request: the signed route and method. */
    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun buildAuthorization(url: String, method: String): String = JwtTokenBuilder().buildToken(url, method)

    /** The grey shown while an image loads; transparent when the store hides it. */
    @JvmStatic
    fun getPlaceholderDrawable(context: Context, hidePlaceholderColor: Boolean): Drawable =
        ColorDrawable(if (hidePlaceholderColor) Color.TRANSPARENT else context.getColor(R.color.placeholder))

    @JvmStatic
    fun getPlaceholderImage(): Int = R.drawable.ic_placeholder

    @JvmStatic
    fun isOnline(context: Context): Boolean = MyApplicationKt.isOnline()

    /** The name of the merchant's user signed in to the preview app. */
    @JvmStatic
    fun getUserName(): String = Analytics.get("CUSTOMER NAME", "").toString()

    @JvmStatic
    fun showToast(context: Context, message: String) = android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()

    /** The no-internet alert; [onRetry] runs when it is closed. */
    @JvmStatic
    fun showNoInternetAlert(activity: Activity, onRetry: (() -> Unit)?, message: String) {
        AlertDialog.Builder(activity)
            .setTitle(TranslationUtils.translate(QuantityLabels.noInternetTitle, activity.getString(R.string.no_internet)))
            .setMessage(message.ifEmpty { TranslationUtils.translate(QuantityLabels.internetMessage, activity.getString(R.string.please_make_sure_you_are_connected_to_an_active)) })
            .setPositiveButton(TranslationUtils.translate(QuantityLabels.retryLabel, activity.getString(R.string.retry))) { _, _ -> onRetry?.invoke() }
            .show()
    }

    const val MULTIPASS_TOKEN = "MultiPassToken"

    /** The multipass token the server gave at the last OTP login; "" when none. */
    @JvmStatic
    fun getMultiPassAccessToken(): String = FeatureFlags.fetchValue(MULTIPASS_TOKEN)

    @JvmStatic
    fun isColorDark(color: Int): Boolean = ColorUtils.calculateLuminance(color) < 0.5

    /** Whether bars take the toolbar colours (a light toolbar) rather than the system bar colour. */
    @JvmStatic
    fun useToolbarColors(): Boolean = !isColorDark(Color.parseColor(AppConstants.TOOLBAR_COLOR))

    /** Two-digit numbers, as a timer shows them: 5 is "05". */
    @JvmStatic
    fun numberFormat(): java.text.NumberFormat = java.text.DecimalFormat("00")

    /** [value] as a Firebase key: the characters Firebase refuses in keys (. # $ [ ] /) become "_". */
    @JvmStatic
    fun toKey(value: String?): String = safe(value).replace(Regex("[.#$\\[\\]/]"), "_")

    /** [value], or "" for null. */
    @JvmStatic
    fun safe(value: String?): String = value ?: ""
}
