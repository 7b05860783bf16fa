/*
 * Holds one customer review: id, author name, text, creation time string and a float rating.
 */
package app.product.model;

public class ProductReview {
    public String id = "", customerName = "", body = "", createdAt = "";
    public float rating;
}
