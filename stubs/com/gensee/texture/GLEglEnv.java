// Stand-in for the capture engine's EGL environment held by CameraTextureManager and
// ScreenTextureManager (their "egl" field). No EGL display or surface is made: makeCurrent and
// swapBuffers do nothing, and the context stays EGL_NO_CONTEXT.
package com.gensee.texture;

import android.opengl.EGL14;
import android.opengl.EGLContext;

public class GLEglEnv {
    public EGLContext eglContext = EGL14.EGL_NO_CONTEXT;

    public void makeCurrent() {
    }

    public void swapBuffers() {
    }
}
