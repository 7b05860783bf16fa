/*
 * Holds constant identifier strings for the cart page and exposes each one through a public
 * read-only property. They cover checkout, the empty cart, alerts, minimum cart value, and several
 * delivery, pickup and zipcode flows. Each private val is set once, when the object is first
 * accessed, and is never reassigned. Each public property has no backing field of its own: its
 * getter returns the matching private val, so every read gives the same string. Nothing here
 * formats, translates or validates text; the values are identifiers, most of them prefixed
 * cart_page_.
 */
package com.qualaro.robin.kotlin.strings

/**
 * As a Kotlin object there is one instance per process; adding an entry takes a private val plus a
 * getter property, because the private val alone is not visible outside.
 */
object CartStrings {
    /**
     * Properties take the field name plus a _val suffix, e.g. checkoutButtonTitle is read as
     * CartStrings.checkoutButtonTitle_val.
     */
    private val checkoutButtonTitle = "cart_page_checkout_button_title"
    private val selectTimeSlotAlert = "cart_page_alert_select_time_slot"
    private val validateZipcodeAlert = "cart_page_alert_validate_zipcode"
    private val validateButton = "cart_page_button_validate"
    private val termsCheckboxPopupText = "cart_page_tc_checkbox_popup_text"
    /**
     * The value is a plain identifier; this object neither holds nor parses HTML.
     */
    private val specialInstructionHtml = "cart_page_special_instruction_html"
    private val totalPriceText = "cart_page_total_price_text"
    private val itemsText = "cart_page_items_text"
    private val discountText = "cart_page_discount_text"
    private val chooseDateText = "cart_page_text_choose_date"
    private val crossellTitle = "cart_page_cart_crosssell_title"
    private val orderNoteHint = "cart_page_hint_order_note"
    /**
     * Despite the template name, the identifier contains no placeholders, and nothing here
     * substitutes values.
     */
    private val redeemPartialPointsTemplate = "cart_page_redeem_partial_points_template"
    private val bottomHtmlContent = "cart_page_bottom_html_content"
    private val enterZipcodeToast = "cart_page_toast_enter_zipcode"
    private val soldOutQuantityChangedTitle = "cart_page_alert_title_sold_out_quantity_changed"
    /**
     * The three minimum cart value identifiers differ only in their equalto, greaterthan and
     * lesserthan segment.
     */
    private val minCartValueEqualLabel = "cart_page_label_equalto_min_cart_value"
    private val minCartValueGreaterLabel = "cart_page_label_greaterthan_min_cart_value"
    private val minCartValueLesserLabel = "cart_page_label_lesserthan_min_cart_value"
    private val minCartValueAlertMessage = "cart_page_alert_msg_min_cart_value"
    private val minOrderStorePickupText = "cart_page_label_min_order_store_pick_up_text"
    private val minOrderDeliveryText = "cart_page_label_min_order_delivery_text"
    private val routePackageNameLabel = "cart_page_label_route_package_name"
    private val finalPriceText = "cart_page_text_final_price"

    // Cart empty state
    private val shopNowButton = "cart_page_button_shop_now"
    private val emptyCartTitle = "cart_page_empty_cart_title"
    private val emptyCartDescription = "cart_page_empty_cart_description"
    private val emptyCartSubtitle = "cart_page_empty_cart_subtitle"

    // Cart alerts
    private val clearCartAlertMessage = "cart_page_alert_msg_clear_cart"

    private val soldOutAlertMessage = "cart_page_alert_msg_sold_out"
    private val soldOutTitle = "cart_page_alert_title_sold_out"

    // Cart labels
    private val cartTitle = "cart_page_title"
    private val clearCartLabel = "cart_page_label_clear_cart"
    private val clearCartButton = "cart_page_button_clear_cart"
    private val cartWishlistLabel = "cart_page_label_wishlist"
    private val emptyBoxProductNameLabel = "cart_page_label_empty_box_product_name"
    private val boxLogicFreeLabel = "cart_page_boxlogic_label_free"
    /**
     * This and removeProductPopviewKey use a def_key_ prefix instead of cart_page_, so a search by
     * the cart_page_ prefix misses them.
     */
    private val limitedStockAvailableKey = "def_key_limited_stock_available"
    private val cartProductRemovedText = "cart_page_text_cart_refresh_product_removed"
    private val removeProductPopviewKey = "def_key_remove_product_popview"
    private val deleteSingleItemAlertMessage = "cart_page_alert_msg_delete_single_item"

    // Telrivel Shipping/Delivery/Pickup
    private val telrivelShipping = "cart_page_telrivel_shipping"
    private val telrivelLocalDelivery = "cart_page_telrivel_local_delivery"
    private val telrivelStorePickup = "cart_page_telrivel_store_pickup"

