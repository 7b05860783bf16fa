package app.product.model;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Order {
    public String orderID = "", randomOrderID = "", orderStatus = "", orderStatusUrl = "", note = "", createdAt = "";
    public String orderStatusTranslateKey = "", orderReOrderTranslateKey = "", orderIdTranslateKey = "",
            orderDateTranslateKey = "", orderTotalTranslateKey = "", orderPaymentStatusTranslateKey = "";
    public String checkoutID = "", shopifyCheckoutURL = "", shopifyWebCheckoutURL = "", appliedGiftCardID = "";
    public Float totalPrice = 0f, tax = 0f;
    public Boolean inclusiveTax = false;
    public boolean storePickup;
    public JSONObject customAttributes = new JSONObject();
    public List<Product> orderedItems = new ArrayList<>();
    public Address shippingAddress;

    /** The total of the ordered lines, selling price times quantity. */
    public void calculateCartTotal() {
        float total = 0;
        for (Product p : orderedItems) total += p.getSellingPrice() * p.getQuantity();
        totalPrice = total;
    }
}
