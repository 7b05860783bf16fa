package app.product.model;

/** A variant a product is sold as: its id, its title (its option values joined by " / "), its price and stock. */
public class ProductVariant {
    public String id = "", title = "";
    public double sellingPrice;
    /**
     * No range check here; both price and stock default to 0.
     */
    public int availableQuantity;

    public double getSellingPrice() { return sellingPrice; }
}
