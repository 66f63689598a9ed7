/*
 * Shows a short success or error notice for a line switch. Both setResultText overloads pick a
 * string and call show(true), which arms a 1.5-second auto-hide; show(false) cancels any pending
 * hide.
 */
package com.gensee.ui.holder.pad;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.core.GSLive;
import com.gensee.eschool.R;
import com.gensee.ui.holder.BaseHolder;

public class PadIdcResultHolder extends BaseHolder {

    /**
     * setResultText(int) compares with the literal 0, so any nonzero value gives the error text.
     */
    public static int IDCSUCESS = 0;
    public static int IDCSERROR = 1;
    private ImageView pad_idc_result_iv;
    private TextView pad_idc_result_tv;

    @Override
    protected void initComp(Object data) {
        pad_idc_result_iv = (ImageView) findViewById(R.id.pad_idc_result_iv);
        pad_idc_result_tv = (TextView) findViewById(R.id.pad_idc_result_tv);

    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    public void onClick(View v) {

    }

    public PadIdcResultHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    public void show(boolean display) {
        super.show(display);
        if (display) {
            delayDismissRunnable();
        }else {
            removeCallbacks(dismissRunnable);
        }
    }

    /**
     * Calling it again restarts the 1500 ms delay, so back-to-back results extend the display.
     */
    private void delayDismissRunnable(){
        removeCallbacks(dismissRunnable);
        postDelayed(dismissRunnable, 1500);
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            show(false);
        }
    };
    public void setResultText(int result) {
        pad_idc_result_tv.setText(getString(result == 0 ? R.string.gs_pad_idc_sucess:R.string.gs_pad_idc_error));
        show(true);

    }
    public void setResultText(String idcid) {
        // Success means the current IDC equals idcid; TextUtils.equals counts two nulls as equal.
        pad_idc_result_tv.setText(getString(TextUtils.equals(GSLive.getIns().roomIDCGetCurrent(), idcid)?R.string.gs_pad_idc_sucess:R.string.gs_pad_idc_error));
        show(true);
    }

}
