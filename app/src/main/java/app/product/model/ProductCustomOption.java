package app.product.model;

/** A custom option value; picking it adds its hidden product to the cart. */
public class ProductCustomOption {
    public String name = "";
    /**
     * No default, so this stays null until it is assigned or setHiddenProduct is called.
     */
    public Product hiddenProduct;

    public Product getHiddenProduct() { return hiddenProduct; }
    public void setHiddenProduct(Product hiddenProduct) { this.hiddenProduct = hiddenProduct; }
}
