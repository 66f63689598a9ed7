/*
 * Animates one bitmap sliding left to right across the view, centered vertically. Each onDraw
 * moves the bitmap 36 px and schedules the next redraw after 50 ms, and the bitmap wraps back off
 * the left edge once it passes the right one.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.eschool.R;

public class LotteryImageView extends View {

    private Bitmap mBitmap;
    /**
     * Distance in pixels moved per frame. At one frame per 50 ms this is about 720 px per second.
     */
    private static final int ITEM_LENGHT = 36;
    int nLeft = 0;

    public LotteryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LotteryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LotteryImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        Resources resources = getResources();
        mBitmap = BitmapFactory.decodeResource(resources, R.drawable.gs_lottery_progress_item);
        // Starting one step further left than the bitmap's width means the first frame's increment
        // puts the right edge at 0. For example, with a 50 px bitmap: -86 becomes -50, and right
        // is 0.
        nLeft = -mBitmap.getWidth() - ITEM_LENGHT;
    }

    protected void onDraw(Canvas canvas) {
        // Reset only after the left edge reaches the view's width, meaning the bitmap has fully
        // left on the right. With width 300 and a 50 px bitmap, frames draw at -50, -14, 22 and so
        // on until nLeft is 310.
        if (nLeft >= getWidth()) {
            nLeft = -mBitmap.getWidth() - ITEM_LENGHT;
        }

        nLeft += ITEM_LENGHT;

        // Equal space above and below, for example (100 - 40) / 2 = 30 for a 40 px bitmap in a 100
        // px view.
        int top = (getHeight() - mBitmap.getHeight()) / 2;
        int bottom = top + mBitmap.getHeight();

        int right = nLeft + mBitmap.getWidth();

        Rect destRect = new Rect(nLeft, top, right, bottom);

        // A null source rectangle draws the whole bitmap into destRect, which here has the
        // bitmap's own size.
        Rect oldRct = null;

        canvas.drawBitmap(mBitmap, oldRct, destRect, null);
        // Every draw posts the next invalidate, so the animation keeps running for as long as the
        // view keeps being drawn.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                invalidate();
            }
        }, 50);
    }

}
