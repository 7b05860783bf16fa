package app.product.model;

/** One of a product's variants, at its selling price. */
public class ProductVariant {
    public float sellingPrice;

    public ProductVariant(float sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public float getSellingPrice() {
        return sellingPrice;
    }
}