    // Private Delivery
    private val privateDeliveryAddLocationLabel =
        "cart_page_privatedelivery_label_add_location"
    private val privateDeliveryChooseDeliveryDayLabel =
        "cart_page_privatedelivery_label_choose_delivery_day"
    private val privateDeliveryPickupHint = "cart_page_privatedelivery_label_pickup_hint"
    private val privateDeliveryChoosePickupDayLabel =
        "cart_page_privatedelivery_label_choose_pickup_day"
    private val privateDeliveryHint = "cart_page_privatedelivery_label_delivery_hint"
    private val privateDeliveryLabel = "cart_page_privatedelivery_label_delivery"
    private val privateDeliveryDayOffLabel = "cart_page_privatedelivery_label_day_off"
    private val privateDeliveryOrderInstructionPlaceholder =
        "cart_page_privatedelivery_placeholder_order_instruction"
    private val privateDeliveryOrderInstructionLabel =
        "cart_page_privatedelivery_label_order_instruction"
    private val privateDeliveryPickupLabel = "cart_page_privatedelivery_label_pickup"

    // Telrivel Checkout Errors
    private val telrivelCheckoutErrorLocalDelivery =
        "cart_page_telrivel_checkout_error_local_delivery"
    private val telrivelCheckoutErrorStorePickup =
        "cart_page_telrivel_checkout_error_store_pickup"
    private val telrivelCheckoutErrorZipcode = "cart_page_telrivel_checkout_error_zipcode"

    // Telrivel Validation & Messages
    private val telrivelZipcodeValidMessage = "cart_page_telrivel_zipcode_valid_message"
    private val telrivelZipcodeErrorMessage = "cart_page_telrivel_zipcode_error_message"
    private val telrivelPickupLocationSelected = "cart_page_telrivel_pickup_location_selected"

    // Telrivel Labels & Placeholders
    private val telrivelConditionalShippingLabel =
        "cart_page_telrivel_label_conditional_shipping"
    private val telrivelConditionalDeliveryLabel =
        "cart_page_telrivel_label_conditional_delivery"
    private val telrivelConditionalPickupLabel = "cart_page_telrivel_label_conditional_pickup "
    private val telrivelExtraNoteLabel = "cart_page_telrivel_label_extra_note"
    private val telrivelDatePlaceholder = "cart_page_telrivel_placeholder_date"
    private val telrivelTimePlaceholder = "cart_page_telrivel_placeholder_time"
    private val telrivelPostalCodePlaceholder = "cart_page_telrivel_placeholder_postal_code"
    private val telrivelShippingUnavailableMessage =
        "cart_page_telrivel_alert_msg_shipping_unavailable"
    private val telrivelPickupUnavailableMessage = "cart_page_telrivel_alert_msg_pickup_unavailable"
    private val telrivelDeliveryUnavailableMessage =
        "cart_page_telrivel_alert_msg_delivery_unavailable"

    // Custom Delivery Options
    private val customDeliveryLabel = "cart_page_custom_delivery_label_delivery"
    private val customPickupLabel = "cart_page_custom_delivery_label_pickup"
    private val customOrderInstructionLabel =
        "cart_page_custom_delivery_label_order_instruction"
    private val customSelectBarangayLabel = "cart_page_custom_delivery_label_select_barangay"
    private val customSelectDeliveryDateLabel =
        "cart_page_custom_delivery_label_select_delivery_date"
    private val customSelectPickupDateLabel =
        "cart_page_custom_delivery_label_select_pickup_date"
    private val customSelectPickupTimeLabel =
        "cart_page_custom_delivery_label_select_pickup_time"
    private val customSelectOutOfStockLabel = "cart_page_custom_delivery_label_select_out_of_stock"
    private val customDropdownPlaceholder = "cart_page_custom_delivery_placeholder_dropdown"

    // Delivery region and slots
    private val deliveryRegionTitle = "cart_page_delivery_region_title"
    private val deliveryRegionPlaceholder =
        "cart_page_delivery_region_placeholder"
    private val deliveryRegionErrorMessage =
        "cart_page_delivery_region_error_message"
    private val deliverySlotHeaderText = "cart_page_delivery_slot_header_text"

    // Zipcode, selection and local delivery alerts
    private val validateZipcodePlaceholder =
        "cart_page_placeholder_validate_zipcode"
    private val invalidZipcodeAlert = "cart_page_alert_invalid_zipcode"
    private val selectBarangayAlert = "cart_page_alert_select_barangay"
    private val selectDeliveryDateAlert = "cart_page_alert_select_delivery_date"
    private val selectPickupDateAlert = "cart_page_alert_select_pickup_date"
    private val selectPickupTimeAlert = "cart_page_alert_select_pickup_time"
    private val selectServiceOptionAlert = "cart_page_alert_select_service_option"
    /**
     * Message and title of one unavailable-local-delivery alert, exposed as two separate
     * properties.
     */
    private val localDeliveryUnavailableMessage = "cart_page_local_delivery_unavailable_msg"
    private val localDeliveryUnavailableTitle = "cart_page_local_delivery_unavailable_title"


