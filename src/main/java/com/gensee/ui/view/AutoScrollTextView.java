/*
 * Draws one line of text that slides in from the right edge and off the left, repeating for PASSES
 * runs. scrollRunnable moves the offset by STEP_PX every FRAME_MS and reposts itself while
 * scrolling is set; onDraw paints the text at viewWidth minus that offset. initScrollTextView
 * resets the state and starts the loop, and onSizeChanged and onDetachedFromWindow keep the width
 * current and stop the loop.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * One-line text that runs from the right edge to the left, twice, then reports scrollClose.
 */
public class AutoScrollTextView extends TextView {

    private static final int PASSES = 2;
    private static final int STEP_PX = 3;
    private static final int FRAME_MS = 30;

    private OnAutoScrollTextViewListener onAutoScrollTextViewListener;
    private String text = "";
    private float textWidth;
    private float viewWidth;
    private float offset;
    private int passes;
    private boolean scrolling;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!scrolling) {
                return;
            }
            offset += STEP_PX;
            // A pass ends once the text's right end has left the left edge; e.g. a 300 px view and
            // 200 px text take 500 / 3, about 167 frames, roughly 5 s.
            if (offset > viewWidth + textWidth) {
                offset = 0;
                passes++;
                if (passes >= PASSES) {
                    scrolling = false;
                    // Redraws with scrolling false, so onDraw paints nothing before the listener
                    // hears scrollClose.
                    invalidate();
                    if (onAutoScrollTextViewListener != null) {
                        onAutoScrollTextViewListener.scrollClose();
                    }
                    return;
                }
            }
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnAutoScrollTextViewListener(OnAutoScrollTextViewListener listener) {
        onAutoScrollTextViewListener = listener;
    }

    /**
     * Starts the text over from the right edge; empty text only stops it.
     */
    public void initScrollTextView(WindowManager windowManager, String text, int color) {
        // Removes any pending frame first so a restart never runs two loops at once.
        removeCallbacks(scrollRunnable);
        this.text = text == null ? "" : text;
        setTextColor(color);
        Paint paint = getPaint();
        textWidth = paint.measureText(this.text);
        viewWidth = getWidth();
        // Before layout the view width is 0, so the display width stands in until onSizeChanged
        // gives the real one.
        if (viewWidth <= 0 && windowManager != null) {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            viewWidth = dm.widthPixels;
        }
        offset = 0;
        passes = 0;
        scrolling = this.text.length() > 0;
        invalidate();
        if (scrolling) {
            postDelayed(scrollRunnable, FRAME_MS);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            viewWidth = w;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // TextView's own drawing is skipped throughout, so the text shows only while it scrolls.
        if (!scrolling) {
            return;
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        // Baseline that centres the text vertically, since ascent is negative.
        float y = (getHeight() - paint.descent() - paint.ascent()) / 2;
        canvas.drawText(text, viewWidth - offset, y, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(scrollRunnable);
    }

    public interface OnAutoScrollTextViewListener {
        void scrollClose();
    }
}
