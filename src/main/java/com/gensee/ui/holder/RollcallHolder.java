/*
 * Shows a roll-call countdown when PlayerLive reports a roll call and sends the user's answer back
 * through roomRollcallAck. onRollcall posts to rollCall, which shows the in-progress panel,
 * renders the starting time and starts a java.util.Timer whose one-second ticks are posted back to
 * decrement nTotalTime and call rollCallTimeOut. Pressing the roll-call button acknowledges with
 * true, stops the timer and hides the view; reaching zero acknowledges with false and switches to
 * the finish panel. The close icon only hides the view.
 */
package com.gensee.ui.holder;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.utils.ResManager;

import java.util.Timer;
import java.util.TimerTask;

public class RollcallHolder extends BaseHolder implements PlayerLive.OnRollcallListener {
    private RelativeLayout rlRollcallGoing, rlRollcallFinish;
    private TextView tvRollcallTitle, tvRollcallGoingTime;
    private ImageView ivRollcallClose;
    private Button btnRollcallGoingtime;

    /**
     * Seconds left; decremented once per tick inside the posted runnable, so the count and the
     * text update run on the same path.
     */
    private int nTotalTime;

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so every start creates a new Timer
     * and every stop cancels it and sets it to null.
     */
    private Timer rollcallTimer;
    private TimerTask rollcallTask;

    private static final float SCALE = 1.2f;

    private View rollcallBtn;

    public RollcallHolder(View rootview, Object param) {
        super(rootview, param);
        // Registers this holder as PlayerLive's roll-call listener. rollcallBtn is looked up by an
        // R.id of the same name as the button bound through ResManager in initComp, and onClick
        // matches it by reference, not by id.
        PlayerLive.getIns().setOnRollcallListener(this);
        rollcallBtn = findViewById(R.id.rollcall_poging_roll_btn);
    }

    @Override
    protected void initComp(Object param) {
        tvRollcallTitle = (TextView) findViewById(ResManager
                .getId("rollcall_title_tv"));
        ivRollcallClose = (ImageView) findViewById(ResManager
                .getId("rollcall_close_iv"));
        ivRollcallClose.setOnClickListener(this);

        rlRollcallGoing = (RelativeLayout) findViewById(ResManager
                .getId("rollcall_going_rl"));
        tvRollcallGoingTime = (TextView) findViewById(ResManager
                .getId("rollcall_goint_time_tv"));
        btnRollcallGoingtime = (Button) findViewById(ResManager
                .getId("rollcall_poging_roll_btn"));
        btnRollcallGoingtime.setOnClickListener(this);

        rlRollcallFinish = (RelativeLayout) findViewById(ResManager
                .getId("rollcall_finish_ly"));
    }

    @Override
    protected void initData(Object obj) {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResManager.getId("rollcall_close_iv")) {
            close();
        } else if (v == rollcallBtn) {
            // A disabled view takes no further clicks, so the acknowledgement is sent once per
            // roll call; rollCall enables the button again.
            rollcallBtn.setEnabled(false);
            roll();
        }
    }

    private void roll() {
        PlayerLive.getIns().roomRollcallAck(true);
        // Cancelling stops further ticks from being scheduled, so the countdown does not go on to
        // reach zero and acknowledge false.
        if (rollcallTimer != null) {
            rollcallTimer.cancel();
            rollcallTimer = null;
        }

        close();
    }

    private void close() {
        if (rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }

    private void rollCallTimeOut() {
        // During the last 10 seconds each tick pulses the text to 1.2x and back, bold while
        // animating. The set multiplies its scales, so the shrink undoes the grow: it starts when the
        // 100 ms grow ends and runs 900 ms, filling the 1000 ms tick.
        if ((nTotalTime <= 10)) {

            ScaleAnimation scaleAnimationBig = null;
            ScaleAnimation scaleAnimationSmall = null;
            AnimationSet set = new AnimationSet(true);
            set.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    tvRollcallGoingTime.getPaint().setFakeBoldText(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tvRollcallGoingTime.getPaint().setFakeBoldText(false);
                }
            });
            scaleAnimationBig = new ScaleAnimation(1f, SCALE, 1f, SCALE,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            scaleAnimationBig.setInterpolator(new AccelerateInterpolator());
            scaleAnimationBig.setDuration(100);


            scaleAnimationSmall = new ScaleAnimation(1f, 1f / SCALE, 1f, 1f / SCALE,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            scaleAnimationSmall.setInterpolator(new DecelerateInterpolator());

            set.addAnimation(scaleAnimationBig);
            set.addAnimation(scaleAnimationSmall);
            scaleAnimationSmall.setDuration(900);
            scaleAnimationSmall.setStartOffset(100);

            tvRollcallGoingTime.startAnimation(set);
        }
        tvRollcallGoingTime.setText(getTimerStr());
        // At zero the pulse is cleared before the finish panel is shown.
        if (nTotalTime <= 0) {
            tvRollcallGoingTime.clearAnimation();
            rollCallClose();
        }
    }

    private void rollCallClose() {
        if (rollcallTimer != null) {
            rollcallTimer.cancel();
            rollcallTimer = null;
        }

        // Reaching the end without a press is acknowledged as false.
        PlayerLive.getIns().roomRollcallAck(false);
        tvRollcallTitle.setText(getString(ResManager
                .getStringId("rollcall_finish")));
        rlRollcallFinish.setVisibility(View.VISIBLE);
        rlRollcallGoing.setVisibility(View.GONE);
    }

    private void rollCall(int nTotalTime) {
        rollcallBtn.setEnabled(true);
        // A new roll call arriving mid-countdown cancels the old timer first, so only one
        // countdown runs.
        if (rollcallTimer != null) {
            rollcallTimer.cancel();
            rollcallTimer = null;
        }
        tvRollcallTitle.setText(getString(ResManager
                .getStringId("rollcall_going")));
        rootView.setVisibility(View.VISIBLE);
        rlRollcallFinish.setVisibility(View.GONE);
        rlRollcallGoing.setVisibility(View.VISIBLE);
        this.nTotalTime = nTotalTime;

        // The leftover pulse is cleared and the starting time rendered at once, because the first
        // tick comes only after one second.
        tvRollcallGoingTime.clearAnimation();
        rollCallTimeOut();

        rollcallTimer = new Timer();
        rollcallTask = new TimerTask() {
            @Override
            public void run() {

                post(new Runnable() {

                    @Override
                    public void run() {
                        RollcallHolder.this.nTotalTime--;
                        rollCallTimeOut();
                    }
                });

            }
        };
        // First tick after 1000 ms, then every 1000 ms: a timeout of 30 shows 29 after one second
        // and reaches 0, closing the roll call, after thirty seconds.
        rollcallTimer.schedule(rollcallTask, 1000, 1000);

    }

    /**
     * Zero-pads minutes and seconds and joins them with " : ", so 75 gives "01 : 15" and 600 gives
     * "10 : 00"; more than 99 minutes prints every digit.
     */
    private String getTimerStr() {
        String time = "";

        int minute = nTotalTime / 60;
        int second = nTotalTime % 60;

        time = time + (minute < 10 ? "0" : "");
        time = time + minute;
        time = time + " : ";

        time = time + (second < 10 ? "0" : "");
        time = time + second;
        return time;
    }

    @Override
    public void onRollcall(final int timeout) {
        // The callback is handed to post, so rollCall and its view changes run wherever post
        // delivers them rather than in the caller.
        post(new Runnable() {

            @Override
            public void run() {

                rollCall(timeout);
            }
        });
    }
}
