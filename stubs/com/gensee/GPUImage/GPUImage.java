// Stand-in for the GPU image engine (com.gensee.GPUImage.GPUImage) that shows a bitmap on a
// GL view. No GL rendering is done: it keeps the image, the scale type and the background colour,
// and asks the attached view to render when the image changes.
package com.gensee.GPUImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

public class GPUImage {

    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }

    private GLTextureView glTextureView;
    private GLSurfaceView glSurfaceView;
    private ScaleType scaleType = ScaleType.CENTER_INSIDE;
    private Bitmap image;
    private final float[] background = new float[3];

    public GPUImage(Context context) {
    }

    public void setGLTextureView(GLTextureView view) {
        glTextureView = view;
        glSurfaceView = null;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        glTextureView = null;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        requestRender();
    }

    public void deleteImage() {
        image = null;
        requestRender();
    }

    public void setBackgroundColor(float red, float green, float blue) {
        background[0] = red;
        background[1] = green;
        background[2] = blue;
    }

    private void requestRender() {
        if (glTextureView != null) {
            glTextureView.requestRender();
        }
        // A GLSurfaceView with no renderer set has no GL thread to ask.
    }
}
