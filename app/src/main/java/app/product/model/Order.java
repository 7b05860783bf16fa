/*
 * Holds one order or checkout: ids, status, translate keys, prices, the ordered lines, the
 * shipping address and rates, and the delivery data chosen at checkout. cartTotal is derived from
 * orderedItems only by calculateCartTotal, so it goes stale whenever the lines change and is
 * correct again only after that method runs.
 */
package app.product.model;

import com.qualaro.robin.kotlin.data.model.request.CustomDeliveryCheckoutData;
import com.qualaro.robin.kotlin.data.model.request.PrivateDeliveryCheckoutRequest;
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
    /**
     * shippingAddress, shippingRates and both delivery-data objects are null until assigned,
     * unlike the lists and JSON set up here.
     */
    public Address shippingAddress;
    /** The lines' total before delivery, discounts and gift cards; totalPrice is what is to pay. */
    public Float cartTotal = 0f;
    public List<ShippingRate> shippingRates;
    public CustomDeliveryCheckoutData customDeliveryCheckoutData;
    public PrivateDeliveryCheckoutRequest privateDeliveryCheckoutRequest;

    /** The total of the ordered lines, selling price times quantity. */
    public void calculateCartTotal() {
        // For example, lines of 2.5 × 2 and 10 × 1 give 15.0, and an empty list gives 0. A line
        // with a null price or quantity throws NullPointerException when unboxed.
        float total = 0;
        for (Product p : orderedItems) total += p.getSellingPrice() * p.getQuantity();
        cartTotal = total;
    }
}
