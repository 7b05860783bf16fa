/*
 * Builds analytics payloads for shopping actions taken during live or replayed videos and posts
 * each one through BlynkAnalyticsViewModel to a single record endpoint. The track methods share
 * resolveSource to tag where the viewer came from. They read video details either from a passed
 * response or from static state on the live and replay fragments. Each method ignores both result
 * callbacks and catches every exception by printing it, so a failed report never reaches the
 * caller.
 */
package com.qualaro.robin.kotlin.analytics

import app.product.model.AppConstants
import app.product.model.Product
import com.qualaro.robin.kotlin.data.model.request.analytics.AnalyticsApi
import com.qualaro.robin.kotlin.data.model.request.analytics.AnalyticsItem
import com.qualaro.robin.kotlin.data.model.request.analytics.BlynkAnalyticsRequest
import com.qualaro.robin.kotlin.data.model.request.analytics.BlynkMakePaymentRequest
import com.qualaro.robin.kotlin.data.model.request.analytics.BlynkRemoveCartRequest
import com.qualaro.robin.kotlin.data.model.request.analytics.CartAnalyticsItem
import com.qualaro.robin.kotlin.data.model.response.livevideo.LiveVideoResponse
import com.qualaro.robin.kotlin.viewmodel2.BlynkAnalyticsViewModel
import com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment.AudienceLiveVideoFragment
import com.qualaro.robin.kotlin.integrations.liveVideo.replayLiveVideo.fragment.ReplayLiveVideoFragment

class AnalyticsEvents {
    companion object {

        /**
         * Event-name strings for callers to pass as eventType; this class itself uses only
         * removeProductFromCartEvent.
         */
        val addToCartLiveEvent = "add_to_cart_live"
        val removeProductFromCartEvent = "remove_product_from_cart"
        val wishlistEvent = "wishlist"
        val addToCartHangerEvent = "add_to_cart_hanger"
        val makePaymentClickedEvent = "make_payment_clicked"
        val checkoutLinkClickedEvent = "checkout_link_clicked"
        /**
         * Values for the video-origin field of BlynkAnalyticsRequest: rewynd for replays, live for
         * live videos.
         */
        val rewyndSource = "rewynd"
        val liveSource = "live"
        /**
         * resolveSource chooses between mobileSource and facebookMobileSource; mobilePlatform is a
         * separate field with the same text, sent as the platform.
         */
        val mobileSource = "mobile"
        val facebookMobileSource = "fb_mobile"
        val mobilePlatform = "mobile"
        /**
         * Built once when the companion is initialised, so every request goes to the same URL with
         * the app id appended.
         */
        val analyticsUrl = AppConstants.BASE_API_URL + "/v4/blynk/analytics/record?id=recordVideoUserEvents" + "&appid=" + AppConstants.APP_ID

        // Videos carrying a Facebook page token are reported as "fb_mobile", all others as "mobile"
        private fun resolveSource(liveVideoResponse: LiveVideoResponse?): String {
            // Stays empty only if reading the response throws; a null response or missing token
            // still yields mobileSource through the null-safe chain.
            var source = ""
            try {
                val fbToken = liveVideoResponse?.data?.liveVideo?.fbPageAccessToken
                source = if (fbToken.isNullOrEmpty()) mobileSource else facebookMobileSource
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return source
        }

        /**
         * Takes the source from AudienceLiveVideoFragment's current live video rather than from an
         * argument; if that response is null, the source is mobile.
         */
        fun trackVideoEvent(blynkAnalyticsViewModel: BlynkAnalyticsViewModel, productList: Array<AnalyticsItem>?, eventType: String, videoType: String) {
            try {
                val source = resolveSource(AudienceLiveVideoFragment.getCurrentLiveVideoResponse())
                val event = AnalyticsApi(eventType, mobilePlatform, source, videoType, productList)
                blynkAnalyticsViewModel.postCheckoutClicked(analyticsUrl, event, {}, {})
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Uses the given response for the video id, sale name and start time.
         */
        fun trackProductInLiveVideo(blynkAnalyticsViewModel: BlynkAnalyticsViewModel, liveVideoResponse: LiveVideoResponse, selectedProduct: Product, campaignId: String, eventType: String) {
            try {
                val source = resolveSource(liveVideoResponse)
                val productId = selectedProduct?.productID
                val productTitle = selectedProduct?.name
                val productHandle = selectedProduct?.handle
                val videoId = liveVideoResponse?.data?.id
                val videoTitle = liveVideoResponse?.data?.liveVideoSaleName
                val videoStartTime = liveVideoResponse?.data?.liveVideo?.startedAt
                // This local shadows the companion field, so live fills the origin slot right
                // after the mobile or Facebook source.
                val liveSource = this.liveSource
                val platform = mobilePlatform
                val event = BlynkAnalyticsRequest(productId, productTitle, productHandle, videoId, videoTitle, videoStartTime, campaignId, source, liveSource, eventType, platform);
                blynkAnalyticsViewModel.postAnalyticsRequest(analyticsUrl, event, {}, {})
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Like trackVideoEvent, this resolves the source from the fragment's current live video,
         * not from an argument.
         */
        fun trackProductListEvent(blynkAnalyticsViewModel: BlynkAnalyticsViewModel, selectedProduct: Array<CartAnalyticsItem>, campaignId: String, eventType: String, videoType: String) {
            try {
                val videoSource = resolveSource(AudienceLiveVideoFragment.getCurrentLiveVideoResponse())
                val makePaymentRequest = BlynkMakePaymentRequest(eventType, mobilePlatform, videoSource, videoType, campaignId, selectedProduct);
                blynkAnalyticsViewModel.postMakePayment(analyticsUrl, makePaymentRequest, {}, {})
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Always reports removeProductFromCartEvent, with only the product id and name.
         */
        fun trackProductEvent(blynkAnalyticsViewModel: BlynkAnalyticsViewModel, product: Product, campaignId: String) {
            try {
                val productId = product?.productID
                val productName = product?.name
                val removeCartRequest = BlynkRemoveCartRequest(productId, productName, campaignId, removeProductFromCartEvent, mobilePlatform);
                blynkAnalyticsViewModel.postRemoveFromCart(analyticsUrl, removeCartRequest, {}, {})
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Video details come from static fields of ReplayLiveVideoFragment, which must be set
         * first. Source is fixed to mobile without any Facebook token check.
         */
        fun trackReplayEvent(blynkAnalyticsViewModel: BlynkAnalyticsViewModel, selectedProduct: Product, campaignId: String, eventType: String) {
            try {
                val event = BlynkAnalyticsRequest(selectedProduct?.productID, selectedProduct?.name, selectedProduct?.handle, ReplayLiveVideoFragment.replayId, ReplayLiveVideoFragment.subtitleText, ReplayLiveVideoFragment.startTimeSeconds, campaignId, mobileSource, rewyndSource, eventType, mobilePlatform);
                blynkAnalyticsViewModel.postAnalyticsRequest(analyticsUrl, event, {}, {})
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

}
