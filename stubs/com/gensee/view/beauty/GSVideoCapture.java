// Stand-in for the live engine's GL capture with beauty and logo, legacy camera API
// (com.gensee.view.beauty.GSVideoCapture). No device is opened and nothing is rendered: it keeps
// the render target, the beauty switch and the logo; camera state as in VideoCapture.
package com.gensee.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import com.gensee.view.VideoCapture;

public class GSVideoCapture extends VideoCapture implements IGSVideoCapture {
    private final IGSLocalVideoViewImp previewView;
    private SurfaceTexture renderSurface;
    private int renderWidth;
    private int renderHeight;
    private boolean beauty;
    private Bitmap logo;

    public GSVideoCapture(Context context, IGSLocalVideoViewImp previewView) {
        this.previewView = previewView;
    }

    @Override
    public void switchBeauty(boolean beauty) {
        this.beauty = beauty;
    }

    @Override
    public void initTextureRender(SurfaceTexture surface, int width, int height) {
        renderSurface = surface;
        changeSizeTextureRender(width, height);
    }

    @Override
    public void changeSizeTextureRender(int width, int height) {
        renderWidth = width;
        renderHeight = height;
    }

    @Override
    public void releaseTextureRender() {
        renderSurface = null;
    }

    @Override
    public void releaseGlViewRender() {
        renderSurface = null;
    }

    @Override
    public void setVideoDataPng(Bitmap bitmap) {
        logo = bitmap;
    }

    @Override
    public void setVideoDataPng(Bitmap bitmap, int localMarginTop, int localMarginRight, int desMarginTop, int desMarginRight) {
        logo = bitmap;
    }
}
