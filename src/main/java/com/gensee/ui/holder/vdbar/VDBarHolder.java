/*
 * Base holder for the floating button bars over a video or document screen: a right bar, an
 * optional bottom bar, and a title whose visibility subclasses pass on through onShowFloatTitle.
 * showFloatBtns toggles the bars. When it shows them, it posts one shared dismiss Runnable that
 * hides them again after a delay; continueShowBtn and delayDismissFloatBtns cancel or repost that
 * same Runnable. Behaviour depends on the host context. On a PadReceiverActivity the UI mode bits
 * choose between the right bar and the bottom bar. Otherwise the context is cast to LiveActivity
 * and showFloat only uses the right bar.
 */
package com.gensee.ui.holder.vdbar;

import android.view.View;

import com.gensee.ui.LiveActivity;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.utils.AnimationUtils;
import com.gensee.utils.ResManager;

import java.util.Calendar;

/**
 * Func:   视频与文档界面功能按钮基类
 */
abstract public class VDBarHolder extends BaseHolder {

    /**
     * Click target handed in by setVDListener; this class only stores it and returns it.
     */
    protected IVDClickListener listener;

    protected View rightBar;
    // 底部条
    protected View bottomBar;
    // 切换屏幕按钮，仅平板使用
    protected View imgSwitchScreen;

    /**
     * Created once by initDismissRunnable and then reused, so removeCallbacks cancels the same
     * instance that was posted.
     */
    private Runnable disFloatBtnRun;

    /**
     * Wall-clock time in milliseconds, captured when the holder is constructed.
     */
    public long nLastTime = Calendar.getInstance().getTimeInMillis();

    public final int DOUBLE_CLICK_TIME_INTERVAL = 500;// 双击时间间隔，单位毫秒

    public VDBarHolder(View root, Object param) {
        super(root, param);
    }

    @Override
    protected void initComp(Object param) {
        // imgSwitchScreen is looked up only on a PadReceiverActivity host and stays null
        // elsewhere; it is read only in the pad branch of showFloat.
        rightBar = findViewById(ResManager.getId("ll_float_right_bar"));
        if (getContext() instanceof PadReceiverActivity) {
            imgSwitchScreen = rightBar.findViewById(ResManager.getId("imgSwitchScreen"));
        }
    }

    public void setVDListener(IVDClickListener listener) {
        this.listener = listener;
    }

    public void showFloatBtns() {
        initDismissRunnable();
        // Cancelling before deciding means at most one dismiss of this Runnable is pending after
        // the call.
        removeCallbacks(disFloatBtnRun);
        // 有按钮条正在显示时隐藏，否则显示并延时隐藏
        if ((rightBar.getVisibility() == View.VISIBLE) || (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE)) {
            dismisssFloatBtns();
            onShowFloatBottom(View.GONE);
        } else {
            showFloat();
            // Once shown, the bars hide after 1500 ms on a pad host and after 3000 ms on any other
            // host.
            if (getContext() instanceof PadReceiverActivity) {
                postDelayed(disFloatBtnRun, 1500);
            } else {
                postDelayed(disFloatBtnRun, 3000);
            }
        }
    }

    public void continueShowBtn() {
        // Shows the bars with no dismiss pending, so they stay until something hides them or
        // reposts the timer.
        initDismissRunnable();
        removeCallbacks(disFloatBtnRun);
        showFloat();
    }

    protected void showFloat(){
        if (getContext() instanceof PadReceiverActivity) {
            // Bit 1 of the UI mode is read as showVideo. Example: mode 3 gives 3 & 1 = 1, so the
            // right bar shows with the switch button GONE. Mode 2 with a bottom bar gives 0, so
            // the bottom bar is shown instead.
            int uiMode = ((PadReceiverActivity) getContext()).getUIMode();
            boolean showVideo = (uiMode & 1) == 1;
            if (showVideo || bottomBar == null) {
                imgSwitchScreen.setVisibility(showVideo ? View.GONE : View.VISIBLE);
                if (rightBar.getVisibility() != View.VISIBLE) {
                    rightBar.setVisibility(View.VISIBLE);
                    // The slide-in animation runs only after the bar has been laid out with a
                    // width; before that the bar just becomes visible.
                    if (rightBar.getWidth() > 0) {
                        AnimationUtils.enterRight2Left(rightBar);
                    }
                }
            } else {
                if (bottomBar.getVisibility() != View.VISIBLE) {
                    showFloatBottomBtns();
                }
            }
            onShowFloatTitle(View.VISIBLE);
        } else {
            boolean showVideo = (((LiveActivity) getContext()).getUIMode() & 1) == 1;
            // Off a pad host, the right bar appears only in video mode, and the bottom bar is not
            // touched here.
            if (rightBar.getVisibility() != View.VISIBLE && showVideo) {
                rightBar.setVisibility(View.VISIBLE);
                if (rightBar.getWidth() > 0) {
                    AnimationUtils.enterRight2Left(rightBar);
                }
            }
            onShowFloatTitle(View.VISIBLE);
        }
    }

