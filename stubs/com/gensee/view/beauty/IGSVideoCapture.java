// Stand-in for the live engine's interface of a capture that renders through GL with beauty and
// logo (com.gensee.view.beauty.IGSVideoCapture).
package com.gensee.view.beauty;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

public interface IGSVideoCapture {
    void switchBeauty(boolean beauty);

    void initTextureRender(SurfaceTexture surface, int width, int height);

    void changeSizeTextureRender(int width, int height);

    void releaseTextureRender();

    void releaseGlViewRender();

    void setVideoDataPng(Bitmap bitmap);

    void setVideoDataPng(Bitmap bitmap, int localMarginTop, int localMarginRight, int desMarginTop, int desMarginRight);
}
