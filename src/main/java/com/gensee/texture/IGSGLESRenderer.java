/*
 * Declares renderer callbacks for creating and resizing the surface, drawing a frame with or
 * without a bitmap, and pause, resume and destroy.
 */
package com.gensee.texture;

import android.graphics.Bitmap;

public interface IGSGLESRenderer {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onDrawFrame();

    void onDrawFrame(Bitmap bitmap);

    void onPause();

    void onResume();

    void onDestroy();
}
