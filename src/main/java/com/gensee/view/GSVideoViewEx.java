package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The live video view the player renders decoded (I420) frames into: GSTVideoView, plus a default
 * colour and picture shown while no video is playing.
 */
public class GSVideoViewEx extends GSTVideoView {
    private int defColor;

    public GSVideoViewEx(Context context) {
        super(context);
    }

    public GSVideoViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefColor(int color) {
        defColor = color;
    }

    /**
     * Draws the given picture in place of video until the next frame arrives.
     */
    public void renderDrawble(final Bitmap bitmap, boolean recycle) {
        addToPending(new Runnable() {
            @Override
            public void run() {
                onDrawFrame(bitmap);
            }
        });
        requestRender();
    }
}
