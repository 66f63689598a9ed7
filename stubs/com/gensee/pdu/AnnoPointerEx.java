// Stand-in for the document engine's laser-pointer annotation.
package com.gensee.pdu;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * Laser pointer mark. The app sets the icons drawn for the round and the cross pointer.
 */
public class AnnoPointerEx extends AbsAnno {
    private static BitmapDrawable circleDrawable;
    private static BitmapDrawable crossDrawable;

    private float x;
    private float y;
    private boolean cross;

    public static void setPointerCircleDrawable(BitmapDrawable drawable) {
        circleDrawable = drawable;
    }

    public static void setPointerCrossDrawable(BitmapDrawable drawable) {
        crossDrawable = drawable;
    }

    public void moveTo(float x, float y, boolean cross) {
        this.x = x;
        this.y = y;
        this.cross = cross;
    }

    @Override
    public void draw(Canvas canvas) {
        BitmapDrawable d = cross ? crossDrawable : circleDrawable;
        if (d != null && d.getBitmap() != null) {
            canvas.drawBitmap(d.getBitmap(), x - d.getBitmap().getWidth() / 2f,
                    y - d.getBitmap().getHeight() / 2f, null);
        }
    }
}
