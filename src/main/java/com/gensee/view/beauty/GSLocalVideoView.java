/*
 * Hosts a local camera preview inside a RelativeLayout. Construction adds one full-size, centered
 * rendering view (texture or GL surface) and a capture object (Camera2-based or legacy) bound to
 * it, and registers this view for capture and surface callbacks. Nearly every public method
 * forwards to the capture object and becomes a no-op or returns a default (false, -1, null) once
 * that object is null. Surface events drive the camera: texture availability or GL attach starts
 * preview, while texture destruction or GL detach releases the camera. After release clears the
 * capture reference, the view stays inert.
 */
package com.gensee.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.VideoCapture;

import java.io.IOException;

public class GSLocalVideoView extends RelativeLayout implements IGSLocalVideoView, VideoCapture.OnCaptureCallBack,
        GSTextureView.OnTextureViewListener, GSGlSurfaceView.OnGlSurfaceViewListener{

    private static final String TAG = "GSLocalVideoView";
    /**
     * Rendering view; the same object is handed to the capture constructor, so capture output is
     * drawn into it.
     */
    private IGSLocalVideoViewImp mVideoViewImp;
    /**
     * Capture engine that owns the camera; set once in init and set to null only by release, which
     * is why every caller checks it for null.
     */
    private VideoCapture mVideoCapture;


    /**
     * Read by init during construction to choose the rendering view; field initializers run before
     * the constructor body, so this value is already in place.
     */
    private IGSLocalVideoViewType type = IGSLocalVideoViewType.TYPE_TEXTUREVIEW;

    public GSLocalVideoView(Context context) {
        this(context, null);
    }

    public GSLocalVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSLocalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Builds the child view and capture pipeline; all three constructors funnel here, so init
        // runs exactly once per instance.
        init();
    }

    /**
     * Beauty filtering lives on IGSVideoCapture rather than VideoCapture, so the capture object is
     * cast before the call.
     */
    public void switchBeauty(boolean isChecked) {
        if (null != mVideoCapture) {
            ((IGSVideoCapture)mVideoCapture).switchBeauty(isChecked);
        }
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        // Only the listener for the chosen view type is registered, so only that type's callback
        // group below will fire.
        if (type == IGSLocalVideoViewType.TYPE_TEXTUREVIEW) {
            mVideoViewImp = new GSTextureView(getContext());
            ((GSTextureView)mVideoViewImp).setOnTextureViewListener(this);
        }
        else {
            mVideoViewImp = new GSGlSurfaceView(getContext());
            ((GSGlSurfaceView)mVideoViewImp).setOnGlSurfaceViewListener(this);
        }

        // The rendering view fills this layout and is centered, so the black background shows only
        // around it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView((View)mVideoViewImp, params);
        // The capture backend is chosen by the static flag on VideoCapture; either one is built
        // with the already-created rendering view.
        if (VideoCapture.isUseCamera2()) {
            mVideoCapture = new GSVideoCamera2Capture(getContext(), mVideoViewImp);
        } else {
            mVideoCapture = new GSVideoCapture(getContext(), mVideoViewImp);
        }
        // This view receives capture callbacks through VideoCapture.OnCaptureCallBack.
        mVideoCapture.setOnCaptureCallBack(this);
    }

    @Override
    public boolean isCameraSwitchEnable() {
        if (mVideoCapture == null) {
            return false;
        }
        return mVideoCapture.isCameraSwitchEnable();
    }

    @Override
    public void doCameraSwitch() {
        if (mVideoCapture != null) {
            mVideoCapture.doCameraSwitch();
        }
    }

    @Override
    public int getOrientation() {
        if (mVideoCapture == null) {
            // -1 means no capture object exists, whether before init completes or after release.
            return -1;
        }
        return mVideoCapture.getOrientation();
    }

    @Override
    public void setOrientation(int orientation) {
        if (mVideoCapture != null) {
            mVideoCapture.setOrientation(orientation);
        }
    }

    @Override
    public boolean close() {
        if (null != mVideoCapture) {
            // Returns whatever the capture reports; false with a warning when nothing is left to
            // close.
            return mVideoCapture.close();
        }
        GenseeLog.w(TAG, "close but videoCapture is null");
        return false;
    }

    @Override
    public boolean open(Object obj, IVideoCoreInterface courseConfig) {
        if (null != mVideoCapture) {
            mVideoCapture.open(obj, courseConfig);
        }
        // Visibility and camera opening are posted to the view's message queue, so they run after
        // the current call returns and after the capture's open has run.
        post(new Runnable() {
            @Override
            public void run() {
                // The view is made visible before the camera opens, so a hidden view still gets a
                // surface to preview into.
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                if (null != mVideoCapture) {
                    mVideoCapture.cameraOpen();
                }
            }
        });
        return false;
    }

    @Override
    public Camera getCamera() {
        if(mVideoCapture == null) {
            return null;
        }
        return mVideoCapture.getCamera();
    }

    @Override
    public void setHardEncode(boolean isHardEncode) {
        if (null != mVideoCapture) {
            mVideoCapture.setHardEncode(isHardEncode);
        }
    }

    @Override
    public boolean isVideoHardEncode() {
        if (null == mVideoCapture) return false;
        return mVideoCapture.isVideoHardEncode();
    }

    @Override
    public void setVideoSize(int width, int height) {
        if(null != mVideoCapture) {
            mVideoCapture.setVideoSize(getContext(), width, height);
        }
    }

    @Override
    public void setOnCameraPermissionListener(ILocalVideoView.OnCameraPermissionListener onCameraPermissionListener) {
        if (null != mVideoCapture) {
            mVideoCapture.setOnCameraPermissionListener(onCameraPermissionListener);
        }
    }

    @Override
    public void setOnCameraInfoListener(ILocalVideoView.OnCameraInfoListener listener) {
        if (null != mVideoCapture) {
            mVideoCapture.setOnCameraInfoListener(listener);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Sets up the capture's texture renderer with the new surface size before preview starts,
        // so surfaceAvailable below finds a renderer ready.
        if (null != mVideoCapture) {
            ((IGSVideoCapture)mVideoCapture).initTextureRender(surface, width, height);
        }
        surfaceAvailable();
    }

    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {
        // Resizes the capture's renderer to the new texture dimensions.
        if (null != mVideoCapture) {
            ((IGSVideoCapture)mVideoCapture).changeSizeTextureRender(width, height);
        }
    }

    @Override
    public void onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Losing the texture frees the camera; a later onSurfaceTextureAvailable can restart
        // preview.
        releaseCamera();
    }

    @Override
    public SurfaceTexture getSurfaceTexTure() {
        return null;
    }

    @Override
    public boolean isHolderCreated() {
        return true;
    }

    @Override
    public boolean onSetPreviewHolder(Camera camera) throws IOException {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // GSGlSurfaceView.OnGlSurfaceViewListener
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onGlDetachedFromWindow() {
        if (null != mVideoCapture) {
            ((IGSVideoCapture)mVideoCapture).releaseGlViewRender();
        }
        releaseCamera();
    }

    @Override
    public void onGlAttachedToWindow() {
        // Reattaching a GL view restarts preview the same way a new texture does.
        surfaceAvailable();
    }

    ///////////////////////////////////////////////////////////////////////////
    // logic
    ///////////////////////////////////////////////////////////////////////////
    private void releaseCamera() {
        if (null != mVideoCapture) {
            GenseeLog.d(TAG, "videocapture releaseCamera");
            mVideoCapture.releaseCamera();
        }
    }

    private void surfaceAvailable() {
        if (null != mVideoCapture) {
            // Logs whether preview is already running before the capture is told the surface is
            // ready.
            GenseeLog.d(TAG, "videocapture surfaceAvailable capture.isPreviewing() = " + mVideoCapture.isPreviewing());
            mVideoCapture.surfaceAvailable();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Visibility is applied to the container and the rendering child together so both show or
        // hide as one.
        super.setVisibility(visibility);
        ((View) mVideoViewImp).setVisibility(visibility);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        // Z-ordering applies only when the rendering view is a GL surface; with a texture view
        // these calls do nothing.
        if (mVideoViewImp instanceof GSGlSurfaceView) {
            ((GSGlSurfaceView) mVideoViewImp).setZOrderMediaOverlay(true);
        }
    }

    public void setZOrderOnTop(boolean onTop) {
        if (mVideoViewImp instanceof GSGlSurfaceView) {
            ((GSGlSurfaceView) mVideoViewImp).setZOrderOnTop(true);
        }
    }

    @Override
    public void release() {
        GenseeLog.d(TAG, "release "+mVideoCapture);
        // Only the texture path releases a texture renderer here; the GL path releases its
        // renderer on window detach instead.
        if (null != mVideoCapture) {
            mVideoCapture.release();
            if (mVideoViewImp instanceof GSTextureView) {
                if (null != mVideoCapture) {
                    ((IGSVideoCapture)mVideoCapture).releaseTextureRender();
                }
            }
            // Clearing the reference turns every later forwarding method into a no-op or default
            // return.
            mVideoCapture = null;
        }
    }

    @Override
    public void setVideoCore(IVideoCoreInterface videoCore) {
        if (null != mVideoCapture) {
            mVideoCapture.setVideoCore(videoCore);
        }
    }

    public void setVideoDataPng(Bitmap videoData) {
        // Bitmap input goes through IGSVideoCapture, the same cast used for beauty and render
        // calls.
        if (null != mVideoCapture) {
            ((IGSVideoCapture)mVideoCapture).setVideoDataPng(videoData);
        }
    }

    public void setVideoDataPng(Bitmap data, int start_x, int start_y, int width, int height) {
        // Overload that passes an origin and size along with the bitmap, letting the capture place
        // it in a sub-rectangle.
        if (null != mVideoCapture) {
            ((IGSVideoCapture)mVideoCapture).setVideoDataPng(data, start_x, start_y, width, height);
        }
    }

    @Override
    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback hardEncodeDataCallback) {
        if (null != mVideoCapture) {
            mVideoCapture.setHardEncodeDataCallback(hardEncodeDataCallback);
        }
    }

    @Override
    public void setFps(int fps) {
        if (null != mVideoCapture) {
            mVideoCapture.setFps(fps);
        }
    }

    @Override
    public void setBitRate(int bitRate) {
        if (null != mVideoCapture) {
            mVideoCapture.setBitRate(bitRate);
        }
    }

    @Override
    public void switchFlashOnOrOff(boolean isOn) {
        if (null != mVideoCapture) {
            mVideoCapture.switchFlashOnOrOff(isOn);
        }
    }

    @Override
    public boolean isSupportFlashOnOrOff() {
        if (null == mVideoCapture) return false;
        return mVideoCapture.isSupportFlashOnOrOff();
    }

    @Override
    public void focusOnTouch(double x, double y, int areaWidth, int areaHeight,int screenWidth, int screenHeight) {
        if (null != mVideoCapture) {
            // Touch point and focus area are passed with the screen size, so the capture can map
            // the point into camera coordinates.
            mVideoCapture.focusOnTouch(x, y, areaWidth, areaHeight, screenWidth, screenHeight);
        }
    }

    @Override
    public boolean isSupportFocusAuto() {
        if (null == mVideoCapture) return false;
        return mVideoCapture.isSupportFocusAuto();
    }

    @Override
    public void forceKeyFrame() {
        if (null != mVideoCapture) {
            mVideoCapture.forceKeyFrame();
        }
    }

    @Override
    public void reOpenCamera() {
        if (null != mVideoCapture) {
            // Reopening is left to the capture object; this view does not change visibility or
            // surfaces for it.
            mVideoCapture.reOpenCamera();
        }
    }
}
