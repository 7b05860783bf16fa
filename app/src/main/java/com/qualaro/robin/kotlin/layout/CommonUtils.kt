/*
 * Shared UI and formatting helpers used across screens: Glide image loading into image views,
 * activity slide transitions, margin and background styling, dialogs, and number, duration and
 * date formatting. Every member sits in the companion object, so callers use them without an
 * instance. The two ISO date formatters are the only shared state, and formatTimestamp changes one
 * formatter's time zone on every call. Dialog helpers follow one order: build, show, then look up
 * the created views to restyle them or attach click handlers. The remaining helpers read app-wide
 * settings from AppConstants, AppConfig, FeatureFlags and Analytics to pick colors, tags and
 * saved-login state.
 */
package com.qualaro.robin.kotlin.layout

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.facebook.login.LoginManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.spoonstream.botella.R
import com.qualaro.robin.ViewIds
import com.qualaro.robin.storage.FeatureFlags
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.robin.kotlin.customWidget.replayadapter.ReplayLiveVideoAdapter
import com.qualaro.robin.kotlin.data.analytics.Analytics
import com.qualaro.robin.kotlin.strings.LocalizationHelper
import com.qualaro.robin.kotlin.strings.QuantityLabels
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.utils.StringUtils
import com.qualaro.utils.TranslationUtils
import app.product.model.AppConfig
import app.product.model.AppConstants
import app.product.model.Product
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow
import org.joda.time.DateTime

/**
 * Holds no instance state; all behaviour lives in the companion object so it can be called as
 * CommonUtils.method.
 */