    /**
     * Each property below is computed on every read, but it returns a val set only once, so
     * repeated reads give the identical String instance.
     */
    val selectTimeSlotAlert_val: String
        get() = selectTimeSlotAlert

    val specialInstructionHtml_val: String
        get() = specialInstructionHtml

    val soldOutQuantityChangedTitle_val: String
        get() = soldOutQuantityChangedTitle

    val cartWishlistLabel_val: String
        get() = cartWishlistLabel

    val limitedStockAvailableKey_val: String
        get() = limitedStockAvailableKey

    val minCartValueEqualLabel_val: String
        get() = minCartValueEqualLabel

    val minCartValueGreaterLabel_val: String
        get() = minCartValueGreaterLabel

    val minCartValueLesserLabel_val: String
        get() = minCartValueLesserLabel

    val minCartValueAlertMessage_val: String
        get() = minCartValueAlertMessage

    val minOrderStorePickupText_val: String
        get() = minOrderStorePickupText

    val minOrderDeliveryText_val: String
        get() = minOrderDeliveryText

    val routePackageNameLabel_val: String
        get() = routePackageNameLabel

    val clearCartAlertMessage_val: String
        get() = clearCartAlertMessage

    val emptyCartSubtitle_val: String
        get() = emptyCartSubtitle

    val totalPriceText_val: String
        get() = totalPriceText

    val itemsText_val: String
        get() = itemsText

    val discountText_val: String
        get() = discountText

    val finalPriceText_val: String
        get() = finalPriceText

    val chooseDateText_val: String
        get() = chooseDateText

    val soldOutAlertMessage_val: String
        get() = soldOutAlertMessage

    val soldOutTitle_val: String
        get() = soldOutTitle

    val cartTitle_val: String
        get() = cartTitle

    val shopNowButton_val: String
        get() = shopNowButton

    val clearCartLabel_val: String
        get() = clearCartLabel

    val clearCartButton_val: String
        get() = clearCartButton

    val emptyCartTitle_val: String
        get() = emptyCartTitle

    val emptyCartDescription_val: String
        get() = emptyCartDescription

    val emptyBoxProductNameLabel_val: String
        get() = emptyBoxProductNameLabel

    val termsCheckboxPopupText_val: String
        get() = termsCheckboxPopupText

    val crossellTitle_val: String
        get() = crossellTitle

    /**
     * Getter order does not follow field order, so find a property by its name, not by its
     * position.
     */
    val checkoutButtonTitle_val: String
        get() = checkoutButtonTitle

    val validateButton_val: String
        get() = validateButton

    val enterZipcodeToast_val: String
        get() = enterZipcodeToast

    val invalidZipcodeAlert_val: String
        get() = invalidZipcodeAlert

    val validateZipcodeAlert_val: String
        get() = validateZipcodeAlert

    val validateZipcodePlaceholder_val: String
        get() = validateZipcodePlaceholder

    /**
     * From here the getters use a block body, which returns the same result as the
     * expression-bodied getters above.
     */
    val privateDeliveryChooseDeliveryDayLabel_val: String
        get() {
            return privateDeliveryChooseDeliveryDayLabel
        }

    val privateDeliveryChoosePickupDayLabel_val: String
        get() {
            return privateDeliveryChoosePickupDayLabel
        }

    val privateDeliveryLabel_val: String
        get() {
            return privateDeliveryLabel
        }

    val privateDeliveryHint_val: String
        get() {
            return privateDeliveryHint
        }

    val privateDeliveryAddLocationLabel_val: String
        get() {
            return privateDeliveryAddLocationLabel
        }

    val removeProductPopviewKey_val: String
        get() {
            return removeProductPopviewKey
        }

    val deleteSingleItemAlertMessage_val: String
        get() {
            return deleteSingleItemAlertMessage
        }

    val boxLogicFreeLabel_val: String
        get() {
            return boxLogicFreeLabel
        }

    val telrivelCheckoutErrorLocalDelivery_val: String
        get() {
            return telrivelCheckoutErrorLocalDelivery
        }

    val telrivelCheckoutErrorStorePickup_val: String
        get() {
            return telrivelCheckoutErrorStorePickup
        }

    val telrivelCheckoutErrorZipcode_val: String
        get() {
            return telrivelCheckoutErrorZipcode
        }

    val telrivelZipcodeValidMessage_val: String
        get() {
            return telrivelZipcodeValidMessage
        }

    val telrivelZipcodeErrorMessage_val: String
        get() {
            return telrivelZipcodeErrorMessage
        }

