/*
 * Shows each analytics entry as a name and a count in a RecyclerView. onCreateViewHolder inflates
 * a row, whose holder finds its two text views once. onBindViewHolder then fills them from the
 * entry at that position.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.spoonstream.botella.R;
import com.qualaro.widget.other.FontTextView;

import com.qualaro.robin.kotlin.model.ProductAnalytics;

import java.util.ArrayList;

/**
 * Lists analytics buckets, preferring the label and its count when a label is present.
 */
public class ProductAnalyticsAdapter extends RecyclerView.Adapter<ProductAnalyticsAdapter.AnalyticsViewHolder> {

    /**
     * The caller's list itself, not a copy, so later changes to it show up on the next bind or
     * count; a null list throws.
     */
    private ArrayList<ProductAnalytics> items;

    /**
     * The context argument is not kept.
     */
    public ProductAnalyticsAdapter(ArrayList<ProductAnalytics> items, Context context) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ProductAnalyticsAdapter.AnalyticsViewHolder holder, int position) {
        ProductAnalytics analyticsEntry = items.get(position);
        // An empty label falls back to the raw key and its doc count; a null label throws.
        if (analyticsEntry.getLabel().length() > 0) {
            holder.nameView.setText(analyticsEntry.getLabel());
            holder.countView.setText(String.valueOf(analyticsEntry.getLabelDocCount()));
        } else {
            holder.nameView.setText(analyticsEntry.getKey());
            holder.countView.setText(String.valueOf(analyticsEntry.getDocCount()));
        }
    }

    @Override
    public ProductAnalyticsAdapter.AnalyticsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, but attachToRoot is false
        // because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_analytics, parent, false);
        return new ProductAnalyticsAdapter.AnalyticsViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The row count equals the list size, so an empty list shows no rows.
        return items.size();
    }

    public static class AnalyticsViewHolder extends RecyclerView.ViewHolder {
        FontTextView nameView, countView;

        public AnalyticsViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder and reused on every bind of that row.
            nameView = itemView.findViewById(R.id.tvProductName);
            countView = itemView.findViewById(R.id.tvProductCount);
        }
    }
}
