/*
 * Holds one analytics entry as a pair of non-null key and value strings.
 */
package com.qualaro.robin.kotlin.model

data class EventAnalytics(
        val key : String,
        val value : String
)
