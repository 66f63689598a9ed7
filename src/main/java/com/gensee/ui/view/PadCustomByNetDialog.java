/*
 * Shows a network-status dialog that cannot be cancelled. show(int) rebuilds the content on every
 * call. Codes 1 to 3 show the Wi-Fi tip and close themselves after three seconds, and any other
 * code shows an image with a poor-network message and stays open. After showing, setCenter
 * positions the window. Over a PadReceiverActivity it centers horizontally against that activity's
 * screen width once the content is laid out, and otherwise it uses centered gravity.
 */
package com.gensee.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gensee.app.ActivityManager;
import com.gensee.eschool.R;
import com.gensee.ui.PadReceiverActivity;

public class PadCustomByNetDialog extends Dialog {

    private Context context;
    private View netView;
    private String TAG = "PadCustomByNetDialog";
    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread whichever thread
     * called show.
     */
    private final Handler dismissHandler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public PadCustomByNetDialog(Context context) {
        super(context, R.style.gs_pad_diagnose_dialog);
        this.context = context;
    }

    public void show(int netTip) {
        // Cancels any auto-dismiss left from an earlier call. Without this, a code 1 followed two
        // seconds later by code 5 would have the new content closed after one more second.
        dismissHandler.removeCallbacks(dismissRunnable);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        netView = inflater.inflate(R.layout.gs_pad_net_dialog_layout, null);
        TextView netWifiTipText = (TextView) netView.findViewById(R.id.gs_pad_nowofi_tv);
        TextView netTipText = (TextView) netView.findViewById(R.id.gs_pad_net_tv);
        View netImage = netView.findViewById(R.id.gs_pad_net_lv);
        // getNetTip is evaluated twice with the same input, once to pick the content here and once
        // to decide the auto-dismiss.
        if (getNetTip(netTip)) {
            netWifiTipText.setVisibility(View.VISIBLE);
            netImage.setVisibility(View.GONE);
        } else {
            netImage.setVisibility(View.VISIBLE);
            netWifiTipText.setVisibility(View.GONE);
            netTipText.setText(context.getResources().getString(R.string.gs_pad_net_nogood));
        }
        setContentView(netView);
        // The back key cannot close the dialog, so it closes only through the timer or a call to
        // dismiss.
        setCancelable(false);
        show();
        // Called after show() because setCenter does nothing unless the dialog is already showing.
        setCenter();
        if (getNetTip(netTip)) {
            dismissHandler.postDelayed(dismissRunnable, 3000);
        }
    }

    /**
     * Returns without changes while hidden or before show(int) has set netView.
     */
    public void setCenter() {
        if (isShowing()) {
            if (netView == null)
                return;
            Activity activity = ActivityManager.getIns().getTopActivity();
            if (ActivityManager.getIns().isPadReceiverActivity(activity)) {
                final int screenWidth = ((PadReceiverActivity) activity).getScreenWidth();
                // Posting to netView defers the calculation until after layout, when getWidth
                // returns the measured width instead of 0.
                netView.post(new Runnable() {
                    @Override
                    public void run() {
                        int width = netView.getWidth();
                        // For example, a 1920 px screen and a 600 px view give an x offset of 660.
                        int offsetX = (screenWidth - width) / 2;
                        Window window = getWindow();
                        WindowManager.LayoutParams wl = window.getAttributes();
                        // The flags are assigned, not combined with OR, so any flags already on
                        // the window are replaced. NOT_TOUCH_MODAL lets touches outside the dialog
                        // reach the windows behind it.
                        wl.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                        // Left gravity makes wl.x an offset from the left edge, which the computed
                        // centering needs.
                        wl.gravity = Gravity.LEFT;
                        wl.x = offsetX;
                        getWindow().setAttributes(wl);
                    }
                });
            } else {
                Window window = getWindow();
                WindowManager.LayoutParams wl = window.getAttributes();
                wl.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                wl.gravity = Gravity.CENTER;
                getWindow().setAttributes(wl);

            }
        }
    }

    /**
     * Returns true for codes 1, 2 and 3, and false for every other value.
     */
    private boolean getNetTip(int netState) {
        boolean toggle = false;
        switch (netState) {
            case 1:
            case 2:
            case 3:
                toggle = true;
                break;
            default:
                break;
        }
        return toggle;
    }
}
