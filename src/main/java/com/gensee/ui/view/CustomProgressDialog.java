/*
 * Dialog with a fixed spinner layout. Each call to show(String, boolean, OnCancelListener) sets
 * the message line and the cancel behaviour again before showing.
 */
package com.gensee.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gensee.eschool.R;

/**
 * Spinner with an optional message.
 */
public class CustomProgressDialog extends Dialog {

    private TextView tvMsg;

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.gs_progress_dialog_layout);
        tvMsg = (TextView) findViewById(R.id.gs_progress_msg);
    }

    /**
     * @param cancelable whether back cancels it
     * @param cancelListener called on cancel, may be null
     */
    public void show(String msg, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // A null or empty message sets the text view to GONE, so it takes no space beside the
        // spinner.
        if (TextUtils.isEmpty(msg)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(msg);
        }
        setCancelable(cancelable);
        // A tap outside never cancels, even when cancelable is true; only the back key does.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(cancelListener);
        show();
    }
}
