/*
 * Immutable prefix and suffix string pair with data-class value equality.
 */
package com.qualaro.robin.kotlin.customWidget.digit

data class CountDigit(val prefix : String, val suffix : String)
