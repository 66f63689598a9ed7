// Stand-in for the capture engine's camera texture manager (com.gensee.texture.CameraTextureManager):
// the camera's external texture drawn into a frame buffer. No GL objects are made; the frame
// buffer ids stay 0 and the camera SurfaceTexture stays null until a real one is given.
package com.gensee.texture;

import android.graphics.SurfaceTexture;

public class CameraTextureManager {
    public GLEglEnv egl = new GLEglEnv();
    public SurfaceTexture surfaceTexture;

    private final int[] frameBuffer = new int[1];
    private final int[] frameBufferTexture = new int[1];
    private boolean textureInit;

    public int[] getFrameBuffer() {
        return frameBuffer;
    }

    public int[] getFrameBufferTexture() {
        return frameBufferTexture;
    }

    public void draw(float[] transformMatrix) {
    }

    public void updateLocation(int previewW, int previewH, int outputW, int outputH) {
    }

    public boolean isTextureInit() {
        return textureInit;
    }
}