    val telrivelShipping_val: String
        get() {
            return telrivelShipping
        }

    val telrivelLocalDelivery_val: String
        get() {
            return telrivelLocalDelivery
        }

    val telrivelStorePickup_val: String
        get() {
            return telrivelStorePickup
        }

    val telrivelPickupLocationSelected_val: String
        get() {
            return telrivelPickupLocationSelected
        }

    val privateDeliveryOrderInstructionPlaceholder_val: String
        get() {
            return privateDeliveryOrderInstructionPlaceholder
        }

    val telrivelShippingUnavailableMessage_val: String
        get() {
            return telrivelShippingUnavailableMessage
        }

    val telrivelPickupUnavailableMessage_val: String
        get() {
            return telrivelPickupUnavailableMessage
        }

    val telrivelDeliveryUnavailableMessage_val: String
        get() {
            return telrivelDeliveryUnavailableMessage
        }

    val telrivelConditionalShippingLabel_val: String
        get() {
            return telrivelConditionalShippingLabel
        }

    val telrivelConditionalDeliveryLabel_val: String
        get() {
            return telrivelConditionalDeliveryLabel
        }

    val telrivelConditionalPickupLabel_val: String
        get() {
            return telrivelConditionalPickupLabel
        }

    val telrivelDatePlaceholder_val: String
        get() {
            return telrivelDatePlaceholder
        }

    val telrivelTimePlaceholder_val: String
        get() {
            return telrivelTimePlaceholder
        }

    val telrivelPostalCodePlaceholder_val: String
        get() {
            return telrivelPostalCodePlaceholder
        }

    val telrivelExtraNoteLabel_val: String
        get() {
            return telrivelExtraNoteLabel
        }

    val customDeliveryLabel_val: String
        get() {
            return customDeliveryLabel
        }

    val customPickupLabel_val: String
        get() {
            return customPickupLabel
        }

    val customOrderInstructionLabel_val: String
        get() {
            return customOrderInstructionLabel
        }

    val privateDeliveryDayOffLabel_val: String
        get() {
            return privateDeliveryDayOffLabel
        }

    val customSelectOutOfStockLabel_val: String
        get() {
            return customSelectOutOfStockLabel
        }

    val customSelectPickupDateLabel_val: String
        get() {
            return customSelectPickupDateLabel
        }

    val customSelectPickupTimeLabel_val: String
        get() {
            return customSelectPickupTimeLabel
        }

    val customDropdownPlaceholder_val: String
        get() {
            return customDropdownPlaceholder
        }

    val customSelectBarangayLabel_val: String
        get() {
            return customSelectBarangayLabel
        }

    val customSelectDeliveryDateLabel_val: String
        get() {
            return customSelectDeliveryDateLabel
        }

    val bottomHtmlContent_val: String
        get() {
            return bottomHtmlContent
        }

    val redeemPartialPointsTemplate_val: String
        get() {
            return redeemPartialPointsTemplate
        }

    val deliveryRegionTitle_val: String
        get() {
            return deliveryRegionTitle
        }

    val deliveryRegionPlaceholder_val: String
        get() {
            return deliveryRegionPlaceholder
        }

    val deliveryRegionErrorMessage_val: String
        get() {
            return deliveryRegionErrorMessage
        }

    val cartProductRemovedText_val: String
        get() {
            return cartProductRemovedText
        }

    val orderNoteHint_val: String
        get() {
            return orderNoteHint
        }

    val deliverySlotHeaderText_val: String
        get() {
            return deliverySlotHeaderText
        }

    val privateDeliveryPickupHint_val: String
        get() {
            return privateDeliveryPickupHint
        }

    val privateDeliveryOrderInstructionLabel_val: String
        get() {
            return privateDeliveryOrderInstructionLabel
        }

    val privateDeliveryPickupLabel_val: String
        get() {
            return privateDeliveryPickupLabel
        }

    /**
     * These alerts are distinct from the custom delivery labels with similar names; e.g.
     * selectBarangayAlert_val and customSelectBarangayLabel_val return different identifiers.
     */
    val selectBarangayAlert_val: String
        get() {
            return selectBarangayAlert
        }

    val selectDeliveryDateAlert_val: String
        get() {
            return selectDeliveryDateAlert
        }

    val selectPickupDateAlert_val: String
        get() {
            return selectPickupDateAlert
        }

    val selectPickupTimeAlert_val: String
        get() {
            return selectPickupTimeAlert
        }

    val selectServiceOptionAlert_val: String
        get() {
            return selectServiceOptionAlert
        }

    val localDeliveryUnavailableMessage_val: String
        get() {
            return localDeliveryUnavailableMessage
        }

    val localDeliveryUnavailableTitle_val: String
        get() {
            return localDeliveryUnavailableTitle
        }
}
