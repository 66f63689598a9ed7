/*
 * RelativeLayout that first does its normal size handling and then forwards each new size to one
 * listener. CustomInputDialog uses it as the root of its inflated layout.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout that reports its size changes (the soft keyboard resizes the window).
 */
public class ResizeLayout extends RelativeLayout {

    private OnResizeListener onResizeListener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Holds a single listener: a new call replaces the old one, and null stops the reports.
     */
    public void setOnResizeListener(OnResizeListener listener) {
        onResizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onResizeListener != null) {
            // Passes on only the new width and height; a listener that compares sizes has to
            // remember the old ones itself.
            onResizeListener.OnResize(w, h);
        }
    }

    public interface OnResizeListener {
        void OnResize(int w, int h);
    }
}
