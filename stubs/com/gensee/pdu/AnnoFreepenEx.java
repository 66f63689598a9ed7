// Stand-in for the document engine's free-pen annotation.
package com.gensee.pdu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;

/**
 * Free-hand stroke. The app sets the pen icon drawn at the stroke's end.
 */
public class AnnoFreepenEx extends AbsAnno {
    private static BitmapDrawable penDrawable;

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;
    private boolean started;

    public static void setFreepenExDrawable(BitmapDrawable drawable) {
        penDrawable = drawable;
    }

    public AnnoFreepenEx(int color, float width) {
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void lineTo(float x, float y) {
        if (!started) {
            path.moveTo(x, y);
            started = true;
        } else {
            path.lineTo(x, y);
        }
        lastX = x;
        lastY = y;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
        if (started && penDrawable != null && penDrawable.getBitmap() != null) {
            canvas.drawBitmap(penDrawable.getBitmap(), lastX, lastY - penDrawable.getBitmap().getHeight(), null);
        }
    }
}
