/*
 * Holds the fixed key strings for the order summary screen as read-only vals of one singleton
 * object. The values follow no single prefix. Some start with ordersummary_page, the price breakup
 * and auto coupon keys start with order_summary_page, and the cart and shipping method labels
 * start with ordersummary_lable.
 */
package com.qualaro.robin.kotlin.strings

object OrderSummaryStrings {
    /**
     * Property names do not mirror the key text; alertTitleMessage maps to
     * ordersummary_page_alert_title_msg.
     */
    val alertTitleMessage = "ordersummary_page_alert_title_msg"
    val applyButton = "ordersummary_page_button_apply"
    val applyCouponCodeMessage = "ordersummary_page_alert_msg_apply_coupon_code"
    val autoCouponSuccessMessage = "order_summary_page_auto_coupon_success_message"
    /**
     * This and every other PriceBreakup property share the order_summary_page_price_breakup
     * prefix, though alphabetical order scatters them through the list.
     */
    val autoDiscountPriceBreakup = "order_summary_page_price_breakup_auto_discount"
    val cartPriceBreakup = "order_summary_page_price_breakup_cart_price"
    val changeAddressButton = "ordersummary_page_button_change_address"
    val chooseValidZipcodeAlert = "ordersummary_page_alert_choose_valid_zipcode"
    val completePaymentText = "order_summary_page_text_complete_payment"
    val couponAppliedMessage = "ordersummary_page_msg_coupon_applied"
    val couponCodeHintMessage = "ordersummary_page_msg_coupon_code_hint"
    val couponCodeRemoveErrorMessage = "ordersummary_page_msg_error_while_coupon_code_remove"
    val couponDiscountPriceBreakup = "order_summary_page_price_breakup_coupon_discount"
    val couponRemovedMessage = "ordersummary_page_alert_msg_coupon_removed"
    val deliveryAddressLabel = "ordersummary_page_label_delivery_address"
    val finalPricePriceBreakup = "order_summary_page_price_breakup_final_price"
    val initiateCheckoutDetailsMessage = "ordersummary_page_alert_msg_initiate_checkout_deatils"
    /**
     * This key alone starts with generic_alert_msg rather than an order summary prefix.
     */
    val initiateCheckoutErrorMessage = "generic_alert_msg_error_while_initiating_checkout"
    val invalidDiscountMessage = "ordersummary_page_alert_mgs_invalid_discount_message"
    val invalidShippingAddressMessage = "ordersummary_page_alert_msg_invalid_shipping_address"
    /**
     * This key and the shipping method label use the lable segment with no page segment.
     */
    val itemInCartLabel = "ordersummary_lable_item_in_cart"
    val makePaymentButton = "ordersummary_page_button_make_payment"
    val orderSummaryPageTitle = "ordersummary_page_tilte"
    val pickupAddressLabel = "ordersummary_page_label_pickup_address"
    val priceBreakupTitle = "order_summary_page_price_breakup_title"
    val removeButton = "ordersummary_page_button_remove"
    val removingCouponCodeMessage = "ordersummary_page_alert_msg_removing_coupon_code"
    val shippingAddressLabel = "ordersummary_page_label_shipping_address"
    val shippingChargesPriceBreakup = "order_summary_page_price_breakup_shipping_charges"
    val shippingMethodLabel = "ordersummary_lable_shipping_method"
    val taxExclusivePriceBreakup = "order_summary_page_price_breakup_tax_exclusive"
    val taxInclusivePriceBreakup = "order_summary_page_price_breakup_tax_inclusive"
}
