/*
 * Declares an empty public model type; it has no state or behaviour.
 */
package app.product.model;

public class ProductFilter {
}
