/*
 * Declares what a local camera preview view offers its host. This covers opening, closing and
 * reopening the camera, switching between cameras, orientation, flash, and touch or automatic
 * focus. It also passes encoder settings to the capture: frame size, fps, bit rate, hardware
 * encoding, and a callback for hardware-encoded data. The permission and camera-info callbacks
 * come from ILocalVideoView, and release ends the view's use.
 */
package com.gensee.view.beauty;

import android.hardware.Camera;

import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.view.ILocalVideoView;

/**
 * A local camera preview view: opens and closes the camera and hands the encoder settings on to
 * its capture.
 */
public interface IGSLocalVideoView extends ILocalVideoView {

    boolean isCameraSwitchEnable();

    void doCameraSwitch();

    int getOrientation();

    void setOrientation(int orientation);

    boolean isHolderCreated();

    boolean close();

    boolean open(Object param, IVideoCoreInterface videoCore);

    Camera getCamera();

    void setHardEncode(boolean hardEncode);

    boolean isVideoHardEncode();

    void setVideoSize(int width, int height);

    void setOnCameraPermissionListener(ILocalVideoView.OnCameraPermissionListener listener);

    void setOnCameraInfoListener(ILocalVideoView.OnCameraInfoListener listener);

    void release();

    void setVideoCore(IVideoCoreInterface videoCore);

    void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback hardEncodeDataCallback);

    void setFps(int fps);

    void setBitRate(int bitRate);

    void switchFlashOnOrOff(boolean isOn);

    boolean isSupportFlashOnOrOff();

    void focusOnTouch(double x, double y, int areaWidth, int areaHeight, int screenWidth, int screenHeight);

    boolean isSupportFocusAuto();

    void forceKeyFrame();

    void reOpenCamera();
}
