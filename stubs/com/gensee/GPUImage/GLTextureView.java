// Stand-in for the GPU image engine's GL TextureView (com.gensee.GPUImage.GLTextureView).
// It is a plain TextureView that keeps the render mode and the pause state; no GL thread runs.
package com.gensee.GPUImage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class GLTextureView extends TextureView {
    private int renderMode;
    private boolean paused;

    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public void requestRender() {
        if (!paused) {
            postInvalidate();
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}
