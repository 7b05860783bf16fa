/*
 * Measures normally, then replaces the height with width × ratio while the ratio is enabled.
 */
package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view whose height is its width times the aspect ratio while that is enabled. */
public class AspectRatioImageView extends AppCompatImageView {
    private boolean aspectRatioEnabled;
    /**
     * The default of 1 makes the view square once the ratio is enabled.
     */
    private float aspectRatio = 1f;

    public AspectRatioImageView(Context context) { super(context); }

    public AspectRatioImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    public boolean isAspectRatioEnabled() { return aspectRatioEnabled; }

    /**
     * Both setters request a layout, so a change shows at the next measure pass.
     */
    public void setAspectRatioEnabled(boolean enabled) { aspectRatioEnabled = enabled; requestLayout(); }

    public float getAspectRatio() { return aspectRatio; }

    public void setAspectRatio(float ratio) { aspectRatio = ratio; requestLayout(); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This runs after super so the measured width is final. The parent's height spec is
        // ignored; for example, width 300 at ratio 0.75 gives 225.
        if (aspectRatioEnabled) setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * aspectRatio));
    }
}
