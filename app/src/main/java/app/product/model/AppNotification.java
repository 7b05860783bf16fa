/*
 * Holds one notification's fields, each an empty string until set.
 */
package app.product.model;

public class AppNotification {
    public String id = "", title = "", message = "", imageUrl = "", type = "", value = "", date = "";
}
