/*
 * Draws a microphone level meter. onDraw draws the lower nPercent of a "full" bitmap under an
 * "empty" bitmap, so the filled part rises with volume. Both bitmaps are decoded lazily on first
 * draw, in a pad variant when the context is a PadReceiverActivity. setPercent updates the level
 * and requests a redraw. release recycles both bitmaps and clears them, so the next onDraw decodes
 * them again.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.gensee.eschool.R;
import com.gensee.ui.PadReceiverActivity;

public class MicShockView extends AppCompatImageView {

    private Bitmap mEmptyBitmap;

    private Bitmap mFullBitmap;

    private int nRadius;
    private int strokeWidth;
    /**
     * Stroke paint built in init from the dimension and color resources.
     */
    private Paint mPaint;

    /**
     * Meant to range from 0 to 100, because onDraw uses it as a percentage of the bitmap height.
     */
    private int nPercent = 0;

    public MicShockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Uses postInvalidate, so it can be called from a non-UI thread. Values outside 0 to 100 are
     * not clamped.
     */
    public void setPercent(int percent) {
        this.nPercent = percent;
        postInvalidate();
    }

    public MicShockView(Context context) {
        // Both shorter constructors chain to the three-argument one, so init runs exactly once per
        // instance.
        this(context, null);
    }

    public MicShockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        strokeWidth = getContext().getResources().getDimensionPixelSize(R.dimen.mic_shock_stroke_width);
        nRadius = getContext().getResources().getDimensionPixelSize(R.dimen.mic_shock_radius);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(false);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getContext().getResources().getColor(R.color.mic_shock_color));
        mPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        // The bitmap variant is picked on the first draw that finds a field null and is kept
        // afterwards, since later draws only decode missing fields.
        if(getContext() instanceof PadReceiverActivity) {
            if (mEmptyBitmap == null) {
                mEmptyBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gs_pad_mic_empty_iv);
            }

            if (mFullBitmap == null) {
                mFullBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gs_pad_mic_full_iv);
            }
        } else {
            if (mEmptyBitmap == null) {
                mEmptyBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mic_empty_iv);
            }

            if (mFullBitmap == null) {
                mFullBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mic_full_iv);
            }
        }

        Paint p = new Paint();

        // save and restore limit the clip to the full bitmap's draw. The empty bitmap is drawn
        // afterwards without the clip.
        canvas.save();
        // 按音量百分比裁剪出满格图的下半部分
        canvas.clipRect(0, mFullBitmap.getHeight() * (100 - nPercent) / 100, mFullBitmap.getWidth(), this.getHeight());

        canvas.drawBitmap(mFullBitmap, 0, 0, p);
        canvas.restore();
        canvas.drawBitmap(mEmptyBitmap, 0, 0, p);
    }

    /**
     * Nulling each field after recycle makes onDraw decode a new bitmap instead of drawing a
     * recycled one.
     */
    public void release() {

        if(mEmptyBitmap != null) {
            mEmptyBitmap.recycle();
            mEmptyBitmap = null;
        }

        if(mFullBitmap != null) {
            mFullBitmap.recycle();
            mFullBitmap = null;
        }
    }
}
