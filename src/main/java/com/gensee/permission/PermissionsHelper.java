/*
 * Runs Android runtime permission requests and routes the outcome back either by reflection or
 * through a listener. Each builder instance holds one activity, one request code and one
 * permission list. request() filters that list down to the permissions not yet granted and flags
 * camera and record-audio in PermissionUtils. It then asks the system, or runs the success method
 * directly below API 23 or when nothing is missing. The static requestPermissionResult overloads
 * check each permission's current state again instead of reading grant results. invokeAnnotated
 * walks the class hierarchy for the first no-argument method whose annotation carries the matching
 * code.
 */
package com.gensee.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.gensee.ui.BaseActivity;
import com.gensee.utils.GenseeLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests. with(activity).requestCode(n).requestPermission(...).request()
 * asks for the permissions not yet granted; when nothing is missing the activity's
 * {@link PermissionSucceed} method for n runs at once. The activity forwards
 * onRequestPermissionsResult to requestPermissionResult, which looks at the permissions' state
 * and calls the {@link PermissionSucceed} or {@link PermissionFail} method for the code (or the
 * given callback).
 */
public class PermissionsHelper {

    private static final String TAG = "PermissionsHelper";
    /**
     * The codes used by the two shortcut requests. For the result to find them, the activity's
     * annotated methods must carry these values.
     */
    public static final int REQUEST_CODE_CAMERA = 2001;
    public static final int REQUEST_CODE_RECORD_AUDIO = 2002;

    public interface OnRequestPermissionListener {
        void onSucceedPermission(Object o, int requestCode);

        void onFailuredPremission(Object o, int requestCode);
    }

    private Activity activity;
    private int requestCode;
    /**
     * Empty by default, so request() without requestPermission finds nothing denied and goes
     * straight to the success method.
     */
    private String[] permissions = new String[0];

    private PermissionsHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionsHelper with(Activity activity) {
        return new PermissionsHelper(activity);
    }

    public PermissionsHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Replaces any earlier list. A null array ends up in getDenied, which treats it as nothing
     * denied.
     */
    public PermissionsHelper requestPermission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Uses only its arguments, not this builder's activity or permission list.
     */
    public boolean checkSelfPermission(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    public void request() {
        List<String> denied = getDenied(activity, permissions);
        // Below API 23 there is no runtime dialog, so the success method runs whatever getDenied
        // found.
        if (denied.isEmpty() || !PermissionUtils.isOverMarshmallow()) {
            invokeAnnotated(activity, PermissionSucceed.class, requestCode);
            return;
        }
        // The flags are set before the dialog appears, so PermissionUtils reports camera as
        // requested even while the user has not yet answered.
        markRequested(denied);
        // Only the missing permissions are asked for. For example, with CAMERA granted and
        // RECORD_AUDIO denied, the dialog asks just for RECORD_AUDIO. The answer reaches the
        // activity's onRequestPermissionsResult under requestCode.
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
    }

    public static void requestCameraPermission(Activity activity) {
        with(activity).requestCode(REQUEST_CODE_CAMERA).requestPermission(Manifest.permission.CAMERA).request();
    }

    public static void requestRecordAudioPermission(Activity activity) {
        with(activity).requestCode(REQUEST_CODE_RECORD_AUDIO).requestPermission(Manifest.permission.RECORD_AUDIO).request();
    }

    /**
     * Calls the object's {@link PermissionSucceed} method for the code when every permission is
     * now granted, otherwise its {@link PermissionFail} method.
     */
    public static void requestPermissionResult(Activity activity, int requestCode, String[] permissions) {
        // Grant results are not read; each permission is checked again. So camera granted but
        // audio refused still calls the PermissionFail method.
        if (getDenied(activity, permissions).isEmpty()) {
            invokeAnnotated(activity, PermissionSucceed.class, requestCode);
        } else {
            invokeAnnotated(activity, PermissionFail.class, requestCode);
        }
    }

    public static void requestPermissionResult(Activity activity, int requestCode, String[] permissions,
                                               OnRequestPermissionListener listener) {
        // A null listener ends the call silently, unlike the callback overload, which logs a
        // warning.
        if (null == listener) {
            return;
        }
        if (getDenied(activity, permissions).isEmpty()) {
            listener.onSucceedPermission(activity, requestCode);
        } else {
            listener.onFailuredPremission(activity, requestCode);
        }
    }

    /**
     * One permission's result to the callback (none when the callback is null).
     */
    public static void requestPermissionResult(Activity activity, int requestCode,
                                               BaseActivity.PermissionResultCallback callback, String permission) {
        if (null == callback) {
            GenseeLog.w(TAG, "no callback for " + permission + " requestCode=" + requestCode);
            return;
        }
        if (getDenied(activity, new String[]{permission}).isEmpty()) {
            callback.onSuccess();
        } else {
            callback.onFail();
        }
    }

    /**
     * Returns a new list of the permissions not granted right now, in input order, keeping
     * duplicates. A null input gives an empty list, which every caller treats as all granted.
     */
    private static List<String> getDenied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<String>();
        if (null == permissions) {
            return denied;
        }
        for (String p : permissions) {
            if (PermissionChecker.checkSelfPermission(context, p) != PermissionChecker.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }

    /**
     * Only CAMERA and RECORD_AUDIO are tracked; any other permission leaves both flags unchanged.
     * The flags are only ever set to true.
     */
    private static void markRequested(List<String> permissions) {
        if (permissions.contains(Manifest.permission.CAMERA)) {
            PermissionUtils.cameraRequested = true;
        }
        if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.recordRequested = true;
        }
    }

    /**
     * Runs the no-argument method of the object's class (or a superclass) that carries the
     * annotation with this request code.
     */
    private static void invokeAnnotated(Object target, Class<? extends Annotation> annotationClass, int requestCode) {
        if (null == target) {
            return;
        }
        // Walks from the runtime class up to, but not including, Object, so subclass methods are
        // found before superclass ones. getDeclaredMethods also returns private methods, which is
        // why setAccessible is needed.
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(annotationClass);
                if (null == annotation) {
                    continue;
                }
                // Only PermissionSucceed and PermissionFail are passed in by this class, so any
                // annotation that is not the first is cast to the second.
                int code = annotation instanceof PermissionSucceed
                        ? ((PermissionSucceed) annotation).requestCode()
                        : ((PermissionFail) annotation).requestCode();
                if (code != requestCode) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    // Called with no arguments; a method that declares parameters throws here, and
                    // the exception is only logged.
                    method.invoke(target);
                } catch (Exception e) {
                    GenseeLog.e(TAG, e);
                }
                // Only the first match runs, even when its invocation threw.
                return;
            }
        }
        // Reached only when no method in the hierarchy carries this annotation with this code.
        GenseeLog.w(TAG, "no " + annotationClass.getSimpleName() + " method for requestCode " + requestCode);
    }
}
