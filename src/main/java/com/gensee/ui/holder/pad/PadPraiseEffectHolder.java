/*
 * Plays a Lottie praise animation for each praise event received from the RxBus, one at a time.
 * Events that arrive during playback wait in a queue. initComp loads the animation asset and
 * subscribes to the bus on the main thread, and onPraiseNotify either starts playback or queues
 * the event. Each playAnim call attaches a listener that, when the animation ends, plays the next
 * queued event or hides the view and clears the playing flag. The event contents are not read
 * during playback.
 */
package com.gensee.ui.holder.pad;

import android.animation.Animator;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.gensee.eschool.R;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxDisposableManager;
import com.gensee.rx.RxEvent;
import com.gensee.ui.holder.BaseHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class PadPraiseEffectHolder extends BaseHolder {
    /**
     * The flag is true from the first playAnim call until the animation ends with an empty queue.
     */
    private AtomicBoolean isAnimStart = new AtomicBoolean(false);
    private LottieAnimationView lottieAnimView;
    private ConcurrentLinkedQueue<RxEvent.OnPraiseNotify> giftList;

    public PadPraiseEffectHolder(View root, Object data) {
        super(root, data);
        giftList = new ConcurrentLinkedQueue<>();
    }

    @Override
    protected void initComp(Object data) {
        lottieAnimView = (LottieAnimationView) findViewById(R.id.praiseMedalAnimView);
        lottieAnimView.useHardwareAcceleration(true);
        lottieAnimView.setAnimation("praise.json");
        // The subscription is handed to the shared disposable manager, and this holder keeps no
        // reference to it.
        Disposable disposable = RxBus.getInstance()
                .toObserverable(RxEvent.OnPraiseNotify.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> onPraiseNotify(value));

        RxDisposableManager.getIns().addDisposable(disposable);
    }

    private void onPraiseNotify(RxEvent.OnPraiseNotify value) {
        if (value == null) return;
        // Only the first event while idle starts playback; events that arrive during playback are
        // queued.
        if (!isAnimStart.get()) {
            isAnimStart.set(true);
            playAnim(value);
        } else {//如果已经在播放动画则添加到队列等待播放
            giftList.offer(value);
        }
    }

    private void playAnim(RxEvent.OnPraiseNotify value) {
        show(true);
        lottieAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the listener before playing the next animation keeps exactly one
                // listener attached. Without this, listeners would pile up and each end event
                // would trigger several playAnim calls.
                lottieAnimView.removeAllAnimatorListeners();
                if (giftList.size() > 0) {
                    playAnim(giftList.poll());
                } else {
                    // The flag is cleared only when the queue is empty, so the next event starts a
                    // new playback instead of being queued forever.
                    isAnimStart.set(false);
                    show(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lottieAnimView.playAnimation();
    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    public void onClick(View v) {

    }
}
