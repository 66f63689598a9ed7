/*
 * Drives a problem-report page where the user ticks symptoms and optionally types a short note,
 * then sends the device log with a bracketed summary of those choices. Each click in onClick
 * updates selection state and then calls checkBtnStatus, which rebuilds the summary into
 * diagnoseDesc and enables the commit button only when something was chosen. Opening the page
 * through show(true) clears every choice and the text. Closing it hides the keyboard and dismisses
 * the hosting Dialog passed in as the constructor data. Pressing commit sends the log with
 * diagnoseDesc and closes the page only when sending succeeds.
 */
package com.gensee.ui.holder.diagnose;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gensee.eschool.R;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;

public class DiagnoseHolder extends BaseHolder {
    private Dialog dialog;

    public DiagnoseHolder(View rootView, Object data) {
        super(rootView, data);

        // The holder's data argument is expected to be the Dialog that hosts this page, so that
        // show(false) can dismiss it; a null value just skips the dismiss.
        dialog = (Dialog) data;
    }

    @Override
    public void show(boolean isShow) {
        // Opening always starts from a blank form, because reInitPage resets every choice and the
        // typed note before the page becomes visible.
        if (isShow) {
            reInitPage();
        } else {
            GenseeUtils.hideSoftInputmethodFinal(et_diagnose_other_txt);

            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }

        super.show(isShow);
    }

    /**
     * Clears the exit-app group, the standalone symptoms and the free-text option, collapses both
     * expandable areas, and then recomputes the button state so commit starts disabled.
     */
    private void reInitPage() {
        iv_diagnose_exit_app.setSelected(false);
        unselectAllSingleChoice();
        iv_diagnose_others.setSelected(false);

        ll_exit_app_extend.setVisibility(View.GONE);
        rl_diagnose_other_extend.setVisibility(View.GONE);

        iv_diagnose_black_screen.setSelected(false);
        iv_diagnose_no_voice.setSelected(false);
        iv_diagnose_class_lag.setSelected(false);
        iv_diagnose_question_lag.setSelected(false);
        iv_diagnose_out_sync.setSelected(false);
        iv_diagnose_no_video.setSelected(false);
        iv_diagnose_cannot_pay.setSelected(false);
        iv_diagnose_cannot_enter.setSelected(false);

        et_diagnose_other_txt.setText("");

        checkBtnStatus();
    }

    /**
     * The four exit-app sub-options act as one single choice, so selecting one first clears all of
     * them through this method.
     */
    private void unselectAllSingleChoice() {
        iv_diagnose_exit_app_class.setSelected(false);
        iv_diagnose_exit_app_vod.setSelected(false);
        iv_diagnose_exit_app_pay.setSelected(false);
        iv_diagnose_exit_app_login.setSelected(false);
    }

