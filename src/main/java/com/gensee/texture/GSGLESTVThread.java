/*
 * Runs a render thread that owns an EGL display, context and window surface built on a
 * SurfaceTexture, and drives an IGSGLESRenderer from it. run() sets up EGL and calls
 * onSurfaceCreated, then loops draining a GSPendingThreadAider queue. Work posted from other
 * threads (size changes, texture swaps, caller runnables) therefore executes on the thread where
 * the context is current. While paused, the loop blocks on LOCK until requestRender() notifies it.
 * onDestroy() clears the loop flag and wakes the thread, so it tears EGL down on that same thread
 * before exiting.
 */
package com.gensee.texture;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLUtils;

import com.gensee.utils.GenseeLog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class GSGLESTVThread extends Thread {
    private final static String TAG = "GSGLESTVThread";

    /**
     * Null until initGLESContext runs on the render thread, which is why drawFrame() checks it.
     */
    private EGL10 mEgl;
    /**
     * These handles start at the EGL "no" values, and destoryGLESContext resets the surface and
     * context to them, so a repeated teardown skips the destroy calls.
     */
    private EGLDisplay mEglDisplay = EGL10.EGL_NO_DISPLAY;
    private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;
    private EGLContext mEglContext = EGL10.EGL_NO_CONTEXT;

    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 0x0004;

    private SurfaceTexture mSurfaceTexture;
    private IGSGLESRenderer mRenderer;
    /**
     * Work queued by other threads and executed inside run(); runPendings sleeps before each task.
     */
    private GSPendingThreadAider mPendingThreadAider = new GSPendingThreadAider();
    /**
     * Volatile because onDestroy writes it from the caller's thread while the loop reads it.
     */
    private volatile boolean mNeedRenderring = true;
    /**
     * Monitor shared by pauseWhile's wait and requestRender's notifyAll.
     */
    private Object LOCK = new Object();
    /**
     * Volatile for the same reason as mNeedRenderring: onPause and onResume write it from other
     * threads.
     */
    private volatile boolean mIsPaused = false;

    private int mRendererMode = GSGLESTextureView.RENDERMODE_CONTINUOUSLY;

    /**
     * Only stores the texture and renderer; no EGL work happens until start() runs run() on the
     * new thread.
     */
    public GSGLESTVThread(SurfaceTexture st, IGSGLESRenderer renderer) {
        mSurfaceTexture = st;
        mRenderer = renderer;
    }

    @Override
    public void run() {
        GenseeLog.d(TAG, "run enter " + this);
        // The context must be current before onSurfaceCreated so the renderer's GL calls reach it.
        initGLESContext();
        mRenderer.onSurfaceCreated();
        while (mNeedRenderring) {
            // The whole queue is drained before the pause flag is checked, so a pause takes effect
            // only between batches.
            mPendingThreadAider.runPendings();
            if (mIsPaused) {
                pauseWhile();
            }
        }
        // Teardown runs here on the same thread that created and bound the context.
        destoryGLESContext();
        GenseeLog.d(TAG, "run end " + this);
    }

    public void drawFrame() {
        // The renderer draws into the current context, and the swap then presents the frame on the
        // SurfaceTexture's window surface.
        mRenderer.onDrawFrame();
        if (mEgl != null) {
            mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
        }
    }

    public void drawFrame(Bitmap bitmap) {
        mRenderer.onDrawFrame(bitmap);
        mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
    }

    private void initGLESContext() {
        GenseeLog.d(TAG, "initGLESContext enter");
        mEgl = (EGL10) EGLContext.getEGL();
        mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetdisplay failed : " + android.opengl.GLUtils.getEGLErrorString(mEgl.eglGetError()));
        }

        int[] version = new int[2];
        if (!mEgl.eglInitialize(mEglDisplay, version)) {
            throw new RuntimeException("eglInitialize failed : " + android.opengl.GLUtils.getEGLErrorString(mEgl.eglGetError()));
        }

        // Asks for a 32-bit RGBA8888, ES2-renderable, window-capable config; only one config is
        // requested, into configs[0].
        int[] attrib_list = {EGL10.EGL_BUFFER_SIZE, 32, EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_NONE};
        int[] numConfigs = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        if (!mEgl.eglChooseConfig(mEglDisplay, attrib_list, configs, 1, numConfigs)) {
            throw new RuntimeException("eglChooseConfig failed : " + android.opengl.GLUtils.getEGLErrorString(mEgl.eglGetError()));
        }

        // Requests a client version 2 context to match the ES2 renderable bit chosen above.
        int[] attribs = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        mEglContext = mEgl.eglCreateContext(mEglDisplay, configs[0], EGL10.EGL_NO_CONTEXT, attribs);
        // The window surface is built on the SurfaceTexture, so swapped frames reach the
        // TextureView.
        mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, configs[0], mSurfaceTexture, null);

        // If either creation failed, whatever was created is released instead of throwing; binding
        // is only attempted when both exist.
        if (mEglSurface == EGL10.EGL_NO_SURFACE || mEglContext == EGL10.EGL_NO_CONTEXT) {
            destoryGLESContext();
        } else {
            if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
                throw new RuntimeException("eglMakeCurrent failed : " + android.opengl.GLUtils.getEGLErrorString(mEgl.eglGetError()));
            }
        }
    }

    // Blocks the render loop until requestRender() notifies the lock.
    private void pauseWhile() {
        // The flags are rechecked under the lock, so a resume or destroy that already happened
        // skips the wait. Each wakeup returns to the loop, which rechecks mIsPaused. An interrupt
        // is logged and treated like a wakeup.
        synchronized (LOCK) {
            try {
                if (mIsPaused && mNeedRenderring) {
                    LOCK.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Order matters: unbind first, then destroy the surface and the context, then terminate the
     * display.
     */
    private void destoryGLESContext() {
        GenseeLog.d(TAG, "destoryGLESContext");
        mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        if (mEglSurface != EGL10.EGL_NO_SURFACE) {
            mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
        }
        mEglSurface = EGL10.EGL_NO_SURFACE;
        if (mEglContext != EGL10.EGL_NO_CONTEXT) {
            mEgl.eglDestroyContext(mEglDisplay, mEglContext);
        }
        mEglContext = EGL10.EGL_NO_CONTEXT;
        if (mEglDisplay != null) {
            mEgl.eglTerminate(mEglDisplay);
        }
    }

    public void onPause() {
        // Only sets the flag; the loop notices it after finishing its current pending batch.
        mIsPaused = true;
    }

    public void onResume() {
        // The flag is cleared before the notify so the woken loop sees it and keeps running.
        mIsPaused = false;
        requestRender();
    }

    public void onSurfaceChanged(final int width, final int height) {
        // The renderer gets the new size and a frame is drawn, both on the render thread.
        // requestRender wakes a paused loop so the resize still runs; the loop then waits again.
        mPendingThreadAider.addToPending(new Runnable() {
            @Override
            public void run() {
                mRenderer.onSurfaceChanged(width, height);
                drawFrame();
            }
        });
        requestRender();
    }


    public void setRenderMode(int mode) {
        mRendererMode = mode;
    }

    public void requestRender() {
        // Has no effect unless the loop is waiting in pauseWhile.
        synchronized (LOCK) {
            LOCK.notifyAll();
        }
    }

    public void updateTexture(final SurfaceTexture surfaceTexture) {
        // On the render thread, EGL is torn down on the old texture and rebuilt on the new one,
        // and the renderer gets onSurfaceCreated again for the new context. Nothing wakes a paused
        // loop here, so the swap waits for the next wakeup.
        addToPending(new Runnable() {
            @Override
            public void run() {
                destoryGLESContext();
                mSurfaceTexture = surfaceTexture;
                initGLESContext();
                mRenderer.onSurfaceCreated();
            }
        });
    }

    public void addToPending(Runnable runnable) {
        // The runnable may be dropped if the queue is already full.
        mPendingThreadAider.addToPending(runnable);
    }


    public void onDestroy() {
        // Clears the flag first and then wakes the loop; it exits after the current batch and
        // destroys EGL.
        mNeedRenderring = false;
        requestRender();
    }
}
