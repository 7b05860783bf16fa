/*
 * Pairs a key with its docCount, plus a label and a handle that each have their own count.
 */
package com.qualaro.robin.kotlin.model

data class ProductAnalytics(
    val key: String,
    val docCount: Int,
    val label: String,
    val labelDocCount: Int,
    val handle: String,
    val handleDocCount: Int
)