    abstract protected void onShowFloatBottom(int visibility);

    public void delayDismissFloatBottomBtns() {

    }

    abstract protected void onShowFloatTitle(int visibility);

    public void delayDismissFloatBtns() {
        initDismissRunnable();
        removeCallbacks(disFloatBtnRun);
        // Restarts the countdown: any pending dismiss is dropped and a fresh one fires 3000 ms
        // from now.
        postDelayed(disFloatBtnRun, 3000);
    }

    public void dismissFloatBottomBtns() {
        if (bottomBar != null && bottomBar.getVisibility() != View.GONE) {
            // When laid out, the bar slides down through fromUpToBottom; when its width is 0 it is
            // set GONE directly. The title is hidden in every case, even when there is no bottom
            // bar.
            if (bottomBar.getWidth() > 0) {
                AnimationUtils.fromUpToBottom(bottomBar);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        }
        onShowFloatTitle(View.GONE);
    }

    public void setFloatBottomBtnsVisible(boolean visible) {
        if (getContext() instanceof PadReceiverActivity) {
            int uiMode = ((PadReceiverActivity) getContext()).getUIMode();
            // docShare needs bit 8 set and bit 2 clear. Example: mode 8 gives docShare true, so
            // the bar is not shown. In mode 10, bit 2 is set and bit 1 is clear, so docShare and
            // showVideo are both false and the bar is shown.
            boolean docShare = (uiMode & 2) != 2 &&
                    (uiMode & 8) == 8;
            boolean showVideo = (((PadReceiverActivity) getContext()).getUIMode() & 1) == 1;
            if (visible) {
                if (!docShare && !showVideo) {
                    if (bottomBar != null && bottomBar.getVisibility() != View.VISIBLE) {
                        showFloatBottomBtns();
                    }
                }
            } else if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.GONE);
            }
        } else {
            bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setFloatRightBtnsVisible(boolean visible) {
        rightBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showFloatBottomBtns(){
        if (bottomBar != null && bottomBar.getVisibility() != View.VISIBLE) {
            if (getContext() instanceof PadReceiverActivity) {
                // On a pad host the right bar is hidden before the bottom bar appears.
                setFloatRightBtnsVisible(false);
            }
            bottomBar.setVisibility(View.VISIBLE);
            if (bottomBar.getWidth() > 0) {
                AnimationUtils.fromBottomToUp(bottomBar);
            }
        }
    }

    public void dismisssFloatBtns() {
        // Uses the same laid-out check as dismissFloatBottomBtns, sliding the right bar out from
        // left to right.
        if (rightBar.getVisibility() != View.GONE) {
            if (rightBar.getWidth() > 0) {
                AnimationUtils.enterLeft2Right(rightBar);
            } else {
                rightBar.setVisibility(View.GONE);
            }
        }
        onShowFloatTitle(View.GONE);
    }

    public void dismissOwnBtn() {
        // Cancels the timer and hides the right bar at once, with no animation and no change to
        // the title.
        removeCallbacks(disFloatBtnRun);
        rightBar.setVisibility(View.GONE);
    }

    private void initDismissRunnable() {
        if (disFloatBtnRun == null) {
            disFloatBtnRun = new Runnable() {
                @Override
                public void run() {
                    // The timed dismiss hides the right bar and the title, and on a pad host the
                    // bottom bar as well.
                    dismisssFloatBtns();
                    if (getContext() instanceof PadReceiverActivity) {
                        dismissFloatBottomBtns();
                    }
                }
            };
        }
    }

    public void removeRunnable() {
        removeCallbacks(disFloatBtnRun);
    }

    public void continueShowBottomBtns() {
    }

    public IVDClickListener getListener() {
        return listener;
    }

}
