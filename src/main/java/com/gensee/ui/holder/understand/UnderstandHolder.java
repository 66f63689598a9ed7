/*
 * Drives the "understand / don't understand" prompt shown to a viewer: SubjectiveImpl delivers an
 * UnderStandEvent through onUnderstands, which stores it and starts a per-second countdown, and
 * either button sends the answer through EventbuSDK.answerUnderstand. The submit result comes back
 * on a callback that is posted to the panel view, where it decides whether the holder hides and
 * which toast appears. mUnderStandEvent, nTotalTime and the Timer are shared between these paths,
 * and every change to them is posted to the UI thread. The view fields are only assigned in
 * initComp, so that must have run before any event arrives.
 */
package com.gensee.ui.holder.understand;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gensee.eschool.R;
import com.gensee.event.EventSubmitter;
import com.gensee.event.EventTask;
import com.gensee.eventbu.EventbuSDK;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.subjective.SubjectiveImpl;
import com.gensee.understands.UnderStandEvent;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeToast;
import com.gensee.utils.GenseeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class UnderstandHolder extends BaseHolder implements SubjectiveImpl.OnUnderstandListener {

    private String TAG = "UnderstandHolder";

    private View gs_understand_rl;
    private Button gs_btn_understand;
    private Button gs_btn_un_understand;
    private TextView gs_understand_timter;
    private ProgressBar gs_under_progress;

    /**
     * Display states passed to underShowType; a value that matches none of the checks there, such
     * as underSucess, hides the whole panel.
     */
    private int underNomal = 0;
    private int underProgress = 1;
    private int underSucess = 2;
    private int underError = 3;

    private Timer understandTimer;
    private TimerTask understandTask;

    private EventbuSDK eventbuSDK;
    private UnderStandEvent mUnderStandEvent;
    private int nTotalTime;

    private boolean isCommitResult = false;
    private boolean isCommitTime = false;

    /**
     * Answer sent to the server: 1 for the understand button, 0 for the other one.
     */
    private int understandConfirm;

    public UnderstandHolder(View convertView, Object viewImpl, Object... impls) {
        super(convertView, viewImpl, impls);
        ((SubjectiveImpl) viewImpl).setOnUnderstandListener(this);
        // The first extra argument must be the EventbuSDK used to submit answers.
        eventbuSDK = (EventbuSDK) impls[0];
    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    protected void initComp(Object comp) {
        gs_understand_rl = findViewById(R.id.gs_understand_rl);
        gs_understand_timter = (TextView) findViewById(R.id.gs_understand_timter);
        gs_btn_understand = (Button) findViewById(R.id.gs_btn_understand);
        gs_btn_un_understand = (Button) findViewById(R.id.gs_btn_un_understand);
        gs_under_progress = (ProgressBar) findViewById(R.id.gs_under_progress);

        gs_btn_understand.setOnClickListener(this);
        gs_btn_un_understand.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gs_btn_understand) {
            understandConfirm = 1;
        } else if (id == R.id.gs_btn_un_understand) {
            understandConfirm = 0;
        }
        underCommit();
    }

    private void underCommit() {
        // Both buttons stay disabled while a submission is in flight so a second answer cannot be
        // sent; the submit callback re-enables them.
        gs_btn_un_understand.setEnabled(false);
        gs_btn_understand.setEnabled(false);
        underShowType(underProgress);
        if (eventbuSDK != null && mUnderStandEvent != null) {
            eventbuSDK.answerUnderstand(mUnderStandEvent.getUnderstandId(), understandConfirm, new EventSubmitter.OnSubmitListener() {
                @Override
                public void onSubmit(final EventTask eventTask) {
                    GenseeLog.i(TAG, "answerUnderstand onSubmit eventTask=[" + eventTask + "]");
                    // The submit listener may run off the main thread, so all view updates are
                    // posted to the panel view.
                    gs_understand_rl.post(new Runnable() {
                        @Override
                        public void run() {
                            gs_btn_un_understand.setEnabled(true);
                            gs_btn_understand.setEnabled(true);
                            // Only a response code of 200 counts as success; success hides the
                            // holder, which also stops the countdown, while failure keeps it
                            // visible so the user can answer again.
                            isCommitResult = eventTask.getCode() == 200;
                            show(!isCommitResult);
                            // Success shows the success text with the OK icon; on failure
                            // isCommitTime picks the time-error text and failure icon, otherwise
                            // the generic error text with icon 0.
                            GenseeToast.showToast(getContext(), getContext().getString(isCommitResult ? R.string.gs_subjective_commit_sucess : (isCommitTime ? R.string.gs_subjective_commit_error_time : R.string.gs_subjective_commit_error)), true, R.drawable.gs_warming_bg, isCommitResult ? R.drawable.gs_diagnose_ok : (isCommitTime ? R.drawable.gs_diagnose_failure : 0));
                            // Returns to the normal state so the buttons reappear after the
                            // spinner.
                            underShowType(underNomal);
                        }
                    });
                }
            });
        }
    }

    public void understandStart(int min) {
        // Any running countdown is cancelled first so two timers never tick the same counter.
        understandStop();
        if (mUnderStandEvent == null) {
            GenseeLog.w(TAG, "mUnderStandEvent == null");
            return;
        }
        gs_btn_un_understand.setEnabled(true);
        gs_btn_understand.setEnabled(true);
        show(true);
        underShowType(underNomal);
        // The value is decremented once per tick, and ticks come every second.
        nTotalTime = min;
        setTimerText();
        understandTimer = new Timer();
        understandTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick posts to the UI thread, so nTotalTime is only changed on the main
                // thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        nTotalTime--;
                        setTimerText();
                        // Starting from 3, the ticks show 2, 1 and 0, and at 0 the holder hides,
                        // which cancels the timer.
                        if (nTotalTime == 0) {// 到时不提示
                            UnderstandHolder.this.show(false);
                        }
                    }
                });
            }
        };
        // First tick after 1000 ms, then every 1000 ms.
        understandTimer.schedule(understandTask, 1000, 1000);
    }

    private void setTimerText() {
        String txt = String.format(getString(R.string.gs_understand_content), GenseeUtils.getTimerStr(nTotalTime));
        // The format resource must contain this character; the text before it is coloured, and if
        // it is absent indexOf returns -1 and setSpan rejects the range.
        int index = txt.indexOf("后");
        SpannableString spannableString = new SpannableString(txt);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#28b28b")), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        gs_understand_timter.setText(spannableString);
    }

    public void understandStop() {
        // Cancelling the Timer also discards its scheduled task; the null check makes repeated
        // calls harmless.
        if (understandTimer != null) {
            understandTimer.cancel();
            understandTimer = null;
        }
    }

    private void underShowType(int type) {
        // Normal and error show the panel with both buttons, progress shows the panel with only
        // the spinner, and any other value hides everything.
        gs_understand_rl.setVisibility((underNomal == type || underError == type || underProgress == type) ? View.VISIBLE : View.GONE);
        gs_btn_understand.setVisibility((underNomal == type || underError == type) ? View.VISIBLE : View.GONE);
        gs_btn_un_understand.setVisibility((underNomal == type || underError == type) ? View.VISIBLE : View.GONE);
        gs_under_progress.setVisibility((underProgress == type) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void show(boolean isShow) {
        super.show(isShow);
        // Hiding always stops the countdown, so a hidden prompt never keeps ticking.
        if (!isShow) {
            understandStop();
        }
    }

    @Override
    public void onUnderstands(final UnderStandEvent underStandEvent) {
        // Events may arrive off the main thread, so storing the event and starting the timer are
        // posted to the panel view.
        gs_understand_rl.post(new Runnable() {
            @Override
            public void run() {
                mUnderStandEvent = underStandEvent;
                // A confirm value of 0 falls back to a countdown of 600.
                int min = mUnderStandEvent.getConfirm() != 0 ? mUnderStandEvent.getConfirm() : 600;
                understandStart(min);
            }
        });
    }
}
