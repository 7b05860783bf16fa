/*
 * Forces the frame's height to width × ratio while measuring, whenever the ratio is positive;
 * otherwise the parent's height spec passes through unchanged.
 */
package com.qualaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame whose height is its width times the aspect ratio (0: as laid out). */
public class CustomFrameLayoutAspectRatio extends FrameLayout {
    private float aspectRatio;

    public CustomFrameLayoutAspectRatio(Context context) { super(context); }

    public CustomFrameLayoutAspectRatio(Context context, AttributeSet attrs) { super(context, attrs); }

    public float getAspectRatio() { return aspectRatio; }

    /**
     * requestLayout makes the new ratio apply at the next measure pass.
     */
    public void setAspectRatio(float ratio) { aspectRatio = ratio; requestLayout(); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 400 at ratio 0.5 gives an EXACTLY spec of 200; the int cast truncates
            // fractions.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * aspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
