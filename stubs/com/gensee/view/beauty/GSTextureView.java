// Stand-in for the live engine's TextureView preview of the GL capture
// (com.gensee.view.beauty.GSTextureView): a plain TextureView that reports its SurfaceTexture
// life cycle to one listener.
package com.gensee.view.beauty;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

public class GSTextureView extends TextureView implements IGSLocalVideoViewImp, TextureView.SurfaceTextureListener {

    public interface OnTextureViewListener {
        void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);

        void onSurfaceTextureSizeChanged(int width, int height);

        void onSurfaceTextureDestroyed(SurfaceTexture surface);
    }

    private OnTextureViewListener listener;

    public GSTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setOnTextureViewListener(OnTextureViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (listener != null) {
            listener.onSurfaceTextureAvailable(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (listener != null) {
            listener.onSurfaceTextureSizeChanged(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (listener != null) {
            listener.onSurfaceTextureDestroyed(surface);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
