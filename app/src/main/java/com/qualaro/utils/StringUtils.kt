package com.qualaro.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.DeliveryZone
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.kotlin.layout.JwtTokenBuilder
import com.qualaro.robin.kotlin.strings.QuantityLabels
import com.qualaro.robin.storage.FeatureFlags
import com.qualaro.widget.other.MessageDialog
import com.spoonstream.botella.R
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.net.URLEncoder
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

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
        // Only the retry button runs onRetry; closing the dialog another way does not. An empty
        // message shows the translated default.
        AlertDialog.Builder(activity)
            .setTitle(TranslationUtils.translate(QuantityLabels.noInternetTitle, activity.getString(R.string.no_internet)))
            .setMessage(message.ifEmpty { TranslationUtils.translate(QuantityLabels.internetMessage, activity.getString(R.string.please_make_sure_you_are_connected_to_an_active)) })
            .setPositiveButton(TranslationUtils.translate(QuantityLabels.retryLabel, activity.getString(R.string.retry))) { _, _ -> onRetry?.invoke() }
            .show()
    }

    /**
     * The preference key the token is kept under in FeatureFlags.
     */
    const val MULTIPASS_TOKEN = "MultiPassToken"

    /** The multipass token the server gave at the last OTP login; "" when none. */
    @JvmStatic
    fun getMultiPassAccessToken(): String = FeatureFlags.fetchValue(MULTIPASS_TOKEN)

    /**
     * Luminance runs from 0 (black) to 1 (white); below 0.5 counts as dark.
     */
    @JvmStatic
    fun isColorDark(color: Int): Boolean = ColorUtils.calculateLuminance(color) < 0.5

    /** Whether bars take the toolbar colours (a light toolbar) rather than the system bar colour. */
    @JvmStatic
    fun useToolbarColors(): Boolean = !isColorDark(Color.parseColor(AppConstants.TOOLBAR_COLOR))

    /** The minmaxify message of a product's quantity multiple, e.g. "{{ProductName}} comes in packs of {{ProductQuantityMultiple}}". */
    @JvmStatic
    fun showMultipleAlert(template: String?, productName: String, multiple: String, context: Context, activity: Activity) =
        showLimitAlert(template, "{{ProductQuantityMultiple}}", productName, multiple, activity)

    @JvmStatic
    fun showMinimumAlert(template: String?, productName: String, minimum: String, context: Context, activity: Activity) =
        showLimitAlert(template, "{{ProductMinQuantity}}", productName, minimum, activity)

    @JvmStatic
    fun showMaximumAlert(template: String?, productName: String, maximum: String, context: Context, activity: Activity) =
        showLimitAlert(template, "{{ProductMaxQuantity}}", productName, maximum, activity)

    /** Shows the store's message with the product and its limit put in; a store without the message shows none. */
    private fun showLimitAlert(template: String?, placeholder: String, productName: String, limit: String, activity: Activity) {
        // A null or empty template shows nothing.
        if (template.isNullOrEmpty()) return
        // The product name goes in last, so a name containing a limit placeholder is left as
        // written.
        MessageDialog().show(activity, AppConfig.minMaxifyAlertTitleMsg.orEmpty(), template.replace(placeholder, limit).replace("{{ProductName}}", productName))
    }

    /** The whole multiple nearest to [updateCount], kept within [min] and [max]. */
    @JvmStatic
    fun getValidMultipleQuantity(updateCount: Int, multiple: Int, min: Int?, max: Int?): Int {
        // multiple must be positive. Rounds to the nearest multiple but never below one multiple:
        // 7 with multiple 3 gives 6, and 1 gives 3.
        var quantity = maxOf(multiple, Math.round(updateCount.toFloat() / multiple) * multiple)
        // Rounds max down to a multiple: max 10, multiple 3 gives 9.
        if (max != null && quantity > max) quantity = max / multiple * multiple
        // Rounds min up to a multiple: min 4, multiple 3 gives 6. min is applied last, so with min
        // 5, max 5 and multiple 3 the result is 6, above max.
        if (min != null && quantity < min) quantity = (min + multiple - 1) / multiple * multiple
        return quantity
    }

    /** The variant's own id from an option string, which may be a Shopify global id ("gid://shopify/ProductVariant/1011"). */
    @JvmStatic
    fun getVariantId(optionString: String?): String = optionString.orEmpty().substringAfterLast('/')

    /** Lets the picker offer only the zone's weekdays within its days ahead, from today. */
    @JvmStatic
    fun applyDeliveryZone(datePicker: DatePickerDialog, zone: DeliveryZone) {
        // US weekday names, lowercased, are matched against zone.days, e.g. "monday".
        val dayName = SimpleDateFormat("EEEE", Locale.US)
        // Offset 0 is today. daysAhead 3 gives today and the next two days, each from a fresh
        // Calendar.
        val days = (0 until zone.daysAhead).map { Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, it) } }
            .filter { dayName.format(it.time).lowercase(Locale.US) in zone.days }
        // When no day matches, the picker is left unrestricted.
        if (days.isNotEmpty()) datePicker.setSelectableDays(days.toTypedArray())
    }

    /** Gives a list inside a scrolling page the height of all its rows. */
    @JvmStatic
    fun setListViewHeight(listView: ListView) {
        val adapter = listView.adapter ?: return
        // n rows have n − 1 dividers between them.
        var height = listView.dividerHeight * (adapter.count - 1)
        for (i in 0 until adapter.count) {
            // A null convertView builds each row anew. UNSPECIFIED measures its natural height.
            val row = adapter.getView(i, null, listView)
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            height += row.measuredHeight
        }
        // The list must already have layout params.
        listView.layoutParams = listView.layoutParams.apply { this.height = height }
    }

    /** A store text with its HTML styling (bold, colours, line breaks); null is empty. */
    @JvmStatic
    fun formatText(text: String?): CharSequence = androidx.core.text.HtmlCompat.fromHtml(text.orEmpty(), androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY)

    /**
     * Adding 0.5 rounds to the nearest pixel: 10dp at density 2.625 is 26.25, giving 26. The
     * system density is used, not a context's.
     */
    @JvmStatic
    fun dpToPx(dp: Double): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5).toInt()

    /** Two-digit numbers, as a timer shows them: 5 is "05". */
    @JvmStatic
    fun numberFormat(): java.text.NumberFormat = java.text.DecimalFormat("00")

    /** [value] as a Firebase key: the characters Firebase refuses in keys (. # $ [ ] /) become "_". */
    @JvmStatic
    fun toKey(value: String?): String = safe(value).replace(Regex("[.#$\\[\\]/]"), "_")

    /** [value], or "" for null. */
    @JvmStatic
    fun safe(value: String?): String = value ?: ""

    /** The drawable drawn into a bitmap of its own size (1 pixel when it has none). */
    @JvmStatic
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // Returns the drawable's own bitmap, not a copy.
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        // A drawable without a size reports -1, and createBitmap rejects 0 or less, so each side
        // is at least 1.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // Bounds match the bitmap so the drawing fills it.
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(android.graphics.Canvas(bitmap))
        return bitmap
    }
}
