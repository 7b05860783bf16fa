/*
 * Shows one order row from fields of Order and sends the two link taps to MyOrdersAdapter.
 * setOrder only marks the binding dirty; the views change when executeBindings runs, which clears
 * the flag and, when an order is present, writes each label as its translated key followed by a
 * value.
 */
package com.qualaro.robin.databinding;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.qualaro.robin.kotlin.orders.list.adapter.MyOrdersAdapter;
import com.spoonstream.botella.R;

import app.product.model.Order;

/**
 * The binding of template_order_status_kt, written by hand as data binding would generate it:
 * variables order and adapter; the row shows the display values MyOrdersAdapter packs into the
 * order, Track calls trackOrder(order) and Reorder (shown when inclusiveTax holds the reorder flag)
 * reorder(orderID).
 */
public class TemplateOrderStatusKtBinding extends ViewDataBinding {
    private final TextView tvOrderId, tvOrderDate, tvOrderTotal, tvOrderStatus, tvTrackOrder, tvReorder;
    private Order order;
    private MyOrdersAdapter adapter;
    /**
     * True from setOrder or invalidateAll until executeBindings runs; hasPendingBindings reports
     * it.
     */
    private boolean dirty;

    public TemplateOrderStatusKtBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tvOrderId = root.findViewById(R.id.tvOrderId);
        tvOrderDate = root.findViewById(R.id.tvOrderDate);
        tvOrderTotal = root.findViewById(R.id.tvOrderTotal);
        tvOrderStatus = root.findViewById(R.id.tvOrderStatus);
        tvTrackOrder = root.findViewById(R.id.tvTrackOrder);
        tvReorder = root.findViewById(R.id.tvReorder);
        tvTrackOrder.setOnClickListener(v -> { if (adapter != null && order != null) adapter.trackOrder(order); });
        tvReorder.setOnClickListener(v -> { if (adapter != null && order != null) adapter.reorder(order.orderID); });
    }

    public Order getOrder() { return order; }

    public void setOrder(Order order) { this.order = order; dirty = true; }

    public MyOrdersAdapter getAdapter() { return adapter; }

    public void setAdapter(MyOrdersAdapter adapter) { this.adapter = adapter; }

    @Override
    protected void executeBindings() {
        dirty = false;
        // A null order leaves whatever the views showed before.
        if (order == null) return;
        tvOrderId.setText(order.orderIdTranslateKey + ": " + order.orderID);
        // Keeps only the text before the first "T" of createdAt.
        tvOrderDate.setText(order.orderDateTranslateKey + ": " + order.createdAt.split("T")[0]);
        // The total shown is whatever note holds.
        tvOrderTotal.setText(order.orderTotalTranslateKey + ": " + order.note);
        tvOrderStatus.setText(order.orderStatusTranslateKey + ": " + order.orderStatus);
        // randomOrderID must be a color string Color.parseColor accepts, such as "#RRGGBB", or the
        // call throws IllegalArgumentException.
        tvOrderStatus.setTextColor(Color.parseColor(order.randomOrderID));
        tvTrackOrder.setText(order.shopifyWebCheckoutURL);
        tvReorder.setText(order.orderReOrderTranslateKey);
        // Boolean.TRUE.equals treats a null flag as false, which hides Reorder.
        tvReorder.setVisibility(Boolean.TRUE.equals(order.inclusiveTax) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

    @Override
    public boolean setVariable(int variableId, Object value) { return false; }

    @Override
    public void invalidateAll() { dirty = true; }

    @Override
    public boolean hasPendingBindings() { return dirty; }
}
