/*
 * Holds a delivery area's name and zip code, both empty until set.
 */
package app.product.model;

public class DeliveryArea {
    public String name = "", zipcode = "";
}
