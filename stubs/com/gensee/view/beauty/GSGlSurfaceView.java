// Stand-in for the live engine's GLSurfaceView preview of the GL capture
// (com.gensee.view.beauty.GSGlSurfaceView): a plain GLSurfaceView, with no renderer, that reports
// attach and detach to one listener.
package com.gensee.view.beauty;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GSGlSurfaceView extends GLSurfaceView implements IGSLocalVideoViewImp {

    public interface OnGlSurfaceViewListener {
        void onGlDetachedFromWindow();

        void onGlAttachedToWindow();
    }

    private OnGlSurfaceViewListener listener;

    public GSGlSurfaceView(Context context) {
        super(context);
    }

    public void setOnGlSurfaceViewListener(OnGlSurfaceViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onGlAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (listener != null) {
            listener.onGlDetachedFromWindow();
        }
        super.onDetachedFromWindow();
    }
}
