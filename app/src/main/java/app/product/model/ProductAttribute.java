/*
 * Declares an empty product model type with no fields or methods.
 */
package app.product.model;

public class ProductAttribute {
}