class CommonUtils {
  companion object {
    /**
     * Both formatters use the same literal-Z pattern with the device default locale;
     * formatTimestamp reassigns isoDateFormat's time zone on each call, so the change stays in
     * effect for later calls.
     */
    private val isoDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private val isoDateTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

    /**
     * Must be called right after startActivity or finish so the transition applies to that change;
     * the new screen enters from the left and the old one leaves to the right.
     */
    fun animateSlideInLeft(activity: Activity) {
      activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    fun animateSlideInRight(activity: Activity) {
      activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Glide's circleCropTransform crops the image to a circle; exceptions thrown while the request
     * is being built are printed and the view keeps its current drawable.
     */
    fun loadCircleImage(
      imageView: AppCompatImageView,
      imgUrl: String,
      context: Context
    ) {
      try {
        Glide.with(context).load(imgUrl)
          .apply(RequestOptions.circleCropTransform()).into(imageView)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    /**
     * Same circular load, with the caller told whether the request succeeded or failed, so it can,
     * for example, hide a placeholder or show initials.
     */
    fun loadCircleImageWithCallbacks(
      imageUrl: String,
      imageView: AppCompatImageView,
      context: Context,
      onSuccessHandled: () -> Unit,
      onFailureException: () -> Unit
    ) {
      try {
        Glide.with(context)
          .load(imageUrl)
          .centerCrop()
          .apply(RequestOptions.circleCropTransform())
          .listener(object : RequestListener<Drawable> {
            override fun onResourceReady(
              resource: Drawable?,
              model: Any?,
              target: Target<Drawable>?,
              dataSource: DataSource?,
              isFirstResource: Boolean
            ): Boolean {
              // Returning false in both callbacks lets Glide continue its normal handling, so the
              // drawable or error state is still applied to imageView after the callback runs.
              onSuccessHandled()
              return false
            }

            override fun onLoadFailed(
              e: GlideException?,
              model: Any?,
              target: Target<Drawable>?,
              isFirstResource: Boolean
            ): Boolean {
              onFailureException()
              return false
            }
          })
          .into(imageView)

      } catch (e: Exception) {
        e.printStackTrace()
      }

    }

    /**
     * RoundedCorners takes pixels, so 20 is a fixed pixel radius that does not scale with density;
     * centerCrop runs before rounding so the corners are cut from the already cropped image.
     */
    fun loadRoundedImage(
      imageView: AppCompatImageView,
      imgUrl: String,
      context: Context
    ) {
      Glide.with(context)
        .load(imgUrl)
        .centerCrop()
        .transition(DrawableTransitionOptions.withCrossFade())
        .apply(RequestOptions.bitmapTransform(RoundedCorners(20))).into(imageView)
    }

    /**
     * fitCenter scales the whole image to fit inside the view without cropping.
     */
    fun loadFitCenterImage(
      imageView: ImageView,
      imgUrl: String,
      context: Context
    ) {
      try {
        Glide.with(context).load(imgUrl).fitCenter().into(imageView)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    fun loadImage(
      imageView: ImageView,
      imgUrl: String,
      context: Context
    ) {
      try {
        Glide.with(context).load(imgUrl).into(imageView)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    fun loadImageViaHelper(imageView: ImageView, imgUrl: String, context: Context){
      Glide.with(context).load(imgUrl).into(imageView)
    }

    /**
     * Values are in pixels; views whose layout params are not MarginLayoutParams are left
     * unchanged.
     */
    fun setViewMargins(
      view: View,
      marginLeft: Int,
      marginTop: Int,
      marginRight: Int,
      marginBottom: Int
    ) {
      if (view.layoutParams is ViewGroup.MarginLayoutParams) {
        val p = view.layoutParams as ViewGroup.MarginLayoutParams
        p.setMargins(
          marginLeft,
          marginTop,
          marginRight,
          marginBottom
        )
        // requestLayout is needed because setMargins only changes the params object, and the
        // parent would not pick up the new margins otherwise.
        view.requestLayout()
      }
    }

    fun showTitledConfirmDialog(
      activity: Activity,
      titile: String,
      message: String,
      positiveBtnText: String,
      cancelable: Boolean,
      onPositiveButton: () -> Unit
    ) {
      // The views looked up below exist only after show() has created the dialog, so the lookups
      // must follow show().
      try {
        val alert = MaterialAlertDialogBuilder(activity)
          .setTitle(titile)
          .setMessage(message)
          .setPositiveButton(positiveBtnText) { dialog, _ ->
            onPositiveButton()
          }
          .setCancelable(cancelable)
          .show()

        //Replace the title
        val txtTitle = alert.findViewById<TextView>(R.id.alertTitle)

        // Replace the message
        val txtMessage = alert.findViewById<TextView>(android.R.id.message)

        //Replace the Yes Button
        val yesButton = alert.findViewById<TextView>(android.R.id.button1)
        // button1 is the framework id of the positive button.
        yesButton?.setTextColor(Color.BLACK)

        // Loading the font from assets can throw if the path is wrong; the catch then leaves the
        // dialog with its default fonts and whatever styling was already applied.
        val typeface = Typeface.createFromAsset(activity.assets, FontUtils.getFontPath())
        typeface?.apply {
          txtTitle?.typeface = this
          txtMessage?.typeface = this
          yesButton?.typeface = this
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    /**
     * One-button variant without a title; it is not cancelable, so the positive button is the only
     * way to close it.
     */
    fun showMessageDialog(
      activity: Activity,
      message: String,
      positiveBtnText: String,
      onPositiveButton: () -> Unit
    ) {
      try {
        val alert = MaterialAlertDialogBuilder(activity)
          .setMessage(message)
          .setPositiveButton(positiveBtnText) { dialog, _ ->
            onPositiveButton()
          }
          .setCancelable(false)
          .show()

        // Replace the message
        val txtMessage = alert.findViewById<TextView>(android.R.id.message)

        //Replace the Yes Button
        val yesButton = alert.findViewById<TextView>(android.R.id.button1)
        yesButton?.setTextColor(Color.BLACK)

        val typeface = Typeface.createFromAsset(activity.assets, FontUtils.getFontPath())
        typeface?.apply {
          txtMessage?.typeface = this
          yesButton?.typeface = this
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    /**
     * Inflates the custom alert layout with no parent, fills its texts, shows it as a
     * non-cancelable dialog and then wires both buttons; each click runs its callback before
     * dismissing.
     */
    fun showTwoButtonDialog(
      activity: Activity,
      context:Context,
      message: String,
      positiveBtnText: String,
      negativeBtnText: String,
      onNegativeButton:()-> Unit,
      onPositiveButton: () -> Unit
    ) {

      val view = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.custom_qualaro_material_alert, null, false)

      val builder = MaterialAlertDialogBuilder(context)
      // Hide title
      view.findViewById<AppCompatTextView>(ViewIds.alertTitleText).visibility = View.GONE
      // The negative button is made visible explicitly here, whereas showOneButtonDialog leaves
      // its visibility as the layout defines it.
      view.findViewById<AppCompatTextView>(ViewIds.alertNegativeButton).visibility = View.VISIBLE
      // Set alert message
      view.findViewById<AppCompatTextView>(ViewIds.alertMessageText).text=message
      // Set Positive btn text
      view.findViewById<AppCompatTextView>(ViewIds.alertPositiveButton).text=positiveBtnText
      // Set Negative btn text
      view.findViewById<AppCompatTextView>(ViewIds.alertNegativeButton).text=negativeBtnText


      builder.setView(view)
      builder.setCancelable(false)
      // Click listeners are attached after show() because they need the returned dialog to dismiss
      // it.
      val dialog = builder.show()

      // Handle positive btn click

      view.findViewById<AppCompatTextView>(ViewIds.alertPositiveButton).setOnClickListener {
        onPositiveButton()
        dialog.dismiss()
      }

      // Handle negative btn click
      view.findViewById<AppCompatTextView>(ViewIds.alertNegativeButton).setOnClickListener {
        onNegativeButton()
        dialog.dismiss()
      }

    }

    /**
     * Same custom layout as showTwoButtonDialog but only the positive button is given text and a
     * listener.
     */
    fun showOneButtonDialog(
      activity: Activity,
      context: Context,
      message: String,
      positiveBtnText: String,
      onPositiveButton: () -> Unit

    ) {

      val view = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.custom_qualaro_material_alert, null, false)

      val builder = MaterialAlertDialogBuilder(context)
      // Hide title
      view.findViewById<AppCompatTextView>(ViewIds.alertTitleText).visibility = View.GONE
      // Set alert message
      view.findViewById<AppCompatTextView>(ViewIds.alertMessageText).text=message
      // Set Positive btn text
      view.findViewById<AppCompatTextView>(ViewIds.alertPositiveButton).text=positiveBtnText
      builder.setView(view)
      builder.setCancelable(false)
      val dialog = builder.show()

      // Handle positive btn click

      view.findViewById<AppCompatTextView>(ViewIds.alertPositiveButton).setOnClickListener {
        onPositiveButton()
        dialog.dismiss()
      }

    }

    /**
     * A malformed ACCENT_COLOR makes Color.parseColor throw; the exception is logged and the view
     * keeps its old background.
     */
    fun setRoundedBackground(view: View, cornerRadius: Float) {
      try {
        val shape = GradientDrawable()
        shape.cornerRadius = cornerRadius
        shape.setColor(Color.parseColor(AppConstants.ACCENT_COLOR))
        view.background = shape
      } catch (e: Exception) {
        MyApplicationKt.logException(e, true)
      }
    }

    /**
     * ParseException from either parse call propagates to the caller instead of being caught.
     */
    @Throws(ParseException::class)
    fun formatTimestamp(time: String,mContext: Context):String {
      // Build the date-time from the epoch seconds
      val testTimestamp =
        DateTime(time.toLong() * 1000)

      // Get the current date and time
      val currentDate = Calendar.getInstance()

      val timeZoneId: String = TimeZone.getDefault().displayName
      isoDateFormat.timeZone = TimeZone.getTimeZone(timeZoneId)
      // The Joda DateTime is built from epoch seconds times 1000, and its ISO string is parsed,
      // formatted and parsed again so the calendar below holds that instant.
      val formattedCurrentTime = isoDateFormat.parse(testTimestamp.toString())!!

      // Convert the ISO 8601 timestamp to a Date object
      val sampleDate: Date = isoDateTimeFormat.parse(isoDateTimeFormat.format(formattedCurrentTime))!!

      // Move the calendar to the parsed date
      currentDate.timeInMillis = sampleDate.time

      // Define the format you want for the output date
      val outputDateFormat = SimpleDateFormat("MMM")
      val outputDateFormat2 = SimpleDateFormat("dd")

      // Get the formatted date string
      val formattedDate = outputDateFormat.format(currentDate.time)
      val formattedDate2 = outputDateFormat2.format(currentDate.time)
      // Builds the fallback label, such as "Mar 05", used when the date is neither today nor
      // yesterday.
      val monthDate = formattedDate + " " + formattedDate2

      return formatRelativeDate(currentDate.time, monthDate,mContext)
    }

    fun logOutFacebook() {
      try {
        // Logs out only when the SDK hands back a LoginManager; any exception from the SDK is
        // printed and ignored.
        if (LoginManager.getInstance() != null){
          LoginManager.getInstance().logOut()
        }
      }  catch (e: Exception){
        e.printStackTrace()
      }

    }

    /**
     * Uses the system display density; the added 0.5 rounds to the nearest pixel, for example 3dp
     * at density 1.5 gives 4.5 + 0.5 = 5.0, so 5px.
     */
    fun dpToPx(dp: Int): Int {
      val density = Resources.getSystem().displayMetrics.density
      return (dp * density + 0.5f).toInt()
    }

    /**
     * Splits a second count into whole hours, minutes and seconds; for example 3725 gives 1 hour,
     * 125 seconds left, so 2 minutes and 5 seconds.
     */
    fun formatDuration(secondsParam: Long):ReplayLiveVideoAdapter.Duration {
      var remainingSeconds: Long = secondsParam
      val hours = remainingSeconds/3600
      remainingSeconds %= 3600
      val minutes = remainingSeconds/60
      remainingSeconds %= 60

      val seconds = remainingSeconds
      return ReplayLiveVideoAdapter.Duration(hours.toInt(), minutes.toInt(), seconds.toInt())
    }

    /**
     * Picks a suffix from the power of ten: 1500 has base 3, suffix index 1, divided by 1000 gives
     * "1.5k"; 2500000 has base 6, index 2, giving "2.5M".
     */
    fun formatCompactNumber(number: Long): String {
      val suffixes = charArrayOf(' ', 'k', 'M', 'B', 'T', 'P', 'E')
      val value = number.toDouble()
      val base =
        floor(log10(value)).toInt()
      val suffix =
        base / 3
      // Values below 1000 take the else branch, as do zero and negatives, because log10 yields
      // -Infinity or NaN and toInt turns those into a number below 3; 999 is shown as "999" and 12
      // as "12".
      return if (base >= 3 && suffix < suffixes.size) {
        val divisor = 10.0.pow((suffix * 3).toDouble())
        val formattedValue = value / divisor
        DecimalFormat("#0.0").format(formattedValue) + suffixes[suffix]
      } else {
        DecimalFormat("#,##0").format(number)
      }
    }

    /**
     * Standard two-button Material dialog; it stays cancelable, so dismissing it by back press or
     * outside tap runs neither callback.
     */
    fun showConfirmDialog(
      activity: Activity,
      message: String,
      positiveBtnText: String,
      negativeBtnText: String,
      onPositiveButton: () -> Unit,
      onNegativeButton: () -> Unit
    ) {
      try {
        val alert = MaterialAlertDialogBuilder(activity)
          .setMessage(message)
          .setPositiveButton(positiveBtnText) { dialog, _ ->
            onPositiveButton()
          }
          .setNegativeButton(negativeBtnText) { dialog, _ ->
            onNegativeButton()
          }.show()

        // Replace the message
        val txtMessage = alert.findViewById<TextView>(android.R.id.message)

        //Replace the Yes Button
        val yesButton = alert.findViewById<TextView>(android.R.id.button1)
        yesButton?.setTextColor(Color.BLACK)
        //Replace the No Button
        val noButton = alert.findViewById<TextView>(android.R.id.button2)
        // button2 is the framework id of the negative button.
        noButton?.setTextColor(Color.BLACK)

        val typeface = Typeface.createFromAsset(activity.assets, FontUtils.getFontPath())
        typeface?.apply {
          txtMessage?.typeface = this
          yesButton?.typeface = this
          noButton?.typeface = this
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
    /**
     * Returns a new list keeping the original order and dropping every product whose ID equals
     * productID, duplicates included; the input list is not modified.
     */
    fun filterOutProduct(
      recentlyViewedMatchProducts: List<Product>,
      productID: String
    ): List<Product> {
      val temp = mutableListOf<Product>()
      recentlyViewedMatchProducts.forEach{
        if (it.productID != productID) {
          temp.add(it)
        }
      }
      return temp
    }

    /**
     * Compares day-of-year numbers: a date of Mar 4 seen on Mar 5 gives dayDiff -1 and the
     * yesterday label, while Dec 31 seen on Jan 1 gives a large positive diff and falls back to
     * default.
     */
    private  fun formatRelativeDate(date: Date?, default: String, context: Context): String {
      val currentDate = Date()

      return try {
        val cal = Calendar.getInstance()
        cal.time = currentDate

        val dateCal = Calendar.getInstance()
        // A null date leaves dateCal at the current time, so dayDiff is 0 and the today label is
        // returned.
        if(date != null){
          dateCal.time = date
        }
        val yearCal = dateCal[Calendar.YEAR]
        val currentYear = cal[Calendar.YEAR]
        val dayCal = dateCal[Calendar.DAY_OF_YEAR]
        val currentDay = cal[Calendar.DAY_OF_YEAR]
        val dayDiff = dayCal - currentDay
        when (dayDiff) {
          // The same-year check keeps a date exactly one year earlier, which has the same
          // day-of-year, from being labelled today; labels come from translations with the string
          // resources as fallback.
          0 -> if(yearCal == currentYear){ TranslationUtils.translate(LocalizationHelper.todayKey(), context.getString(R.string.str_today)) } else default
          -1 -> if(yearCal == currentYear){ TranslationUtils.translate(LocalizationHelper.yesterdayKey(), context.getString(R.string.str_yesterday)) } else default
          else -> default
        }
      } catch (e: Exception) {
        default
      }
    }

    /**
     * Measures with a width limit of Point().x, which a new Point holds as 0, and no height limit,
     * then returns the resulting measured height in pixels.
     */
    fun measureHeight(textView: View): Int {
      textView.measure(
        MeasureSpec.makeMeasureSpec(
          Point().x,
          MeasureSpec.AT_MOST
        ), MeasureSpec.makeMeasureSpec(
          0,
          MeasureSpec.UNSPECIFIED
        )
      )
      return textView.measuredHeight
    }

    /**
     * Draws the letter on an oval background sized to the view's measured height in both
     * directions, giving a circle with a 1px white outline.
     */
    fun setLetterBadge(
      letter: String,
      view: CustomTextView
    ) {
      try {
        view.text = letter
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.OVAL
        // Toolbar mode draws toolbar content color text on the toolbar color; otherwise the colors
        // are taken from the system bar and toolbar content settings; when TOOLBAR_CONTENT_COLOR
        // is null the colors are left unchanged and only the outline and size are set.
        if (StringUtils.useToolbarColors()) {
          if (AppConstants.TOOLBAR_CONTENT_COLOR != null) {
            view.setTextColor(Color.parseColor(AppConstants.TOOLBAR_CONTENT_COLOR))
            shape.setColor(Color.parseColor(AppConstants.TOOLBAR_COLOR))
          }
        } else {
          if (AppConstants.TOOLBAR_CONTENT_COLOR != null) {
            view.setTextColor(Color.parseColor(AppConstants.SYSTEM_BAR_COLOR))
            shape.setColor(Color.parseColor(AppConstants.TOOLBAR_CONTENT_COLOR))
          }
        }
        shape.setStroke(1, Color.WHITE)
        shape.setSize(measureHeight(view), measureHeight(view))
        view.background = shape
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    /**
     * Shows a non-cancelable dialog whose retry area runs the callback and then closes it; the
     * texts are translated, with string resources as fallback.
     */
    fun showNoInternetDialog(activity: Activity, onRetryInternetConnection: () -> Unit) {
      try {
        val view = LayoutInflater.from(activity).inflate( R.layout.activity_no_internet_connection,null)
        val builder = AlertDialog.Builder(activity).setView(view)

        val failureMessage = view.findViewById<CustomTextView>(ViewIds.noInternetTitleText)
        failureMessage.text = TranslationUtils.translate(QuantityLabels.noInternetTitle, activity.getString(R.string.no_internet))

        val reason = view.findViewById<CustomTextView>(ViewIds.noInternetMessageText)
        reason.text = TranslationUtils.translate(QuantityLabels.internetMessage, activity.getString(R.string.please_make_sure_you_are_connected_to_an_active))

        val retry = view.findViewById<CustomTextView>(ViewIds.retryText)
        retry.text = TranslationUtils.translate(QuantityLabels.retryLabel, activity.getString(R.string.retry))

        val ad = builder.show()
        ad.setCancelable(false)

        val relLayoutRetry = view.findViewById<LinearLayout>(ViewIds.retryLayout)
        relLayoutRetry.setOnClickListener {
          onRetryInternetConnection()
          ad.dismiss()
        }
      } catch (e: Exception) {
        e.printStackTrace()

      }
    }

    /**
     * Splits the comma-separated tags and trims each one, so "sale, contact ,new" matches a
     * configured tag "contact"; an empty configured tag always gives false.
     */
    fun containsContactTag(allTag: String): Boolean {
        try {
            if (AppConfig.contactForPriceTag.isNotEmpty()) {
                val isConatinsTag = allTag.split(",").map { it.trim() }
                return isConatinsTag.contains(AppConfig.contactForPriceTag)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /** Onboarding is shown once per install; these mark and read that. */
    fun setOnboardingDone(activity: Activity) = FeatureFlags.setFlag("onboarding_done", true)

    /**
     * Reads the same "onboarding_done" key that setOnboardingDone writes.
     */
    fun isOnboardingDone(): Boolean = FeatureFlags.isEnabledinCPanel("onboarding_done")

    /**
     * Reads the email and password first from Analytics storage; only when the email there is
     * empty are both values read from FeatureFlags instead.
     */
    fun hasSavedCredentials(): Boolean {
        var email: String = Analytics.get("USER EMAIL", "").toString()
        var password: String = Analytics.get("USER PASSWORD", "").toString()

        if(email.isEmpty()) {
            email = FeatureFlags.fetchValue("CustomerEmailPrefs")
            password = FeatureFlags.fetchValue("CustomerPassword")
        }

        // Both values must be non-empty; an email found in Analytics with an empty password
        // returns false without checking FeatureFlags.
        return email.isNotEmpty() && password.isNotEmpty()
    }
  }
}
