package app.product.limits.agora

import io.agora.rtc.video.VideoEncoderConfiguration
import io.agora.rtc.video.VideoEncoderConfiguration.VideoDimensions

/** The video sizes a host can stream at, by the profile index kept in the preferences. */
object VideoProfiles {
    /**
     * Index 0 is the smallest size and 3 the largest. A stored index outside 0..3 throws when used
     * here.
     */
    @JvmField
    val profiles = arrayOf(VideoDimensions(320, 240), VideoDimensions(480, 360), VideoEncoderConfiguration.VD_640x480, VideoEncoderConfiguration.VD_1280x720)
}
