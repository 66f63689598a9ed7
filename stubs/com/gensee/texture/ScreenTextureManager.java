// Stand-in for the capture engine's screen texture manager (com.gensee.texture.ScreenTextureManager):
// draws a filter's output texture onto the preview view's SurfaceTexture. Nothing is drawn; it
// keeps the target surface and the input texture ids.
package com.gensee.texture;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;

public class ScreenTextureManager {
    public GLEglEnv egl = new GLEglEnv();

    private SurfaceTexture surfaceTexture;
    private int[] inputTexture;

    public ScreenTextureManager(SurfaceTexture surfaceTexture, int[] inputTexture, EGLContext sharedContext) {
        updateTexture(surfaceTexture, inputTexture, sharedContext);
    }

    public void updateTexture(SurfaceTexture surfaceTexture, int[] inputTexture, EGLContext sharedContext) {
        this.surfaceTexture = surfaceTexture;
        this.inputTexture = inputTexture;
        egl.eglContext = sharedContext;
    }

    public void updateInputTexture(int[] inputTexture) {
        this.inputTexture = inputTexture;
    }

    public void updateLocation(int viewW, int viewH, int outputW, int outputH) {
    }

    public void draw(float[] transformMatrix) {
    }

    public void release() {
        surfaceTexture = null;
        inputTexture = null;
    }
}
