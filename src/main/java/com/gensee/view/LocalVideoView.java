/*
 * Shows the local camera preview on a SurfaceView and passes nearly every camera, encoding, flash
 * and focus call straight to one VideoCameraCapture that is created in the constructor. The
 * surface callbacks keep mHolder in step with the surface's life: it is set when the surface is
 * created, and cleared when the surface is destroyed, after the camera has been released. The
 * capture reads mHolder back through onSetPreviewHolder when it needs a place to draw. open stores
 * the parameters in the capture at once, but the camera itself is opened in a posted task after
 * the view has been made visible.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.view.beauty.IGSLocalVideoView;

import java.io.IOException;

/**
 * 摄像头显示控件
 *
 */
public class LocalVideoView extends SurfaceView implements SurfaceHolder.Callback, IGSLocalVideoView, VideoCapture.OnCaptureCallBack {
    private static final String TAG = "LocalVideoHolder";
    private SurfaceHolder mHolder;
    private VideoCapture capture;

    public LocalVideoView(Context context) {
        this(context, null);
    }

    public LocalVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final SurfaceHolder holder = getHolder();
        // Since API 11 the platform sets this type by itself and ignores the call, but older
        // devices need push buffers for a camera preview.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);

        // There is one capture for the life of the view, and it calls back into this view through
        // OnCaptureCallBack, for example onSetPreviewHolder.
        capture = new VideoCameraCapture();
        capture.setOnCaptureCallBack(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // If a camera is already open, the preview is restarted so it picks up the new surface.
        // Otherwise the holder is only stored for a later open.
        if (capture.getCamera() != null) {
            capture.rePreView();
        } else
            this.mHolder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The callback is registered again here because surfaceDestroyed clears it, and a surface
        // that is created again would otherwise leave the capture with no callback.
        capture.setOnCaptureCallBack(this);
        mHolder = holder;
        capture.surfaceAvailable();
        GenseeLog.d(TAG, "surfaceCreated ");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released before the holder is cleared, so no open camera is left pointing
        // at a surface that is going away.
        capture.releaseCamera();
        capture.setOnCaptureCallBack(null);
        mHolder = null;
        GenseeLog.d(TAG, "surfaceDestroyed ");
    }

    @Override
    public boolean isHolderCreated() {
        // This is true from surfaceCreated, or from a surfaceChanged with no camera open, until
        // surfaceDestroyed.
        return mHolder != null;
    }

    /**
     * 打开本地摄像头
     *
     * @return
     */
    @Override
    public boolean open(Object param, IVideoCoreInterface videoCore) {
        // Only the parameters are handed over here. The camera is opened in the posted task, on
        // the UI thread, after the view is visible. The method always returns false, so the result
        // says nothing about whether the camera opened.
        capture.open(param, videoCore);
        post(new Runnable() {
            @Override
            public void run() {
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                capture.cameraOpen();
            }
        });
        return false;
    }

    /**
     * 摄像头切换类型是否可用
     *
     * @return
     */
    @Override
    public boolean isCameraSwitchEnable() {
        return capture.isCameraSwitchEnable();
    }

    /**
     * 摄像头切换
     */
    @Override
    public void doCameraSwitch() {
        capture.doCameraSwitch();
    }

    @Override
    public int getOrientation() {
        return capture.getOrientation();
    }

    @Override
    public void setOrientation(int orientation) {
        capture.setOrientation(orientation);
    }

    /**
     * 关闭本地摄像头
     *
     * @return
     */
    @Override
    public boolean close() {
        return capture.close();
    }

    @Override
    public Camera getCamera() {
        return capture.getCamera();
    }

    /**
     * 设置视频是否硬件编码
     *
     * @param hardEncode
     */
    @Override
    public void setHardEncode(boolean hardEncode) {
        capture.setHardEncode(hardEncode);
    }

    /**
     * 当前没编码使用的模式是否硬件编码
     *
     * @return
     */
    @Override
    public boolean isVideoHardEncode() {
        return capture.isVideoHardEncode();
    }

    @Override
    public void setOnCameraPermissionListener(ILocalVideoView.OnCameraPermissionListener onCameraPermissionListener) {
        capture.setOnCameraPermissionListener(onCameraPermissionListener);
    }

    @Override
    public void setOnCameraInfoListener(ILocalVideoView.OnCameraInfoListener onCameraInfoListener) {
        capture.setOnCameraInfoListener(onCameraInfoListener);
    }

    /**
     * @param camera
     * @return
     * @throws IOException
     */
    @Override
    public boolean onSetPreviewHolder(Camera camera) throws IOException {
        // Returns false when there is no camera or the surface does not exist yet, which tells the
        // capture that the preview could not be attached.
        if (null != camera && null != mHolder) {
            camera.setPreviewDisplay(mHolder);
            return true;
        }
        return false;
    }

    @Override
    public void setVideoSize(int width, int height) {
        capture.setVideoSize(getContext(), width, height);
    }

    @Override
    public void release() {
        capture.release();
    }

    @Override
    public SurfaceTexture getSurfaceTexTure() {
        // There is no texture here because this view previews through the SurfaceHolder.
        return null;
    }

    /**
     * 上层设置给底层的core
     *
     * @param videoCore
     */
    @Override
    public void setVideoCore(IVideoCoreInterface videoCore) {
        capture.setVideoCore(videoCore);
    }

    /**
     * 设置摄像头编码Buf回调，设置后 会输出camera编码BUF
     *
     * @param hardEncodeDataCallback callback回调编码后数据
     */
    @Override
    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback hardEncodeDataCallback) {
        capture.setHardEncodeDataCallback(hardEncodeDataCallback);
    }

    /**
     * 设置fps
     *
     * @param fps
     */
    @Override
    public void setFps(int fps) {
        capture.setFps(fps);
    }

    /**
     * 设置码率
     *
     * @param bitRate
     */
    @Override
    public void setBitRate(int bitRate) {
        capture.setBitRate(bitRate);
    }

    /**
     * 打开或者关闭闪光灯
     *
     * @param isOpen true打开 false关闭
     */
    @Override
    public void switchFlashOnOrOff(boolean isOpen) {
        capture.switchFlashOnOrOff(isOpen);
    }

    @Override
    public boolean isSupportFlashOnOrOff() {
        return capture.isSupportFlashOnOrOff();
    }

    @Override
    public void focusOnTouch(double x, double y, int areaWidth, int areaHeight, int canvasWidth, int canvasHeight) {
        capture.focusOnTouch(x, y, areaWidth, areaHeight, canvasWidth, canvasHeight);
    }

    @Override
    public boolean isSupportFocusAuto() {
        return capture.isSupportFocusAuto();
    }

    @Override
    public void forceKeyFrame() {
        capture.forceKeyFrame();
    }

    @Override
    public void reOpenCamera() {
        // Unlike open, this does not call capture.open, so the camera opens again with the
        // parameters given by an earlier open.
        post(new Runnable() {
            @Override
            public void run() {
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                if (null != capture) {
                    capture.cameraOpen();
                }
            }
        });
    }
}
