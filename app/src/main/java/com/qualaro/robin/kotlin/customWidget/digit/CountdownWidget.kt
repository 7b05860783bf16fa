/*
 * Builds a countdown banner from a list of LocationItem configs: it inflates a timer template,
 * reads title style and add-on settings from each item, sizes the frames and loads the banner
 * image with Glide. If every item is read without a breaking error, it wires both frames' clicks
 * to OnItemClickListener and starts a main-thread Runnable that re-runs every second. On each
 * tick, CountdownCalculator decides whether to show the digit cells or the plain banner. Attach
 * and detach pause and resume that Runnable. Each changed digit runs a chain of two animations, a
 * slide-down and a blink.
 */
package com.qualaro.robin.kotlin.customWidget.digit

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.spoonstream.botella.R
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.strings.TimerLabels
import com.qualaro.utils.StringUtils
import com.qualaro.utils.TranslationUtils
import com.qualaro.widget.CustomFrameLayoutAspectRatio
import com.qualaro.widget.other.AspectRatioImageView
import com.qualaro.widget.other.FontTextView
import app.product.model.LocationItem
import org.json.JSONObject

/**
 * All configuration is read once, from the init block, so the widget has no way to take new items
 * after construction.
 */
class CountdownWidget(private val context: Context, dynamicObjects: List<LocationItem>) : RelativeLayout(context) {
    /**
     * This is a field rather than a local, so once one item sets it to true it stays true for the
     * later items' placeholders.
     */
    private var hidePlaceholderColor: Boolean = false

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Bound to the main looper, so the Runnable's view changes run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Assigned only when the item loop finishes with no failure, which is why the attach and
     * detach hooks check isInitialized.
     */
    private lateinit var timerRunnable: Runnable
    /**
     * While null, clicks on either frame do nothing.
     */
    private var listener: OnItemClickListener? = null

    init {
        setupViews(context, dynamicObjects)
    }

