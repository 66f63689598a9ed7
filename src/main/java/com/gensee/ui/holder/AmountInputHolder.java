/*
 * Drives the custom-amount panel of a sponsor dialog, validating typed amounts and starting a
 * payment with the result. Each text change is parsed, cut to two decimals, and enables commit
 * only for 0.01 to 2000, storing the amount in hundredths in customMoney. Commit hands that value
 * to the hosting BaseWatchActivity's startAliPay. Resize callbacks from a ResizeLayout root keep
 * keyBoradStatus current, and a tap above the input uses it to either hide the keyboard or dismiss
 * the dialog. The constructor's data must be the CustomAmountDialog itself.
 */
package com.gensee.ui.holder;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.view.CustomAmountDialog;
import com.gensee.ui.view.ResizeLayout;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ResManager;

import java.util.Timer;
import java.util.TimerTask;

public class AmountInputHolder extends BaseHolder implements ResizeLayout.OnResizeListener {

    private static final String TAG = "AmountInputHolder";
    /**
     * Values for keyBoradStatus, which is changed only by OnResize.
     */
    protected static final int KEYBOARD_HIDE = 0;
    protected static final int KEYBOARD_SHOW = 1;

    private EditText editText;
    private InputMethodManager inputMethodManager;
    /**
     * Taken from the constructor's data; any other type makes the constructor throw
     * ClassCastException.
     */
    private final CustomAmountDialog mDialog;
    private TextView tvAlipayCustomCommit;
    /**
     * Last valid amount in hundredths, e.g. 12.5 becomes 1250; left unchanged when the input turns
     * invalid.
     */
    private int customMoney;
    protected int keyBoradStatus = KEYBOARD_HIDE;
    private View ivCustomSumBack;
    private View lyBottomTop;

    public AmountInputHolder(View rootView, Object data) {
        super(rootView, data);
        mDialog = (CustomAmountDialog) data;
    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    protected void initComp(Object data) {
        // Without a ResizeLayout root no resize events arrive, keyBoradStatus stays KEYBOARD_HIDE,
        // and a tap above the input always dismisses the dialog.
        if (null != rootView && rootView instanceof ResizeLayout) {
            ((ResizeLayout) rootView).setOnResizeListener(this);
        }

        ivCustomSumBack = findViewById(ResManager.getId("gs_iv_custom_sum_back"));
        ivCustomSumBack.setOnClickListener(this);
        if (!PlayerLive.getIns().isShowFixMoneyPanel()) {// 如果没有固定金额或固定文本相关的布局，就先不需要返回按钮
            ivCustomSumBack.setVisibility(View.GONE);
        }
        tvAlipayCustomCommit = (TextView) findViewById(ResManager.getId("gs_tv_custom_commit"));
        tvAlipayCustomCommit.setOnClickListener(this);
        // Commit stays disabled until a valid amount has been typed.
        tvAlipayCustomCommit.setEnabled(false);
        editText = (EditText) findViewById(ResManager.getId("gs_et_sponsor_sum"));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputStr = s.toString();
                double inputAmount = 0.00;
                // Empty text leaves inputAmount at 0, which disables commit. Unparsable text such
                // as a lone "." disables commit and returns early.
                if (!TextUtils.isEmpty(inputStr)) {
                    //防止输入带.导致转换异常
                    try {
                        inputAmount = Double.parseDouble(inputStr);
                    } catch (Exception e) {
                        GenseeLog.e(TAG, "edit text input a empty string,return");
                        tvAlipayCustomCommit.setEnabled(false);
                        return;
                    }
                }
                //防止输入.后保留大于两位字符串。
                if (inputStr.contains(".") && s.length() - 1 - inputStr.indexOf(".") > 2) {
                    s = s.subSequence(0, inputStr.indexOf(".") + 3);
                    editText.setText(s);
                    editText.setSelection(s.length());
                    return;
                }

                // Empty input leaves inputAmount at 0, which fails this range and disables commit.
                if (inputAmount >= 0.01 && inputAmount <= 2000) {
                    tvAlipayCustomCommit.setEnabled(true);
                    // Rounding instead of casting avoids floating-point loss: 0.29 * 100 gives
                    // 28.999999999999996, which a plain cast would turn into 28 instead of 29.
                    customMoney = (int) Math.round(inputAmount * 100);
                } else {
                    tvAlipayCustomCommit.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lyBottomTop = findViewById(ResManager.getId("input_bottom_top_ly"));
        lyBottomTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_UP; returning false lets the touch continue to other
                // handlers.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (keyBoradStatus == KEYBOARD_SHOW) {
                        hideKeyBoard();
                    } else {
                        mDialog.dismiss();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("gs_iv_custom_sum_back")) {
            mDialog.dismiss();
            if (PlayerLive.getIns().isShowFixMoneyPanel()) {
                // When the fixed-amount panel is in use, going back reopens the reward panel 150
                // ms after this dialog is dismissed.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseWatchActivity) getContext()).getRewardHolder().show(true);
                    }
                }, 150);
            }
        } else if (v.getId() == ResManager.getId("gs_tv_custom_commit")) {
            GenseeLog.i(TAG, "alipay custom amount onClick");
            BaseWatchActivity baseWatchActivity = (BaseWatchActivity) getContext();
            // Commit is enabled only while the amount is valid, so customMoney here is the current
            // amount in hundredths; a single space is passed as the second argument.
            baseWatchActivity.startAliPay(customMoney, " ");
        }

    }

    protected void keyBoardShow(boolean bShow) {
        if (!bShow) {
            hideDialog();
        }
    }

    /**
     * Dismisses only if the dialog still exists and is showing, so repeated calls do no harm.
     */
    private void hideDialog() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void OnResize(int w, int h) {
        // Classifies by the new size: narrower than tall counts as keyboard shown, anything else
        // as hidden.
        if (w < h) {
            if (keyBoradStatus != KEYBOARD_SHOW) {
                keyBoradStatus = KEYBOARD_SHOW;
            }
        } else {
            if (keyBoradStatus != KEYBOARD_HIDE) {
                keyBoradStatus = KEYBOARD_HIDE;
            }
        }
    }

    public void hideKeyBoard() {
        if (null == inputMethodManager && inputMethodManager == null) {
            // The input method service is fetched once, on first use.
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showKeyBoard() {
        if (null == inputMethodManager) {
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // The Timer runs its task on a background thread after 100 ms and then cancels itself so
        // that thread ends; toggle flips the keyboard's current state rather than forcing it open.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                inputMethodManager.toggleSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
                timer.cancel();
            }
        }, 100);
    }
}
