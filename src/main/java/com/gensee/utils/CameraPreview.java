/*
 * SurfaceView that registers itself as its own holder callback. On creation it points the camera
 * at the surface. On every surface change it restarts the preview with the frame callback and
 * starts autofocus. The camera comes from the caller, and nothing here stops or releases it,
 * including when the surface is destroyed.
 */
package com.gensee.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface that shows the camera preview: when the surface exists the camera previews into it
 * with the given frame callback, and autofocus starts.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";
    private Camera mCamera;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Activity activity, Camera camera, Camera.PreviewCallback previewCb,
                         Camera.AutoFocusCallback autoFocusCb) {
        super(activity);
        mCamera = camera;
        previewCallback = previewCb;
        autoFocusCallback = autoFocusCb;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // A failure is only logged; surfaceChanged sets the display again.
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            GenseeLog.w(TAG, e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Without a surface there is nothing to preview into, so the camera is left as it is.
        if (null == holder.getSurface()) {
            return;
        }
        try {
            // The preview is stopped before being set up again for the changed surface.
            mCamera.stopPreview();
        } catch (Exception e) {
            // no preview running yet
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(previewCallback);
            mCamera.startPreview();
            // Autofocus runs once per surface change; any further focusing is up to the callback.
            mCamera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            GenseeLog.w(TAG, e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
