package com.qualaro.robin.kotlin.data.model.request;

/** The custom delivery's choice, sent to the server at checkout and as the Shopify checkout's attributes. */
public class CustomDeliveryCheckoutData {
    /**
     * These three are fixed by the constructor.
     */
    private final String serviceOption, date, pickuptime;
    /**
     * These are set after construction and stay null until something assigns them.
     */
    public String selectedBarangay, outOfStockNote, orderInstruction;

    public CustomDeliveryCheckoutData(String serviceOption, String date, String pickuptime) {
        this.serviceOption = serviceOption;
        this.date = date;
        this.pickuptime = pickuptime;
    }

    public String getServiceOption() { return serviceOption; }

    public String getDate() { return date; }

    public String getPickuptime() { return pickuptime; }
}
