package com.qualaro.widget.other

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textview.MaterialTextView

/** The app's text view in the Java-side layouts. */
open class FontTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MaterialTextView(context, attrs)
