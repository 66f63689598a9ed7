package com.gensee.view;

import android.content.Context;
import android.hardware.Camera;

/**
 * Local camera preview handed to the player (Player.setLocalVideoView). The camera work itself is
 * declared by IGSLocalVideoView; this type carries the callbacks a preview reports to its host.
 */
public interface ILocalVideoView {

    /**
     * Asked before the camera is opened.
     */
    interface OnCameraPermissionListener {
        /**
         * The camera could not be opened for lack of permission.
         */
        void onCameraPermission();

        /**
         * Returns the permission state of the given permission (PackageManager.PERMISSION_*).
         */
        int onCameraPermissionCheck(Context context, String permission);
    }

    /**
     * Camera state reported by the preview.
     */
    interface OnCameraInfoListener {
        void onCameraInfo(Camera camera, Camera.CameraInfo camInfo, int orientation);

        void onCameraOpen(boolean open);

        void onManualFocus(boolean isFocus);

        void onPreviewSize(int width, int height);
    }
}
