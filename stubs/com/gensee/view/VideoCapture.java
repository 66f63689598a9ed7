// Stand-in for the live engine's local camera capture (com.gensee.view.VideoCapture). No camera
// device is opened and no frame is captured or encoded: it keeps the settings the views hand on,
// and tracks open / preview state, telling the camera-info listener when the "camera" opens or
// closes and what preview size it uses. getCamera() is always null.
package com.gensee.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;

import java.io.IOException;

public class VideoCapture {

    /**
     * The preview target a capture draws into.
     */
    public interface OnCaptureCallBack {
        boolean isHolderCreated();

        boolean onSetPreviewHolder(Camera camera) throws IOException;

        SurfaceTexture getSurfaceTexTure();
    }

    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    protected OnCaptureCallBack captureCallBack;
    private ILocalVideoView.OnCameraPermissionListener permissionListener;
    private ILocalVideoView.OnCameraInfoListener cameraInfoListener;
    private IVideoCoreInterface videoCore;
    private OnVideoHardEncodeDataCallback hardEncodeDataCallback;
    private Object openParam;

    private boolean wantOpen;
    private boolean previewing;
    private boolean hardEncode;
    private boolean flashOn;
    private boolean frontCamera = true;
    private int orientation;
    private int width = DEFAULT_WIDTH;
    private int height = DEFAULT_HEIGHT;
    private int fps;
    private int bitRate;

    /** The stand-in has the legacy camera path only. */
    public static boolean isUseCamera2() {
        return false;
    }

    public void setOnCaptureCallBack(OnCaptureCallBack callBack) {
        captureCallBack = callBack;
    }

    public void open(Object param, IVideoCoreInterface videoCore) {
        openParam = param;
        this.videoCore = videoCore;
    }

    /**
     * Starts the preview at once when the view's surface exists, otherwise when
     * surfaceAvailable() is called.
     */
    public void cameraOpen() {
        wantOpen = true;
        startPreview();
    }

    public boolean close() {
        wantOpen = false;
        stopPreview();
        return true;
    }

    public void surfaceAvailable() {
        if (wantOpen) {
            startPreview();
        }
    }

    /** Stops the preview but keeps the wish to open, so the next surface restarts it. */
    public void releaseCamera() {
        stopPreview();
    }

    public void rePreView() {
        if (previewing) {
            stopPreview();
            startPreview();
        }
    }

    public void reOpenCamera() {
        cameraOpen();
    }

    public void release() {
        close();
        captureCallBack = null;
        videoCore = null;
        hardEncodeDataCallback = null;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public Camera getCamera() {
        return null;
    }

    private void startPreview() {
        if (previewing || captureCallBack == null || !captureCallBack.isHolderCreated()) {
            return;
        }
        previewing = true;
        if (cameraInfoListener != null) {
            cameraInfoListener.onCameraOpen(true);
            cameraInfoListener.onPreviewSize(width, height);
        }
    }

    private void stopPreview() {
        if (!previewing) {
            return;
        }
        previewing = false;
        if (cameraInfoListener != null) {
            cameraInfoListener.onCameraOpen(false);
        }
    }

    public boolean isCameraSwitchEnable() {
        return true;
    }

    public void doCameraSwitch() {
        frontCamera = !frontCamera;
        rePreView();
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setHardEncode(boolean hardEncode) {
        this.hardEncode = hardEncode;
    }

    public boolean isVideoHardEncode() {
        return hardEncode;
    }

    public void setVideoSize(Context context, int width, int height) {
        if (width > 0 && height > 0) {
            this.width = width;
            this.height = height;
        }
    }

    public void setOnCameraPermissionListener(ILocalVideoView.OnCameraPermissionListener listener) {
        permissionListener = listener;
    }

    public void setOnCameraInfoListener(ILocalVideoView.OnCameraInfoListener listener) {
        cameraInfoListener = listener;
    }

    public void setVideoCore(IVideoCoreInterface videoCore) {
        this.videoCore = videoCore;
    }

    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback) {
        hardEncodeDataCallback = callback;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void switchFlashOnOrOff(boolean isOn) {
        flashOn = isOn;
    }

    /** No device, so no flash. */
    public boolean isSupportFlashOnOrOff() {
        return false;
    }

    public void focusOnTouch(double x, double y, int areaWidth, int areaHeight, int screenWidth, int screenHeight) {
    }

    /** No device, so no auto focus. */
    public boolean isSupportFocusAuto() {
        return false;
    }

    public void forceKeyFrame() {
    }
}
