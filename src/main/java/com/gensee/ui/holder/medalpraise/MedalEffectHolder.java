/*
 * Plays a full-width medal animation with the receiver's name for each OnMedalNotify event from
 * RxBus, one at a time. The subscription made in initComp delivers events on the main thread. The
 * first event sets isAnimStart and plays, while events that arrive during playback wait in
 * giftList. Once the frame animation's total duration has passed, animationEnd plays the next
 * queued event or, if there is none, clears the flag, hides the view and stops the drawable. The
 * image view's background must be an AnimationDrawable, and the context must be a
 * PadReceiverActivity.
 */
package com.gensee.ui.holder.medalpraise;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.eschool.R;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxDisposableManager;
import com.gensee.rx.RxEvent;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.utils.GenseeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class MedalEffectHolder extends BaseHolder {


    /**
     * True from the moment a medal starts playing until the queue drains. It decides whether a new
     * event plays at once or is queued.
     */
    private AtomicBoolean isAnimStart = new AtomicBoolean(false);
    private ConcurrentLinkedQueue<RxEvent.OnMedalNotify> giftList = new ConcurrentLinkedQueue<>();
    private TextView tvMedalName;
    private ImageView gs_pad_medal_anima;



    public MedalEffectHolder(View rootView, Object param) {
        super(rootView, param);
    }


    @Override
    protected void initComp(Object param) {
        tvMedalName = (TextView) findViewById(R.id.medal_effect_name_tv);
        gs_pad_medal_anima = (ImageView)findViewById(R.id.gs_pad_medal_anima);
        Disposable onMedalNotify = RxBus.getInstance().toObserverable(RxEvent.OnMedalNotify.class).observeOn(AndroidSchedulers.mainThread()).subscribe(notify -> {
            onMedalNotify(notify);
        });
        RxDisposableManager.getIns().addDisposable(onMedalNotify);
    }



    private void onMedalNotify(RxEvent.OnMedalNotify notify){
        if (notify == null) return;
        boolean isStart = isAnimStart.get();
        if (!isStart) {
            isAnimStart.set(true);
            playAnim(notify);
        } else {
            giftList.offer(notify);
        }
    }

    private void playAnim(RxEvent.OnMedalNotify notify){
        tvMedalName.setText(GenseeUtils.filterMedalPraiseNickName(notify.getName()) + getString(R.string.medal_receiver_msg));
        show(true);
        AnimationDrawable drawable = (AnimationDrawable) gs_pad_medal_anima.getBackground();
        drawable.start();
        // Sums every frame's duration so the end callback fires when one pass finishes. For
        // example, ten 100 ms frames give a 1000 ms delay.
        int duration = 0;
        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            int frame = drawable.getDuration(i);
            duration += frame;
        }
        // new Handler() binds to the calling thread's looper. That is the main thread here,
        // because events are observed there and animationEnd reposts through the view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animationEnd();
            }
        }, duration);
    }

    private void animationEnd(){
        gs_pad_medal_anima.post(new Runnable() {
            @Override
            public void run() {
                // Queued events play in arrival order; each one replaces the shown name and
                // restarts the timer.
                if (giftList.size() > 0) {
                    playAnim(giftList.poll());
                } else {
                    isAnimStart.set(false);
                    show(false);
                    AnimationDrawable drawable = (AnimationDrawable) gs_pad_medal_anima.getBackground();
                    drawable.stop();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

    }


    @Override
    protected void initData(Object param) {

    }

    @Override
    public void show(boolean bShow) {
        // Showing widens the root view to the screen width and brings it in front. Hiding also
        // stops the frame animation.
        if (bShow) {
            setCenter();
            setInFrontOfAll();
        } else {
            AnimationDrawable drawable = (AnimationDrawable) gs_pad_medal_anima.getBackground();
            drawable.stop();
        }
        super.show(bShow);
    }

    public void setCenter() {
        // The cast requires this holder to live inside a PadReceiverActivity, and the root view's
        // parent must use RelativeLayout params.
        PadReceiverActivity activity = (PadReceiverActivity) getContext();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.width = activity.getScreenWidth();
        rootView.setLayoutParams(layoutParams);
    }
}
