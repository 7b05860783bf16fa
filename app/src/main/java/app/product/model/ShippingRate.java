package app.product.model;

/** A shipping method the checkout offers: its handle, title and price. */
public class ShippingRate {
    public String handle = "", title = "";
    /**
     * Stays 0 until assigned; a float, while variant prices are doubles.
     */
    public float price;
}
