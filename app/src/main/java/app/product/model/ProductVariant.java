package app.product.model;

public class ProductVariant {
}