    private fun setupViews(
        context: Context,
        dynamicObjects: List<LocationItem>
    ) {
        try {
            // attachToRoot is true, so the template's views become children of this widget and are
            // found through it.
            val view = inflater.inflate(R.layout.template_countdown_timer, this, true)
            val timer_layout = view.findViewById<RelativeLayout>(R.id.timer_layout)
            val days_view = view.findViewById<RelativeLayout>(R.id.days_view)
            val space_two = view.findViewById<RelativeLayout>(R.id.space_two)
            val parentView = view.findViewById<LinearLayout>(R.id.parent_view)
            val countdown_frame = view.findViewById<CustomFrameLayoutAspectRatio>(R.id.countdown_frame)
            val webviewBanner = view.findViewById<WebView>(R.id.webviewBanner)
            val bannerView = view.findViewById<RelativeLayout>(R.id.bannerView)
            val timer_banner = view.findViewById<AspectRatioImageView>(R.id.timer_banner)

            val days_prefix = view.findViewById<FontTextView>(R.id.days_prefix)
            val days_suffix = view.findViewById<FontTextView>(R.id.days_suffix)
            val hrs_prefix = view.findViewById<FontTextView>(R.id.hrs_prefix)
            val day_seperator = view.findViewById<FontTextView>(R.id.day_seperator)
            val seperator_one = view.findViewById<FontTextView>(R.id.seperator_one)
            val seperator_two = view.findViewById<FontTextView>(R.id.seperator_two)
            val hrs_suffix = view.findViewById<FontTextView>(R.id.hrs_suffix)
            val min_prefix = view.findViewById<FontTextView>(R.id.min_prefix)
            val min_suffix = view.findViewById<FontTextView>(R.id.min_suffix)
            val sec_prefix = view.findViewById<FontTextView>(R.id.sec_prefix)
            val sec_suffix = view.findViewById<FontTextView>(R.id.sec_suffix)
            val days_label = view.findViewById<TextView>(R.id.days_label)
            val hrs_label = view.findViewById<TextView>(R.id.hrs_label)
            val min_label = view.findViewById<TextView>(R.id.min_label)
            val sec_label = view.findViewById<TextView>(R.id.sec_label)
            val title_label = view.findViewById<FontTextView>(R.id.header_label)

            // Internationalization
            days_label.text = TranslationUtils.translate(TimerLabels.days, context.getString(R.string.days))
            hrs_label.text = TranslationUtils.translate(TimerLabels.hours, context.getString(R.string.hrs_label))
            min_label.text = TranslationUtils.translate(TimerLabels.minutes, context.getString(R.string.min_label))
            sec_label.text = TranslationUtils.translate(TimerLabels.seconds, context.getString(R.string.seconds_label))


            // Forced left-to-right so the days, hours, minutes and seconds cells keep their order
            // under right-to-left locales.
            parentView.layoutDirection = View.LAYOUT_DIRECTION_LTR


            // These are reassigned on every pass of the loop, so with several items the state used
            // after the loop is that of the last item reached.
            var title = ""
            var imageUrl = ""
            var type = ""
            var value = ""
            var endTime = ""
            var overlayTemplate = ""
            var padding = 0
            var clickItem: LocationItem? = null
            var failure: Exception? = null
            var showTopBottomPadding = false

            for (result in dynamicObjects) {

                try {

                    // A missing title or widget throws here, is caught, and leaves the title empty
                    // without stopping the loop.
                    if(result?.widget!!.title!!.has("translate_key")) {
                        title = TranslationUtils.translate(result.widget.title!!.getString("translate_key"), result.widget.title!!.get("name").toString())
                    }else{
                        title = result.widget.title!!.get("name").toString()
                    }

                } catch (e: Exception) {
                    MyApplicationKt.logException(e, false)
                    e.printStackTrace()
                    title = ""
                }

                try {

                    // get().toString() turns a numeric or boolean "type" into its text instead of
                    // failing.
                    if(result?.widget!!.addOnConfig!!.has("type")) {
                        type = result.widget.addOnConfig!!.get("type").toString()
                    } else {
                        type = ""
                    }

                } catch (e: Exception) {
                    MyApplicationKt.logException(e, false)
                    e.printStackTrace()
                    type = ""
                }

                try {

                    if(result?.widget!!.addOnConfig!!.has("value")) {
                        value = result.widget.addOnConfig!!.get("value").toString()
                    } else {
                        value = ""
                    }

                } catch (e: Exception) {
                    MyApplicationKt.logException(e, false)
                    e.printStackTrace()
                    value = ""
                }

                // Unlike the blocks above, a failure here ends the whole loop: the title's
                // fontSize, textColor and fontType and the item's imageUrl are required, while
                // overlay_template, end_time, padding and the two flags are optional.
                try {
                    // clickItem is what a click hands to the listener; it is built from the add-on
                    // config, not from the item itself.
                    clickItem = buildDynamicObject(result?.widget!!.addOnConfig!!, type, value)
                    imageUrl = result!!.imageUrl!!
                    val fontSize = result.widget.title!!.get("fontSize").toString()
                    val textColor= result.widget.title!!.get("textColor").toString()
                    val fontType= result.widget.title!!.get("fontType").toString()

                    if (result.widget.addOnConfig!!.has("overlay_template")) {
                        overlayTemplate = result.widget.addOnConfig!!.getString("overlay_template")
                            .toString()
                        // The overlay loads as soon as its key is found, so it stays shown even if
                        // a later key in this block fails.
                        loadOverlay(webviewBanner, overlayTemplate)
                    }
                    if (result.widget.addOnConfig!!.has("end_time")) {
                        endTime = result.widget.addOnConfig!!.getString("end_time").toString()
                    }
                    if (result.widget.addOnConfig!!.has("padding")) {
                        // Read in dp and converted to pixels below.
                        padding = result.widget.addOnConfig!!.getInt("padding")
                    }
                    if (result.widget.addOnConfig!!.has("showTopBottomPadding")) {
                        showTopBottomPadding =
                            result.widget.addOnConfig!!.getBoolean("showTopBottomPadding")
                    }
                    if (result.widget.addOnConfig!!.has("hide_placeholder_color")) {
                        hidePlaceholderColor = result.widget.addOnConfig!!.getBoolean("hide_placeholder_color")
                    }
                     // applyText catches its own errors, so a bad style value does not break the
                     // loop.
                     applyText(title_label,title, fontSize, fontType, textColor)
                } catch (e: Exception) {
                    failure = e
                    break
                }


                try {
                    // The countdown frame always uses this fixed ratio, while the banner image
                    // takes its ratio from the item.
                    val aspectRatio = 0.41
                    countdown_frame.aspectRatio = aspectRatio.toFloat()
                    timer_banner.isAspectRatioEnabled = true
                    // A null item aspectRatio throws here, which skips the padding steps below but
                    // does not set failure.
                    timer_banner.aspectRatio = result.aspectRatio!!.toFloat()
                    // For example, padding 8 at density 2.0 becomes 8 * 2.0 + 0.5 = 16.5, which
                    // truncates to 16 px.
                    padding = dpToPx(padding)
                    if (showTopBottomPadding) {
                        timer_banner.setPadding(padding, padding, padding, padding)
                    } else {
                        timer_banner.setPadding(padding, 0, padding, 0)
                    }

                } catch (e: Exception) {
                    // Only printStackTrace runs inside this inner try, so the break is reached
                    // only if printing itself throws.
                    try {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        failure = e
                        break
                    }
                }

                try {
                    //Load the image
                    val placeholderDrawable = StringUtils.getPlaceholderDrawable(
                        context,
                        hidePlaceholderColor
                    )
                    // The placeholder shows until the image arrives; results are cached on disk
                    // and requested at high priority.
                    val options = RequestOptions()
                        .placeholder(placeholderDrawable)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                    Glide.with(context)
                    .load(result.imageUrl!!)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(options)
                    .into(timer_banner)

                } catch (e: Exception) {
                    failure = e
                    break
                }

            }

            // Any break in the loop leaves failure set, and then no click listener is attached
            // and no timer is started, so the widget stays in its inflated state.
            if (failure != null) {
                MyApplicationKt.logException(failure, false)
                failure.printStackTrace()
            } else {
                // These copies fix the values the listeners and the timer read, so they do not
                // depend on the loop vars afterwards.
                val finalClickItem = clickItem
                val finalEndTime = endTime
                val finalImageUrl = imageUrl

                countdown_frame.setOnClickListener {
                    // A click before clickItem was built throws here, because finalClickItem is non-null
                    // only when at least one item reached buildDynamicObject.
                    listener?.onItemClicked(finalClickItem!!)
                }
                bannerView.setOnClickListener {
                    listener?.onItemClicked(finalClickItem!!)
                }

                // A local captured by the Runnable, shared across all of its ticks.
                var is_time_reached = false
                // The runnable reschedules itself every 1000 ms before doing its work, so a later
                // exception in the body cannot stop the ticking; it stops only after
                // is_time_reached is set on a tick, and that tick's removeCallbacks happens on the
                // next run, or while the widget is detached from the window.
                timerRunnable = Runnable {
                    if (is_time_reached) {
                        handler.removeCallbacks(timerRunnable)
                    } else {
                        handler.postDelayed(timerRunnable, 1000)
                    }
                    try {
                        // An empty end time skips the calculator and goes straight to the banner
                        // branch.
                        if (finalEndTime != "") {
                            // The end time is passed as both arguments. A null result throws on
                            // !!, is logged by the catch below, and the next tick still runs.
                            val differenceObject =
                                CountdownCalculator().calculateDifference(finalEndTime, finalEndTime)!!

                            // Before the target time, the digits are shown, the banner is hidden
                            // and the frame stops taking clicks.
                            if (differenceObject.isBeforeStart) {
                                countdown_frame.isClickable = false
                                timer_layout.visibility = View.VISIBLE
                                countdown_frame.visibility = View.VISIBLE
                                bannerView.visibility = View.GONE
                                differenceObject.isDayEnabled = true

                                if (differenceObject.isDayEnabled) {
                                    parentView.weightSum = 17f
                                    days_view.visibility = View.VISIBLE
                                    space_two.visibility = View.VISIBLE
                                } else {
                                    parentView.weightSum = 13f
                                    days_view.visibility = View.GONE
                                    space_two.visibility = View.GONE
                                }
                                // The blink is reloaded and restarted on all three separators on
                                // every tick, so it restarts each second.
                                val animation = AnimationUtils.loadAnimation(context, R.anim.timer_blink)
                                day_seperator.startAnimation(animation)
                                seperator_one.startAnimation(animation)
                                seperator_two.startAnimation(animation)

                                // Only the seconds suffix passes true, so it blinks first and then
                                // slides, while the other cells slide first and then blink.
                                setTimeText(days_prefix, false, differenceObject.dayPrefix)
                                setTimeText(days_suffix, false, differenceObject.daySuffix)
                                setTimeText(hrs_prefix, false, differenceObject.hourPrefix)
                                setTimeText(hrs_suffix, false, differenceObject.hourSuffix)

                                setTimeText(min_prefix, false, differenceObject.minutePrefix)
                                setTimeText(min_suffix, false, differenceObject.minuteSuffix)

                                setTimeText(sec_prefix, false, differenceObject.secondPrefix)
                                setTimeText(sec_suffix, true, differenceObject.secondSuffix)
                            } else {
                                // Once set, the next scheduled run removes its own callbacks
                                // instead of posting again.
                                is_time_reached = true
                                countdown_frame.isClickable = true
                                timer_layout.visibility = View.GONE
                                countdown_frame.visibility = View.GONE
                                // An empty image URL hides the banner too, so the widget then
                                // shows nothing from this branch.
                                if (finalImageUrl == "") {
                                    bannerView.visibility = View.GONE
                                } else {
                                    bannerView.visibility = View.VISIBLE
                                }
                            }
                        } else {
                            // With no end time, the frame is clickable but gone, so only the
                            // banner can take clicks.
                            countdown_frame.isClickable = true
                            countdown_frame.visibility = View.GONE
                            timer_layout.visibility = View.GONE

                            if (finalImageUrl == "") {
                                bannerView.visibility = View.GONE
                            } else {
                                bannerView.visibility = View.VISIBLE
                            }
                        }
                    } catch (e: Exception) {
                        // The exception is only logged and not rethrown, so the handler keeps
                        // ticking.
                        MyApplicationKt.logException(e, false)
                    }
                }
                // The first tick runs one second after construction, so until then the template's
                // initial visibility is shown.
                handler.postDelayed(timerRunnable, 1000)
            }
        } catch (e: Exception) {
            // An inflation or lookup failure lands here and leaves the widget partly built, with
            // no timer.
            MyApplicationKt.logException(e, false)
            e.printStackTrace()
        }
    }

