/*
 * Holds the fixed key strings for the live video screens as read-only properties of one singleton
 * object, so every caller reads the same values. Each property is a plain val rather than const
 * val, so reads go through the object's getter instead of being inlined into callers. Changing a
 * value changes the key that every reader receives.
 */
package com.qualaro.robin.kotlin.strings

object LiveVideoStrings {
    val addedToCartToast = "livevideo_page_toast_added_to_cart"
    val addToCartButton = "livevideo_page_button_add_to_cart"
    val alreadyBlockedButton = "livevideo_page_button_already_block"
    val blockUserDisableChatMessage = "livevideo_page_label_block_user_disable_chat_msg"
    val blockUserSendingMessageLabel = "livevideo_page_label_block_user_sending_msg"
    val buyNowButton = "livevideo_page_button_buy_now"
    val cartTitleLabel = "livevideo_page_label_cart_title"
    val checkoutOnLiveEndButton = "livevideo_page_button_checkout_on_live_end"
    val closeButton = "livevideo_page_button_close"
    /**
     * This key, like the other network and reconnecting labels, starts with live_sale_page rather
     * than livevideo_page, so no single prefix covers the whole group.
     */
    val connectingLabel = "live_sale_page_label_connecting"
    val currentlyShowingLabel = "livevideo_page_label_currently_showing"
    val disableChatButton = "livevideo_page_button_disable_chat"
    val disableSuccessfullyButton = "livevideo_page_button_disable_successfully"
    val emptyCartMessage = "livevideo_page_label_empty_cart_message"
    /**
     * This key begins with live_broadcast_page, a third prefix in this object.
     */
    val exitAppAlertTitle = "live_broadcast_page_alert_title_exit_app"
    val networkStatusBadLabel = "live_sale_page_label_network_status_bad"
    val networkStatusDisconnectedLabel = "live_sale_page_label_network_status_disconnected"
    val noLiveAlertMessage = "livevideo_page_alert_msg_no_live"
    val noLiveAlertTitle = "livevideo_page_alert_title_no_live"
    val outOfStockButton = "livevideo_page_button_out_of_stock"
    val paymentButton = "livevideo_page_button_payment"
    val priceLabel = "livevideo_page_label_price"
    val priceRangeLabel = "livevideo_page_label_price_range"
    val productListTitleLabel = "livevideo_page_label_product_list_title"
    val reconnectingLabel = "live_sale_page_label_reconnecting"
    /**
     * These two keys use live_sale_alert with no page segment.
     */
    val resumingVideoAlertMessage = "live_sale_alert_msg_resuming_video_from_background"
    val resumingVideoAlertTitle = "live_sale_alert_title_resuming_video_from_background"
    val saleEndedAlertMessage = "livevideo_page_alert_msg_sale_ended"
    val saleEndedAlertTitle = "livevideo_page_alert_title_sale_ended"
    val swipeLeftToastMessage = "livevideo_page_toast_msg_swipe_left"
    val viewCartButton = "livevideo_page_button_view_cart"
    val watchLiveSaleButton = "livevideo_page_button_watch_livesale"
}
