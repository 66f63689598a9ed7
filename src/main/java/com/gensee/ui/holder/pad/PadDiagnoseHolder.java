/*
 * Runs a diagnose feedback panel where the user ticks problem categories, optionally opens an
 * exit-app group with one sub-choice, and may type up to 20 characters of free text. Selection
 * state lives only in the views' selected flags. Every click or text change calls checkBtnStatus,
 * which rebuilds a bracketed description from those flags and enables commit only when the
 * description is non-empty. Commit hides the panel and passes the description to
 * GenseeUtils.directSendLog. show(true) sizes the panel, brings it to front and resets every
 * choice; show(false) hides the keyboard and the view and dismisses the dialog given as
 * constructor data.
 */
package com.gensee.ui.holder.pad;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gensee.eschool.R;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;

public class PadDiagnoseHolder extends BaseHolder {
    /**
     * Each option is tracked through View.isSelected on these views rather than in separate
     * boolean fields, so reading or resetting a choice means reading or setting these flags.
     */
    private View iv_diagnose_exit_app, ll_exit_app_extend, iv_diagnose_exit_app_class, iv_diagnose_exit_app_vod,
            iv_diagnose_exit_app_pay, iv_diagnose_exit_app_login, iv_diagnose_black_screen, iv_diagnose_no_voice,
            iv_diagnose_class_lag, iv_diagnose_question_lag, iv_diagnose_out_sync, iv_diagnose_no_video,
            iv_diagnose_cannot_pay, iv_diagnose_cannot_enter, iv_diagnose_others, rl_diagnose_other_extend,
            gs_btn_diagnose_commit, rl_diagnose_exit_app_class, rl_diagnose_exit_app_pay, rl_diagnose_exit_app_vod,
            rl_diagnose_exit_app_login;
    private TextView tv_diagnose_exit, tv_diagnose_exit_app_class, tv_diagnose_exit_app_pay, tv_diagnose_exit_app_vod,
            tv_diagnose_exit_app_login, tv_diagnose_others_count;
    private ImageView iv_diagnose_exit;
    private EditText et_diagnose_other_txt;
    private ScrollView sv_diagnose;
    /**
     * The constructor's data cast to Dialog; a non-null value of another type throws
     * ClassCastException there.
     */
    private Dialog dialog;
    /**
     * The description sent on commit; checkBtnStatus updates it only when at least one option is
     * set and otherwise leaves the previous value.
     */
    private String diagnoseDesc;

    public PadDiagnoseHolder(View rootView, Object data) {
        super(rootView, data);
        dialog = (Dialog) data;
    }

    @Override
    protected void initComp(Object data) {
        // The back arrow only hides the panel; the current choices are cleared on the next
        // show(true).
        findViewById(R.id.iv_back).setOnClickListener(this);

        iv_diagnose_exit_app = findViewById(R.id.iv_diagnose_exit_app);
        iv_diagnose_exit_app.setOnClickListener(this);

        ll_exit_app_extend = findViewById(R.id.ll_exit_app_extend);
        // The four sub-choice icons get no click listener; their enclosing rl_ rows, wired below,
        // receive the clicks.
        iv_diagnose_exit_app_class = findViewById(R.id.iv_diagnose_exit_app_class);
        iv_diagnose_exit_app_vod = findViewById(R.id.iv_diagnose_exit_app_vod);
        iv_diagnose_exit_app_pay = findViewById(R.id.iv_diagnose_exit_app_pay);
        iv_diagnose_exit_app_login = findViewById(R.id.iv_diagnose_exit_app_login);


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
        // Keeps the other-text field at 20 characters or fewer and mirrors its length into the
        // counter label.
        et_diagnose_other_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    int length = s.toString().length();
                    // Example: pasting 25 characters calls setText with the first 20, which fires
                    // this callback again with length 20 and sets the counter to "20";
                    // setSelection(20) keeps the cursor at the end after the replacement.
                    if (length > 20) {
                        et_diagnose_other_txt.setText(s.toString().substring(0, 20));
                        et_diagnose_other_txt.setSelection(20);
                        tv_diagnose_others_count.setText("20");
                    } else {
                        tv_diagnose_others_count.setText("" + length);
                    }
                } else {
                    tv_diagnose_others_count.setText("0");
                }

