/*
 * Models JSON that Gson fills in: a top object holds one "webviews" object, which holds up to
 * seven slots keyed by placement names. Every slot has the same three strings: content,
 * content_type and source_type.
 */
package com.qualaro.robin.kotlin.model

import com.google.gson.annotations.SerializedName

/**
 * webviews is nullable and has no default, so it stays null when the "webviews" key is absent from
 * the JSON.
 */
data class ProductDetailWebViewBannerResponse (
    @SerializedName("webviews")
    var webviews: Webviews?
){
    /**
     * Each slot is nullable and has no default, so a slot key missing from the JSON leaves that
     * property null, and callers must null-check each placement on its own.
     */
    data class Webviews(
        @SerializedName("above_add_to_cart")
        var aboveAddToCart: AboveAddToCart?,
        @SerializedName("above_image_carousel")
        var aboveImageCarousel: AboveImageCarousel?,
        @SerializedName("above_product_details")
        var aboveProductDetails: AboveProductDetails?,
        @SerializedName("above_recently_viewed")
        var aboveRecentlyViewed: AboveRecentlyViewed?,
        @SerializedName("above_variants")
        var aboveVariants: AboveVariants?,
        @SerializedName("below_recently_viewed")
        var belowRecentlyViewed: BelowRecentlyViewed?,
        @SerializedName("above_product_description")
        var aboveProductDescription: AboveProductDescription?
    ){
        /**
         * Every parameter has a default, so Kotlin gives this class a no-argument constructor,
         * which Gson uses. A slot object lacking, for example, "source_type" keeps sourceType as
         * an empty string rather than null.
         */
        data class AboveAddToCart(
            @SerializedName("content")
            var content: String = "",
            @SerializedName("content_type")
            var contentType: String = "",
            @SerializedName("source_type")
            var sourceType: String = ""
        )
        data class AboveImageCarousel(
            @SerializedName("content")
            var content: String = "",
            @SerializedName("content_type")
            var contentType: String = "",
            @SerializedName("source_type")
            var sourceType: String = ""
        )
        data class AboveProductDetails(
            @SerializedName("content")
            var content: String = "",
            @SerializedName("content_type")
            var contentType: String = "",
            @SerializedName("source_type")
            var sourceType: String = ""
        )
        data class AboveRecentlyViewed(
            @SerializedName("content")
            var content: String = "",
            @SerializedName("content_type")
            var contentType: String = "",
            @SerializedName("source_type")
            var sourceType: String = ""
        )
        data class AboveVariants(
            @SerializedName("content")
            var content: String = "",
            @SerializedName("content_type")
            var contentType: String = "",
            @SerializedName("source_type")
            var sourceType: String = ""
        )
        data class BelowRecentlyViewed(
            @SerializedName("content")
            var content: String = "",
            @SerializedName("content_type")
            var contentType: String = "",
            @SerializedName("source_type")
            var sourceType: String = ""
        )
        /**
         * This slot has the same three-field shape as the others, but each slot is its own type,
         * so a value of one slot class cannot be passed where another is expected.
         */
        data class AboveProductDescription(
            @SerializedName("content")
            var content: String = "",
            @SerializedName("content_type")
            var contentType: String = "",
            @SerializedName("source_type")
            var sourceType: String = ""
        )
    }
}
