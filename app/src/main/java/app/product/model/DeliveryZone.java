package app.product.model;

import java.util.ArrayList;
import java.util.List;

/** A Telrivel delivery zone's or pickup store's calendar: the weekdays it serves ("monday"...) and how many days ahead. */
public class DeliveryZone {
    /**
     * Starts as an empty list, never null; daysAhead starts at 0.
     */
    public List<String> days = new ArrayList<>();
    public int daysAhead;
}