    @Override
    protected void initComp(Object data) {
        findViewById(R.id.iv_back).setOnClickListener(this);

        iv_diagnose_exit_app = findViewById(R.id.iv_diagnose_exit_app);
        iv_diagnose_exit_app.setOnClickListener(this);
        ll_exit_app_extend = findViewById(R.id.ll_exit_app_extend);
        iv_diagnose_exit_app_class = findViewById(R.id.iv_diagnose_exit_app_class);
        iv_diagnose_exit_app_class.setOnClickListener(this);
        iv_diagnose_exit_app_vod = findViewById(R.id.iv_diagnose_exit_app_vod);
        iv_diagnose_exit_app_vod.setOnClickListener(this);
        iv_diagnose_exit_app_pay = findViewById(R.id.iv_diagnose_exit_app_pay);
        iv_diagnose_exit_app_pay.setOnClickListener(this);
        iv_diagnose_exit_app_login = findViewById(R.id.iv_diagnose_exit_app_login);
        iv_diagnose_exit_app_login.setOnClickListener(this);

        iv_diagnose_black_screen = findViewById(R.id.iv_diagnose_black_screen);
        iv_diagnose_black_screen.setOnClickListener(this);
        iv_diagnose_no_voice = findViewById(R.id.iv_diagnose_no_voice);
        iv_diagnose_no_voice.setOnClickListener(this);
        iv_diagnose_class_lag = findViewById(R.id.iv_diagnose_class_lag);
        iv_diagnose_class_lag.setOnClickListener(this);
        iv_diagnose_question_lag = findViewById(R.id.iv_diagnose_question_lag);
        iv_diagnose_question_lag.setOnClickListener(this);
        iv_diagnose_out_sync = findViewById(R.id.iv_diagnose_out_sync);
        iv_diagnose_out_sync.setOnClickListener(this);
        iv_diagnose_no_video = findViewById(R.id.iv_diagnose_no_video);
        iv_diagnose_no_video.setOnClickListener(this);
        iv_diagnose_cannot_pay = findViewById(R.id.iv_diagnose_cannot_pay);
        iv_diagnose_cannot_pay.setOnClickListener(this);
        iv_diagnose_cannot_enter = findViewById(R.id.iv_diagnose_cannot_enter);
        iv_diagnose_cannot_enter.setOnClickListener(this);

        iv_diagnose_others = findViewById(R.id.iv_diagnose_others);
        iv_diagnose_others.setOnClickListener(this);

        rl_diagnose_other_extend = findViewById(R.id.rl_diagnose_other_extend);

        sv_diagnose = (ScrollView) findViewById(R.id.sv_diagnose);

        et_diagnose_other_txt = (EditText) findViewById(R.id.et_diagnose_other_txt);
        et_diagnose_other_txt.setOnClickListener(this);
        et_diagnose_other_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the note at 20 characters: longer input is cut back and the caret is moved
                // to the end. The setText call fires this watcher again with 20 characters, which
                // takes the else branch and shows "20". For example, pasting 25 characters leaves
                // the first 20.
                if (!TextUtils.isEmpty(s)) {
                    int len = s.toString().length();
                    if (len > 20) {
                        et_diagnose_other_txt.setText(s.toString().substring(0, 20));
                        et_diagnose_other_txt.setSelection(20);
                        tv_diagnose_others_count.setText("20");

                    } else {
                        tv_diagnose_others_count.setText(len + "");

                    }

                } else {
                    tv_diagnose_others_count.setText("0");

                }

                checkBtnStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_diagnose_other_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // When the note field gains focus, waits 200 ms and then scrolls the
                    // ScrollView down by its content's full height so the lower part of the form
                    // comes into view.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sv_diagnose.scrollTo(0, sv_diagnose.getChildAt(0).getMeasuredHeight());
                        }
                    }, 200);
                }
            }
        });

        tv_diagnose_others_count = (TextView) findViewById(R.id.tv_diagnose_others_count);

        gs_btn_diagnose_commit = findViewById(R.id.gs_btn_diagnose_commit);
        gs_btn_diagnose_commit.setOnClickListener(this);

        // Runs once after every view is bound, because checkBtnStatus reads all the selectable
        // views and the commit button.
        checkBtnStatus();
    }

    @Override
    protected void initData(Object data) {

    }

    /**
     * 主页面单击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The selection state is read before any branch changes it, so each toggle below flips the
        // value the view had when it was clicked.
        boolean isSelect = v.isSelected();

        if (id == R.id.iv_back) {
            show(false);

        } else if (id == R.id.iv_diagnose_exit_app) {
            v.setSelected(!isSelect);
            // Turning the exit-app item on preselects the class sub-option, so the group is never
            // open with nothing chosen. Turning it off clears the whole group.
            if (v.isSelected()) {
                iv_diagnose_exit_app_class.setSelected(true);
                ll_exit_app_extend.setVisibility(View.VISIBLE);

            } else {
                unselectAllSingleChoice();
                ll_exit_app_extend.setVisibility(View.GONE);
            }

        } else if (id == R.id.iv_diagnose_exit_app_class
                || id == R.id.iv_diagnose_exit_app_vod
                || id == R.id.iv_diagnose_exit_app_pay
                || id == R.id.iv_diagnose_exit_app_login) {
            // Clicking an already selected sub-option does nothing, so exactly one of them stays
            // selected while the group is open.
            if (!isSelect) {
                unselectAllSingleChoice();
                v.setSelected(!isSelect);
            }

        } else if (id == R.id.iv_diagnose_others) {
            // The free-text option only counts when this item is selected; its typed note stays in
            // the field while the area is hidden.
            iv_diagnose_others.setSelected(!iv_diagnose_others.isSelected());
            rl_diagnose_other_extend.setVisibility(iv_diagnose_others.isSelected() ? View.VISIBLE : View.GONE);

        } else if (id == R.id.et_diagnose_other_txt) {

        } else if (id == R.id.gs_btn_diagnose_commit) {
            GenseeLog.i("diagnose commit btn onclick, diagnoseDesc:" + diagnoseDesc);
            // The page closes only on a successful send; on failure it stays open with the choices
            // kept. The close is posted instead of being run directly inside the result callback.
            GenseeUtils.directSendLog(getContext(), false, diagnoseDesc, new GenseeUtils.SendLogResultListener() {
                @Override
                public void onSendLogResult(boolean success) {
                    if (success) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                show(false);
                            }
                        });
                    }
                }
            });

        } else {
            // Every other clickable symptom is a plain independent toggle.
            v.setSelected(!isSelect);

        }

        // This runs after every branch, including back and commit, so the button state always
        // matches the current selection.
        checkBtnStatus();
    }

    private String diagnoseDesc;

    /**
     * Builds the summary in fixed order: the selected exit-app sub-option, then each ticked
     * symptom, then the trimmed note if the free-text option is on. For example, black screen plus
     * no voice yields "[black screen text][no voice text]", where each part is the corresponding
     * string resource. diagnoseDesc then gets the app-tag prefix in front. The exit-app parent
     * item adds nothing by itself; only its sub-options do.
     */
    private void checkBtnStatus() {
        String desStr = "";

        if (iv_diagnose_exit_app_class.isSelected()) {
            desStr += wrapStr(R.string.diagnose_exit_app_class);
        } else if (iv_diagnose_exit_app_vod.isSelected()) {
            desStr += wrapStr(R.string.diagnose_exit_app_vod);
        } else if (iv_diagnose_exit_app_pay.isSelected()) {
            desStr += wrapStr(R.string.diagnose_exit_app_pay);
        } else if (iv_diagnose_exit_app_login.isSelected()) {
            desStr += wrapStr(R.string.diagnose_exit_app_login);
        }

        if (iv_diagnose_black_screen.isSelected()) {
            desStr += wrapStr(R.string.diagnose_black_screen);
        }

        if (iv_diagnose_no_voice.isSelected()) {
            desStr += wrapStr(R.string.diagnose_no_voice);
        }

        if (iv_diagnose_class_lag.isSelected()) {
            desStr += wrapStr(R.string.diagnose_class_lag);
        }

        if (iv_diagnose_question_lag.isSelected()) {
            desStr += wrapStr(R.string.diagnose_question_lag);
        }

        if (iv_diagnose_out_sync.isSelected()) {
            desStr += wrapStr(R.string.diagnose_out_sync);
        }

        if (iv_diagnose_no_video.isSelected()) {
            desStr += wrapStr(R.string.diagnose_no_video);
        }

        if (iv_diagnose_cannot_pay.isSelected()) {
            desStr += wrapStr(R.string.diagnose_cannot_pay);
        }

        if (iv_diagnose_cannot_enter.isSelected()) {
            desStr += wrapStr(R.string.diagnose_cannot_enter);
        }

        if (iv_diagnose_others.isSelected() && (!TextUtils.isEmpty(et_diagnose_other_txt.getText()))) {
            desStr += wrapStr(et_diagnose_other_txt.getText().toString().trim());
        }

        // diagnoseDesc is written only when at least one part was collected; otherwise the button
        // is just disabled.
        if (!TextUtils.isEmpty(desStr)) {
            gs_btn_diagnose_commit.setEnabled(true);
            diagnoseDesc = wrapStr("e学堂Android") + desStr;

        } else {
            gs_btn_diagnose_commit.setEnabled(false);

        }

    }

    private String wrapStr(int resId) {
        String str = getString(resId);

        return wrapStr(str);
    }

    private String wrapStr(String str) {
        // Wraps a non-empty string as "[text]" and turns an empty or null string into "", so blank
        // resources or notes add nothing to the summary.
        return TextUtils.isEmpty(str) ? "" : "[" + str + "]";
    }

    private View iv_diagnose_exit_app;
    private View ll_exit_app_extend;
    private View iv_diagnose_exit_app_class;
    private View iv_diagnose_exit_app_vod;
    private View iv_diagnose_exit_app_pay;
    private View iv_diagnose_exit_app_login;

    private View iv_diagnose_black_screen;
    private View iv_diagnose_no_voice;
    private View iv_diagnose_class_lag;
    private View iv_diagnose_question_lag;
    private View iv_diagnose_out_sync;
    private View iv_diagnose_no_video;
    private View iv_diagnose_cannot_pay;
    private View iv_diagnose_cannot_enter;

    private View iv_diagnose_others;
    private View rl_diagnose_other_extend;
    private EditText et_diagnose_other_txt;
    private TextView tv_diagnose_others_count;

    private View gs_btn_diagnose_commit;

    private ScrollView sv_diagnose;
}
