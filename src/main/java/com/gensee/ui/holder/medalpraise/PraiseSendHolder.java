/*
 * Drives the send-praise buttons and their cooldown. A tap forwards to
 * PadMedalPraiseCountHolder.clickPraise, then disables the buttons and runs a 60-second countdown
 * in gs_pad_praise_time_tv. OnPraiseCountNotify events addressed to the local user update the
 * remaining praise count. Every path enables the buttons by one rule: no countdown visible, praise
 * enabled in the medal-praise service, and a remaining count above zero. The visibility of the
 * countdown text serves as the "counting" flag that updateMyPraiseRemain and praiseEnable read.
 */
package com.gensee.ui.holder.medalpraise;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.routine.UserInfo;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxDisposableManager;
import com.gensee.rx.RxEvent;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.pad.PadMedalPraiseCountHolder;
import com.gensee.ui.holder.pad.PadPraiseEffectHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

public class PraiseSendHolder extends BaseHolder {

    private String TAG = "PraiseSendHolder";
    private View rl_praise_count;
    private TextView praise_time;
    private View praiseSendView;
    private TextView praise_count_tv;
    private TextView tvPraiseCount;
    private TextView tvPraiseSend;
    private RelativeLayout rlPraiseSend;
    private TextView tvTmpPraiseSend;
    private PadPraiseEffectHolder padPraiseEffectHolder;
    // 礼物发送或者赞发送后，按钮灰以及倒计时
    private TextView gs_pad_praise_time_tv;

    /**
     * Seconds left in the current cooldown. It counts down in place and is reset to 60 only on the
     * next click after it has reached zero.
     */
    private int PRAISE_TOTAL_TIME = 60;
    /**
     * Starts at 0 and changes only through updateMyPraiseRemain, so the buttons stay disabled
     * until a count notification arrives.
     */
    private int praiseRemain;
    private AtomicBoolean isPraiseCountDown = new AtomicBoolean(false);

    /**
     * Built on first use and reused for every later countdown.
     */
    private Runnable sendUpdateRunnable;
    private PadMedalPraiseCountHolder medalPraiseHolder;


    public PraiseSendHolder(View rootView, Object padMedalPraiseCountHolder) {
        super(rootView, padMedalPraiseCountHolder);

        medalPraiseHolder = (PadMedalPraiseCountHolder) padMedalPraiseCountHolder;

    }

    public void setPadPraiseEffectHolder(PadPraiseEffectHolder padPraiseEffectHolder) {
        this.padPraiseEffectHolder = padPraiseEffectHolder;
    }

    @Override
    protected void initComp(Object padMedalPraiseCountHolder) {
        medalPraiseHolder = (PadMedalPraiseCountHolder) padMedalPraiseCountHolder;
        rl_praise_count = findViewById(R.id.rl_praise_count);
        rlPraiseSend = (RelativeLayout) findViewById(R.id.praiseSendRl);
        rl_praise_count = (RelativeLayout) findViewById(R.id.rl_praise_count);
        praiseSendView = (View) findViewById(R.id.praise_send_ly);
        tvPraiseCount = (TextView) findViewById(R.id.praise_count_tv);
        tvPraiseSend = (TextView) findViewById(R.id.praise_tv);
        rlPraiseSend.setOnClickListener(this);
        rl_praise_count.setOnClickListener(this);
        praise_time = (TextView) findViewById(R.id.praise_time);
        praise_count_tv = (TextView) findViewById(R.id.praise_count_tv);
        Disposable onPraiseCountNotify = RxBus.getInstance().toObserverable(RxEvent.OnPraiseCountNotify.class).observeOn(AndroidSchedulers.mainThread()).subscribe(notify -> {
            UserInfo self = PlayerLive.getIns().getSelf();
            if (self == null || notify == null) return;
            // Notifications for other receivers are dropped; only the local user's remaining count
            // is shown.
            if (self.getId() == notify.getReceiverId()) {
                updateMyPraiseRemain(notify.getPraiseCount());
            }
        });
        RxDisposableManager.getIns().addDisposable(onPraiseCountNotify);
        gs_pad_praise_time_tv = (TextView) findViewById(R.id.gs_pad_praise_time_tv);
        // Applies the service's current enable state at setup. With praiseRemain still 0, this
        // leaves the buttons disabled.
        praiseEnable(medalPraiseHolder.getMedalPraiseImpl().isPraiseEnable());
    }

