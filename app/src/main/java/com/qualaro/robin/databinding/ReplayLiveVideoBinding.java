/*
 * Wires three views of the replay screen to the fragment it holds: the curved badge opens the
 * product sheet, the cart opens the cart sheet, and the exit image asks to leave. Taps before
 * setFragment are ignored, and the binding has no data to bind.
 */
package com.qualaro.robin.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.qualaro.robin.kotlin.integrations.liveVideo.replayLiveVideo.fragment.ReplayLiveVideoFragment;
import com.spoonstream.botella.R;

/**
 * The binding of fragment_replay_live_video, written by hand as data binding would generate it: its
 * variable is the fragment, which the product badge, the cart and the close button call.
 */
public class ReplayLiveVideoBinding extends ViewDataBinding {
    private ReplayLiveVideoFragment fragment;

    public ReplayLiveVideoBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        // The null check lets the layout be inflated before a fragment is set, without a tap
        // failing.
        root.findViewById(R.id.llCurvedBadge).setOnClickListener(v -> { if (fragment != null) fragment.showProductBottomSheet(); });
        root.findViewById(R.id.main_cart).setOnClickListener(v -> { if (fragment != null) fragment.showCartBottomSheet(); });
        root.findViewById(R.id.imgReplayExit).setOnClickListener(v -> { if (fragment != null) fragment.showExitDialog(); });
    }

    public ReplayLiveVideoFragment getFragment() { return fragment; }

    public void setFragment(ReplayLiveVideoFragment fragment) { this.fragment = fragment; }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

    /**
     * The fragment can only be passed in through setFragment.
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
