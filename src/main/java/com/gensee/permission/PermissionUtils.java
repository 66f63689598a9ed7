/*
 * Answers camera and microphone permission questions. The denied checks ask PermissionChecker
 * again on each call. The requested flags are set by PermissionsHelper just before it shows the
 * system dialog, and nothing in this class clears them. The flags are volatile, so a write made on
 * one thread is seen by readers on any other.
 */
package com.gensee.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

/**
 * Permission state checks. "Requested" means this process has already asked the user through
 * PermissionsHelper.
 */
public class PermissionUtils {

    static volatile boolean cameraRequested = false;
    static volatile boolean recordRequested = false;

    /**
     * True from API 23 on, where dangerous permissions are granted at run time.
     */
    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isCameraPermissionDenied(Context context) {
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PermissionChecker.PERMISSION_GRANTED;
    }

    public static boolean isRecordAudioPermissionDenied(Context context) {
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PermissionChecker.PERMISSION_GRANTED;
    }

    public static boolean isCameraPermissionRequested() {
        return cameraRequested;
    }

    public static boolean isRecordPermissionRequested() {
        return recordRequested;
    }
}
