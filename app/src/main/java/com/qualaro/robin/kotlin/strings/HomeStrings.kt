/*
 * Exposes four home page image-search identifiers through read-only properties named with a _val
 * suffix, each returning its private constant unchanged.
 */
package com.qualaro.robin.kotlin.strings

object HomeStrings {
    private val searchByImageText = "home_page_search_by_image_text"
    private val takePhotoText = "home_page_take_photo_text"
    private val photoLibraryText = "home_page_photo_library_text"
    private val suggestedImageHeader = "home_page_suggested_image_header"

    val searchByImageText_val: String
        get() = searchByImageText

    val takePhotoText_val: String
        get() = takePhotoText

    val photoLibraryText_val: String
        get() = photoLibraryText

    val suggestedImageHeader_val: String
        get() = suggestedImageHeader
}
