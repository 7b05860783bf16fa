/*
 * Holds the views of one replay product row and routes its two buttons to ReplayProductAdapter.
 * Nothing here writes into the views: the setters only store the item and the adapter, the
 * overrides report no variables and nothing pending, and executeBindings is empty. A tap does
 * nothing until both the item and the adapter are set.
 */
package com.qualaro.robin.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.qualaro.robin.kotlin.customWidget.CustomMaterialButton;
import com.qualaro.robin.kotlin.customWidget.CustomTextView;
import com.qualaro.robin.kotlin.data.model.response.livevideo.Product;
import com.qualaro.robin.kotlin.replay.adapter.ReplayProductAdapter;
import com.spoonstream.botella.R;

/**
 * The binding of layout_replay_live_video_product_item, written by hand as data binding would
 * generate it: variables productItem and adapter; Play seeks the replay to the product, Buy opens it.
 */
public class LayoutReplayLiveVideoProductItemBinding extends ViewDataBinding {
    public final CustomTextView tvReplayProductName;
    public final AppCompatImageView imgReplayProduct;
    public final CustomTextView tvReplaySellingPrice;
    public final CustomTextView tvReplayLiveRetailPrice;
    public final CustomTextView tvReplayDiscount;
    public final CustomMaterialButton btnReplayBuy;
    public final CustomMaterialButton btnReplayPlay;
    public final LottieAnimationView lottieButtonReplayProductWishlist;
    private Product productItem;
    private ReplayProductAdapter adapter;

    public LayoutReplayLiveVideoProductItemBinding(DataBindingComponent component, View root) {
        // The 0 is the number of observed fields, which matches onFieldChange never reacting.
        super(component, root, 0);
        // Each id must exist in the inflated layout, since the two buttons get listeners right
        // away.
        tvReplayProductName = root.findViewById(R.id.tvReplayProductName);
        imgReplayProduct = root.findViewById(R.id.imgReplayProduct);
        tvReplaySellingPrice = root.findViewById(R.id.tvReplaySellingPrice);
        tvReplayLiveRetailPrice = root.findViewById(R.id.tvReplayLiveRetailPrice);
        tvReplayDiscount = root.findViewById(R.id.tvReplayDiscount);
        btnReplayBuy = root.findViewById(R.id.btnReplayBuy);
        btnReplayPlay = root.findViewById(R.id.btnReplayPlay);
        lottieButtonReplayProductWishlist = root.findViewById(R.id.lottieButtonReplayProductWishlist);
        btnReplayPlay.setOnClickListener(v -> { if (adapter != null && productItem != null) adapter.publishStartTime(productItem); });
        // Buy passes the position saved on the item itself rather than the row's current position.
        btnReplayBuy.setOnClickListener(v -> { if (adapter != null && productItem != null) adapter.onBuyButtonClicked(productItem.getAdapterPosition()); });
    }

    public Product getProductItem() { return productItem; }

    /**
     * Only stores the item; no rebind is requested.
     */
    public void setProductItem(Product productItem) { this.productItem = productItem; }

    public ReplayProductAdapter getAdapter() { return adapter; }

    public void setAdapter(ReplayProductAdapter adapter) { this.adapter = adapter; }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

    /**
     * Returning false means neither variable can be set by id; the typed setters are the only way
     * in.
     */
    @Override
    public boolean setVariable(int variableId, Object value) { return false; }

    @Override
    protected void executeBindings() { }

    @Override
    public void invalidateAll() { }

    @Override
    public boolean hasPendingBindings() { return false; }
}