                // The free text counts toward the description, so the commit state is recomputed
                // on every edit.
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
                    // The scroll runs 200 ms after focus arrives rather than at once, so it uses
                    // the layout as it stands after focus handling.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // ScrollView.scrollTo clamps to the scrollable range, so passing the
                            // whole content height scrolls to the bottom, where the text field
                            // sits.
                            sv_diagnose.scrollTo(0, sv_diagnose.getChildAt(0).getMeasuredHeight());
                        }
                    }, 200);

                }
            }
        });
        tv_diagnose_others_count = (TextView) findViewById(R.id.tv_diagnose_others_count);

        gs_btn_diagnose_commit = findViewById(R.id.gs_btn_diagnose_commit);
        gs_btn_diagnose_commit.setOnClickListener(this);

        iv_diagnose_exit = (ImageView) findViewById(R.id.iv_diagnose_exit);
        tv_diagnose_exit = (TextView) findViewById(R.id.tv_diagnose_exit);

        tv_diagnose_exit_app_class = (TextView) findViewById(R.id.tv_diagnose_exit_app_class);
        tv_diagnose_exit_app_pay = (TextView) findViewById(R.id.tv_diagnose_exit_app_pay);
        tv_diagnose_exit_app_vod = (TextView) findViewById(R.id.tv_diagnose_exit_app_vod);
        tv_diagnose_exit_app_login = (TextView) findViewById(R.id.tv_diagnose_exit_app_login);

        rl_diagnose_exit_app_class = findViewById(R.id.rl_diagnose_exit_app_class);
        rl_diagnose_exit_app_pay = findViewById(R.id.rl_diagnose_exit_app_pay);
        rl_diagnose_exit_app_vod = findViewById(R.id.rl_diagnose_exit_app_vod);
        rl_diagnose_exit_app_login = findViewById(R.id.rl_diagnose_exit_app_login);
        rl_diagnose_exit_app_class.setOnClickListener(this);
        rl_diagnose_exit_app_pay.setOnClickListener(this);
        rl_diagnose_exit_app_vod.setOnClickListener(this);
        rl_diagnose_exit_app_login.setOnClickListener(this);
        // Nothing is selected yet, so this starts the commit button disabled with the unselected
        // background.
        checkBtnStatus();
    }

    /**
     * Builds the description by appending one bracketed label per selected option; because the
     * exit-app sub-choices use else-if, at most one of them counts, checked in the order class,
     * vod, pay, login. Example: black screen and no voice selected gives "[black-screen
     * label][no-voice label]", then the tag prefix is added.
     */
    private void checkBtnStatus() {
        String diagnose = "";
        if (iv_diagnose_exit_app_class.isSelected()) {
            diagnose += wrapStr(R.string.diagnose_exit_app_class);
        } else if (iv_diagnose_exit_app_vod.isSelected()) {
            diagnose += wrapStr(R.string.diagnose_exit_app_vod);
        } else if (iv_diagnose_exit_app_pay.isSelected()) {
            diagnose += wrapStr(R.string.diagnose_exit_app_pay);
        } else if (iv_diagnose_exit_app_login.isSelected()) {
            diagnose += wrapStr(R.string.diagnose_exit_app_login);
        }

        if (iv_diagnose_black_screen.isSelected()) {
            diagnose += wrapStr(R.string.diagnose_black_screen);
        }
        if (iv_diagnose_no_voice.isSelected()) {
            diagnose += wrapStr(R.string.diagnose_no_voice);
        }
        if (iv_diagnose_class_lag.isSelected()) {
            diagnose += wrapStr(R.string.diagnose_class_lag);
        }
        if (iv_diagnose_question_lag.isSelected()) {
            diagnose += wrapStr(R.string.diagnose_question_lag);
        }
        if (iv_diagnose_out_sync.isSelected()) {
            diagnose += wrapStr(R.string.diagnose_out_sync);
        }
        if (iv_diagnose_no_video.isSelected()) {
            diagnose += wrapStr(R.string.diagnose_no_video);
        }
        if (iv_diagnose_cannot_pay.isSelected()) {
            diagnose += wrapStr(R.string.diagnose_cannot_pay);
        }
        if (iv_diagnose_cannot_enter.isSelected()) {
            diagnose += wrapStr(R.string.diagnose_cannot_enter);
        }
        // Free text counts only while "others" is selected; whitespace-only text trims to empty,
        // and wrapStr turns that into "", so it adds nothing.
        if (iv_diagnose_others.isSelected() && !TextUtils.isEmpty(et_diagnose_other_txt.getText())) {
            diagnose += wrapStr(et_diagnose_other_txt.getText().toString().trim());
        }

        if (!TextUtils.isEmpty(diagnose)) {
            gs_btn_diagnose_commit.setBackgroundResource(R.drawable.gs_pop_btn);
            gs_btn_diagnose_commit.setEnabled(true);
            // A fixed bracketed tag is put in front of every description that is sent.
            diagnoseDesc = wrapStr("e学堂Android") + diagnose;
        } else {
            gs_btn_diagnose_commit.setEnabled(false);
            gs_btn_diagnose_commit.setBackgroundResource(R.drawable.gs_pad_card_commit_unselect);
        }
    }


    private String wrapStr(int resId) {
        return wrapStr(getString(resId));
    }

    private String wrapStr(String str) {
        // An empty or null string yields "" instead of "[]", so empty labels never make the
        // description non-empty.
        return TextUtils.isEmpty(str) ? "" : "[" + str + "]";
    }


    @Override
    protected void initData(Object data) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The state is read before any toggle, so every branch below works from the pre-click
        // value.
        boolean selected = v.isSelected();
        if (id == R.id.iv_back) {
            show(false);
        } else if (id == R.id.iv_diagnose_exit_app) {
            // The exit-app row, its icon and its label are flipped together so they always show
            // the same state.
            v.setSelected(!selected);
            iv_diagnose_exit.setSelected(!selected);
            tv_diagnose_exit.setSelected(!selected);
            // Turning exit-app on selects "class" as the default sub-choice. Turning it off clears
            // every sub-choice.
            if (v.isSelected()) {
                iv_diagnose_exit_app_class.setSelected(true);
                tv_diagnose_exit_app_class.setSelected(true);
                ll_exit_app_extend.setVisibility(View.VISIBLE);
            } else {
                unselectAllSingleChoice();
                ll_exit_app_extend.setVisibility(View.GONE);
            }
        } else if (id == R.id.rl_diagnose_exit_app_class || id == R.id.rl_diagnose_exit_app_vod
                || id == R.id.rl_diagnose_exit_app_pay || id == R.id.rl_diagnose_exit_app_login) {
            // Clicking a row that is already selected does nothing, so the group behaves like
            // radio buttons: all sub-choice flags are cleared first, then only the clicked row is
            // set.
            if (!selected) {
                unselectAllSingleChoice();
                v.setSelected(!selected);
            }
        } else if (id == R.id.iv_diagnose_others) {
            // Hiding the text area does not clear its text; the text just stops counting while
            // "others" is unselected.
            iv_diagnose_others.setSelected(!iv_diagnose_others.isSelected());
            rl_diagnose_other_extend.setVisibility(iv_diagnose_others.isSelected() ? View.VISIBLE : View.GONE);
        } else if (id == R.id.et_diagnose_other_txt) {
            // clicking the input field must not toggle its selection
        } else if (id == R.id.gs_btn_diagnose_commit) {
            // Logs the description that is about to be sent.
            GenseeLog.i("diagnose commit btn onclick, diagnoseDesc:" + diagnoseDesc);
            // Hides the panel and dismisses the dialog before the send starts, without waiting for
            // its result.
            show(false);
            GenseeUtils.directSendLog(getContext(), false, diagnoseDesc, new GenseeUtils.SendLogResultListener() {
                @Override
                public void onSendLogResult(boolean sendSucc) {
                    if (sendSucc) {
                        // On a successful send, hides the panel again through post rather than
                        // inside the callback.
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
            // Any other registered view, meaning the plain issue icons, simply toggles its own
            // selected flag.
            v.setSelected(!selected);
        }

        // Every click path ends here, so the commit button and diagnoseDesc always follow the
        // latest selections.
        checkBtnStatus();
    }


    /**
     * Clears the icon, label and row flags for all four sub-choices, since any of the three may
     * have been set by the handlers above.
     */
    private void unselectAllSingleChoice() {
        iv_diagnose_exit_app_class.setSelected(false);
        tv_diagnose_exit_app_class.setSelected(false);
        iv_diagnose_exit_app_vod.setSelected(false);
        tv_diagnose_exit_app_vod.setSelected(false);
        iv_diagnose_exit_app_pay.setSelected(false);
        tv_diagnose_exit_app_pay.setSelected(false);
        iv_diagnose_exit_app_login.setSelected(false);
        tv_diagnose_exit_app_login.setSelected(false);
        rl_diagnose_exit_app_class.setSelected(false);
        rl_diagnose_exit_app_vod.setSelected(false);
        rl_diagnose_exit_app_pay.setSelected(false);
        rl_diagnose_exit_app_login.setSelected(false);

    }

    /**
     * Resets every option to unselected and collapses both expandable areas; setText("") fires the
     * text watcher, which sets the counter back to "0".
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

    @Override
    public void show(boolean bShow) {
        super.show(bShow);
        if (bShow) {
            // Each opening gets full screen width, is drawn above sibling views and starts with no
            // choices set.
            setCenter();
            setInFrontOfAll();
            reInitPage();
        } else {
            // Hides the soft keyboard tied to the text field before the view goes away.
            GenseeUtils.hideSoftInputmethodFinal(et_diagnose_other_txt);
            rootView.setVisibility(View.GONE);
            // Dismisses only a dialog that is still showing, so repeated hides, such as commit
            // followed by the success callback, do not dismiss it twice.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Requires the context to be a PadReceiverActivity and the root's layout params to be
     * RelativeLayout.LayoutParams; otherwise the casts throw ClassCastException.
     */
    public void setCenter() {
        PadReceiverActivity padReceiverActivity = (PadReceiverActivity) getContext();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.width = padReceiverActivity.getScreenWidth();
        rootView.setLayoutParams(layoutParams);
    }
}
