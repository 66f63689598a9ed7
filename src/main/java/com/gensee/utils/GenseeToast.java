package com.gensee.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.eschool.R;

/**
 * One toast at a time, with the app's toast view: a text with an optional background drawable
 * and an optional icon above it, centered or at the bottom.
 */
public class GenseeToast {

    private static Toast sToast;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            cancelToast();
        }
    };

    public static void showToast(Context context, String msg) {
        showToast(context, msg, false, 0, 0);
    }

    /**
     * @param isCenter shown in the middle of the screen instead of at the bottom
     * @param bgResId  background drawable of the text, 0 for the default
     * @param iconResId icon above the text, 0 for none
     */
    public static void showToast(Context context, String msg, boolean isCenter, int bgResId, int iconResId) {
        showToast(context, msg, 0, isCenter, bgResId, iconResId);
    }

    /**
     * @param durationMs how long it stays (ms); 0 or less is the short toast time
     */
    public static void showToast(Context context, String msg, int durationMs, boolean isCenter,
                                 int bgResId, int iconResId) {
        cancelToast();
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        View view = LayoutInflater.from(context).inflate(R.layout.gs_toast_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.gs_toast_tv);
        tv.setText(msg);
        if (bgResId != 0) {
            tv.setBackgroundResource(bgResId);
        }
        if (iconResId != 0) {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        }
        Toast toast = new Toast(appContext);
        toast.setView(view);
        toast.setDuration(durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (isCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        sToast = toast;
        toast.show();
        if (durationMs > 0) {
            handler.postDelayed(cancelRunnable, durationMs);
        }
    }

    public static void cancelToast() {
        handler.removeCallbacks(cancelRunnable);
        if (null != sToast) {
            sToast.cancel();
            sToast = null;
        }
    }
}
