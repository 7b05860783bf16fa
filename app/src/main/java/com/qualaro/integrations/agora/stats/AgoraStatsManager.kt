/*
 * Keeps call statistics per user in a map keyed by uid. Every entry shares video size, frame rate
 * and send and receive quality; one subtype adds this device's delay, bit rate, CPU and loss
 * figures, and the other adds a remote user's delays and loss. Quality codes 0 to 6 become words,
 * and any other code, negative ones included, gives Unknown.
 */
package com.qualaro.integrations.agora.stats

/** The video call's statistics per user (uid 0 is this device), kept while enabled. */
class AgoraStatsManager {
    var isEnabled = false
    private val stats = HashMap<Int, StatsData>()

    fun getStatsData(uid: Int): StatsData? = stats[uid]

    fun reset() = stats.clear()

    /** Agora's network quality code as a word. */
    fun toQualityLevel(quality: Int): String =
        listOf("Unknown", "Excellent", "Good", "Poor", "Bad", "Very bad", "Down").getOrElse(quality) { "Unknown" }
}

open class StatsData {
    var width = 0
    var height = 0
    var frameRate = 0
    var txQuality = ""
    var rxQuality = ""
}

class LocalStatsData : StatsData() {
    var lastmileDelay = 0
    var txVideoKBitRate = 0
    var rxVideoKBitRate = 0
    var txAudioKBitRate = 0
    var rxAudioKBitRate = 0
    var cpuAppUsage = 0.0
    var cpuUsage = 0.0
    var txPacketLossRate = 0
    var rxPacketLossRate = 0
}

class RemoteStatsData : StatsData() {
    var delay = 0
    var networkTransportDelay = 0
    var jitterBufferDelay = 0
    var audioLossRate = 0
    var quality = ""
}
