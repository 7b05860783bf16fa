/*
 * Immutable holder of a private delivery choice: the service option, the delivery date, and the
 * chosen slot's date and time. Each value is set once in the constructor and read through public
 * final fields.
 */
package com.qualaro.robin.kotlin.data.model.request;

/** The private delivery's slot, sent as the Shopify checkout's attributes. */
public class PrivateDeliveryCheckoutRequest {
    public final String serviceOption, deliveryDate, selectedSlotDate, selectedSlotTime;

    public PrivateDeliveryCheckoutRequest(String serviceOption, String deliveryDate, String selectedSlotDate, String selectedSlotTime) {
        this.serviceOption = serviceOption;
        this.deliveryDate = deliveryDate;
        this.selectedSlotDate = selectedSlotDate;
        this.selectedSlotTime = selectedSlotTime;
    }
}
