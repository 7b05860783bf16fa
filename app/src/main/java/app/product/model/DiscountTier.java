/*
 * A type with no fields or methods; Product keeps a list of them.
 */
package app.product.model;

public class DiscountTier {
}
