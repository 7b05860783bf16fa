/*
 * Optional video, image and thumbnail sources; omitted ones default to empty.
 */
package com.qualaro.robin.kotlin.model

data class ImageAndVideos(

    val videoSrc : String? = "",

    val imageSrc : String? = "",

    val videoThumbnail : String? = ""
)
