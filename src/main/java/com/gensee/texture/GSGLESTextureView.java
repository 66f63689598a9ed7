/*
 * Wraps a TextureView so an IGSGLESRenderer draws into it on a GSGLESTVThread. The view listens to
 * its own SurfaceTexture: the first available texture starts the thread, a later one is handed to
 * the existing thread to rebuild EGL, and size changes become queued resize-and-draw tasks.
 * Destroying the texture stops the thread and drops it. Every forwarding method acts only while a
 * thread exists. setRenderer must be called before the texture becomes available, since the
 * renderer is handed over only when the thread is created.
 */
package com.gensee.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.gensee.utils.GenseeLog;

public class GSGLESTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private final static String TAG = "GSGLESTextureView";
    /**
     * Render mode values; in this class only RENDERMODE_WHEN_DIRTY changes behaviour, by letting
     * requestRender through.
     */
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    /**
     * Null until the first texture is available and again after it is destroyed, which is why
     * every forwarding method checks it.
     */
    private GSGLESTVThread mGLThread;
    private IGSGLESRenderer mRenderer;
    private int mRendererMode = RENDERMODE_CONTINUOUSLY;

    public GSGLESTextureView(Context context) {
        super(context);
        init(context);
    }

    public GSGLESTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setRenderer(IGSGLESRenderer renderer) {
        mRenderer = renderer;
    }

    public void setRenderMode(int renderMode) {
        mRendererMode = renderMode;
    }

    /**
     * Request that the renderer render a frame.
     * Only has an effect when the render mode has been set to
     * {@link #RENDERMODE_WHEN_DIRTY}, so that frames are only rendered on demand.
     */
    public void requestRender() {
        if (mRendererMode != RENDERMODE_WHEN_DIRTY) {
            return;
        }
        if (mGLThread != null) {
            mGLThread.requestRender();
        }
    }

    private void init(Context context) {
        // Registering itself as listener lets the texture callbacks below drive the thread's
        // lifecycle.
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new thread is created only when none exists; otherwise the existing thread rebuilds
        // EGL on the new texture.
        if (mGLThread == null) {
            mGLThread = new GSGLESTVThread(surface, mRenderer);
            mGLThread.setRenderMode(mRendererMode);
            mGLThread.start();
        } else {
            mGLThread.updateTexture(surface);
        }
        // In both paths a resize task is queued after startup or the texture swap. The queue is
        // FIFO and run() drains it only after onSurfaceCreated, so the renderer gets its size
        // after its context exists.
        sizeChaned(surface, width, height);
    }

    private void sizeChaned(final SurfaceTexture surface, final int width, final int height) {
        if (mGLThread != null) {
            mGLThread.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        GenseeLog.d(TAG, "onSurfaceTextureSizeChanged surface " + surface + " width = " + width + " height = " + height);
        sizeChaned(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        GenseeLog.d(TAG, "onSurfaceTextureDestroyed surface " + surface);
        if (mGLThread != null) {
            // The thread exits on its own after waking; clearing the field makes the next
            // available texture start a new thread.
            mGLThread.onDestroy();
            mGLThread = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void onResume() {
        if (mGLThread != null) {
            mGLThread.onResume();
        }
    }

    public void onPause() {
        if (mGLThread != null) {
            mGLThread.onPause();
        }
    }

    public void onDestroy() {
        if (mGLThread != null) {
            // Stops the render loop without clearing mGLThread.
            mGLThread.onDestroy();
        }
    }

    public void addToPending(Runnable runnable) {
        if (mGLThread != null) {
            // The runnable executes on the render thread after tasks already queued; it is ignored
            // when there is no thread or the queue is full.
            mGLThread.addToPending(runnable);
        }
    }

    protected void drawFrame() {
        if (mGLThread != null) {
            mGLThread.drawFrame();
        }
    }

    private Bitmap mBitmap;

    protected void drawFrame(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mGLThread != null) {
            mGLThread.drawFrame(bitmap);
        }
    }
}