    /**
     * If config has no imageUrl, getString throws before type and value are set, and the item is
     * returned with only its defaults.
     */
    private fun buildDynamicObject(config: JSONObject, type: String, value: String): LocationItem {
        val arr = ArrayList<LocationItem>();
        val dynamicObj = LocationItem()
        try {
            dynamicObj.imageUrl = config.getString("imageUrl")
            dynamicObj.type = type
            dynamicObj.value = value
            if(config.has("aspectRatio")){
            // aspectRatio is read as a string and parsed, so "1.5" becomes 1.5, and a non-numeric
            // string throws and is caught with the other fields already set.
            dynamicObj.aspectRatio = config.getString("aspectRatio").toDouble()
            }
            arr.add(dynamicObj)
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
            e.printStackTrace()
        }
        return dynamicObj
    }

    /**
     * Skips cells whose text is unchanged. For a changed cell with animateText false, it slides
     * down, and the blink that follows sets the new text. With true, it blinks with the new text
     * and then slides once.
     */
    private fun setTimeText(fontText: FontTextView, animateText: Boolean, timeText: String) {
        try {
            if (fontText.text != timeText) {
                if (animateText) {
                    animateBlinkText(fontText, animateText, timeText)
                } else {
                    animateSlideDownText(fontText, animateText, timeText)
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
            MyApplicationKt.logException(e, false)
        }
    }

    private fun loadOverlay(webView: WebView, overlayTemplate: String) {
        try {
            // An empty template leaves the WebView at the visibility the layout gave it.
            if (overlayTemplate.length > 0) {
                webView.visibility = View.VISIBLE
                webView.setBackgroundColor(Color.TRANSPARENT)
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                webView.loadData(overlayTemplate, "text/html", "utf-8")
                // The HTML goes through loadData as text/html in UTF-8, on a transparent
                // background with a software layer.
                webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
            e.printStackTrace()
            webView.visibility = View.GONE
        }
    }

    fun dpToPx(dp: Int): Int {
        val displayMetrics = Resources.getSystem().displayMetrics
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, which is 5 px.
        return ((dp * displayMetrics.density) + 0.5f).toInt()
    }

    /**
     * Style values arrive as strings and are parsed here; the first bad one skips every step after
     * it.
     */
    private fun applyText(fontTextView: FontTextView, text: String, fontSize: String, fontType: String, textColor: String) {
        try {
            fontTextView.text = text
            // The size string is parsed as a float in dp, so "14" gives 14 dp, and a non-numeric
            // string throws NumberFormatException.
            fontTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize.toFloat())
            // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException otherwise, which also skips the bold step.
            fontTextView.setTextColor(Color.parseColor(textColor))
            // Only the exact lowercase "bold" changes the typeface; any other value keeps the
            // current one.
            if (fontType == "bold") {
                fontTextView.setTypeface(fontTextView.typeface, Typeface.BOLD)
            }

        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
        }
    }

    /**
     * Sets the new text in bold when the blink starts and again when it ends, so the value is
     * visible for the whole blink.
     */
    fun animateBlinkText(fontText: FontTextView, animateText: Boolean, timeText: String) {
        try {
            val blink_animation = AnimationUtils.loadAnimation(this.context, R.anim.timer_anim)

            fontText.startAnimation(blink_animation)
            blink_animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    // With animateText true, the chain continues into a slide-down. Since the
                    // slide's end handler acts only on false, the chain stops after two
                    // animations.
                    if (animateText) {
                        animateSlideDownText(fontText, animateText, timeText)
                    }
                    fontText.setTypeface(fontText.typeface,Typeface.BOLD);
                    fontText.text = timeText
                }

                override fun onAnimationStart(animation: Animation) {
                    fontText.setTypeface(fontText.typeface,Typeface.BOLD);
                    fontText.text = timeText
                }
            })
        } catch (e: java.lang.Exception) {
            MyApplicationKt.logException(e, false)
        }
    }

    /**
     * This method never changes the text, so during the slide the cell still shows its previous
     * value.
     */
    fun animateSlideDownText(fontText: FontTextView, animateText: Boolean, timeText: String) {
        try {
            val slide_animation = AnimationUtils.loadAnimation(this.context, R.anim.slide_down)
            fontText.startAnimation(slide_animation)
            slide_animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    // With false, the slide hands off to a blink that writes the text. The blink's
                    // end handler acts only on true, so this chain also stops after two
                    // animations.
                    if (!animateText) {
                        animateBlinkText(fontText, animateText, timeText)
                    }
                }
            })
        } catch (e: java.lang.Exception) {
            MyApplicationKt.logException(e, false)
        }
    }

    // The ticking stops while the widget is off the window and starts again when it is back.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The Runnable exists only when setup completed without failure, so a failed widget never
        // ticks.
        if (::timerRunnable.isInitialized) {
            // Removing first keeps a reattach from queuing a second copy that would tick twice a
            // second.
            handler.removeCallbacks(timerRunnable)
            handler.postDelayed(timerRunnable, 1000)
        }
    }

    override fun onDetachedFromWindow() {
        // Callbacks are removed before the superclass detaches, so no tick runs against a detached
        // view.
        if (::timerRunnable.isInitialized) handler.removeCallbacks(timerRunnable)
        super.onDetachedFromWindow()
    }

    /**
     * The click lambdas read this field at click time, so the listener can be set any time after
     * construction.
     */
    fun setOnItemClickedListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Receives the LocationItem that buildDynamicObject built from the add-on config, not the
     * original item.
     */
    interface OnItemClickListener {
        fun onItemClicked(item: LocationItem)
    }
}