    @Override
    protected void initData(Object padMedalPraiseCountHolder) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.praiseSendRl || v.getId() == R.id.rl_praise_count) {
            if (medalPraiseHolder != null) {
                medalPraiseHolder.clickPraise();
                // The countdown starts right after the click is forwarded, without waiting for any
                // reply.
                onPriseEnable();
            }


        }
    }


    private void onPriseEnable() {
        if (PRAISE_TOTAL_TIME <= 0) {
            PRAISE_TOTAL_TIME = 60;
        }
        // Passing true disables all three buttons and reveals the countdown text before the first
        // tick.
        updateTimeShow(true);

        updatePriseTime();
        // Announces the send on RxBus with an OnPraiseNotify that carries no data.
        RxBus.getInstance().post(new RxEvent.OnPraiseNotify());
    }


    private void updateTimeShow(boolean show) {
        // Ending the countdown re-enables the buttons only if praise remains and praise is
        // enabled.
        boolean enable = !show && praiseRemain > 0 && medalPraiseHolder.getMedalPraiseImpl().isPraiseEnable();
        rlPraiseSend.setEnabled(enable);
        rl_praise_count.setEnabled(enable);
        tvPraiseSend.setEnabled(enable);
        gs_pad_praise_time_tv.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    private void updatePriseTime() {
        if (sendUpdateRunnable == null) {
            sendUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    // Ticks show 60, 59, ... down to 0, one per second. The tick that shows 0 ends
                    // the cooldown, about 60 seconds after the click.
                    gs_pad_praise_time_tv.setText(PRAISE_TOTAL_TIME + "");
                    if (PRAISE_TOTAL_TIME > 0) {
                        PRAISE_TOTAL_TIME--;
                        postDelayed(this, 1000);
                    } else {
                        updateTimeShow(false);
                        removeCallbacks(sendUpdateRunnable);
                    }
                }
            };
        }
        // A zero delay runs the first tick at once, so 60 appears immediately.
        postDelayed(sendUpdateRunnable, 0);
    }

    private void updateMyPraiseRemain(final int praiseRemainCount) {
        praise_count_tv.post(new Runnable() {
            @Override
            public void run() {
                // Stores the count before computing enable so later updateTimeShow and
                // praiseEnable calls use it. A count of 0 keeps the buttons off even after the
                // cooldown ends.
                praiseRemain = praiseRemainCount;
                boolean enable = medalPraiseHolder.getMedalPraiseImpl().isPraiseEnable();
                boolean isTimeCounting = gs_pad_praise_time_tv.getVisibility() == View.VISIBLE;
                rlPraiseSend.setEnabled(!isTimeCounting && enable && praiseRemain > 0);
                rl_praise_count.setEnabled(!isTimeCounting && enable && praiseRemain > 0);
                tvPraiseSend.setEnabled(!isTimeCounting && enable && praiseRemain > 0);
                praise_count_tv.setText(String.valueOf(praiseRemain));
            }
        });
    }
    /**
     * Recomputes button state from the given flag, the countdown's visibility and praiseRemain,
     * then refreshes the shown count.
     */
    public void praiseEnable(boolean enable) {
        boolean isTimeCounting = gs_pad_praise_time_tv.getVisibility() == View.VISIBLE;
        boolean sendEnable = !isTimeCounting && enable && praiseRemain > 0;
        rlPraiseSend.setEnabled(sendEnable);
        rl_praise_count.setEnabled(sendEnable);
        tvPraiseSend.setEnabled(sendEnable);
        praise_count_tv.setText(String.valueOf(praiseRemain));
    }


}
