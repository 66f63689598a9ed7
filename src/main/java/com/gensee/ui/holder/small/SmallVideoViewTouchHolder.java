/*
 * Handles touches on the small floating video view. While OnSmallFullScreenSmallListener.isMove is
 * true, it drags the view inside its parent, detects double taps, and hit-tests quick taps against
 * the close and switch images. It also feeds events to a GestureDetector to confirm single taps.
 * Otherwise, touches go to the VideoViewTouchHolder parent. The position is held in portraitLeft
 * and portraitTop, clamped against the parent's right and bottom edges and the margins, and pushed
 * through onFullScreenSmallMoveTo. Default placement, screen-size changes, margin updates and
 * Bundle save and restore all adjust these same two fields.
 */
package com.gensee.ui.holder.small;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.eschool.R;
import com.gensee.ui.holder.video.VideoViewTouchHolder;
import com.gensee.utils.GenseeUtils;

import java.util.Calendar;

/**
 * 小窗口触摸处理：拖动、单击、双击，以及关闭、切换按钮的点击判断。
 * SINGLE_CLICK_DISTANCE 和 SINGLE_CLICK_TIME_INTERVER 用于容忍单击时的微小位移和时间误差。
 */
public class SmallVideoViewTouchHolder extends VideoViewTouchHolder {

    private GSSmallViewListener smallViewListener;
    private GestureDetector smallViewDetector;
    /**
     * Current left and top of the small view, as sent to onFullScreenSmallMoveTo and clamped
     * against parentRootView's right and bottom.
     */
    protected int portraitLeft = 0;
    protected int portraitTop = 0;
    /**
     * Raw screen x and y of the previous touch event; each ACTION_MOVE adds the difference from
     * these points to the position.
     */
    protected int lastLeft = 0;
    protected int lastTop = 0;
    /**
     * Set by setBottomAndLeftMargin. The bottom margin keeps the view above a strip at the
     * parent's bottom, and the left margin is the minimum portraitLeft.
     */
    private int nBottomMargin = 0;
    private int nLeftMargin = 0;
    private OnSmallViewEventListener onSmallViewEventListener;
    protected RelativeLayout parentRootView;
    /**
     * Copy of the previous ACTION_DOWN, compared with the next down to detect a double tap.
     */
    private MotionEvent firstDown;
    private MotionEvent firstUp;
    private OnSmallFullScreenSmallListener onSmallFullScreenSmallListener;
    /**
     * Milliseconds allowed between the event times of two downs for them to count as a double tap.
     */
    private static final long DOUBLE_TAP_TIMEOUT = 300;
    private int doubleTapSlop;
    /**
     * The squared slop lets the distance test skip the square root; for example, a slop of 100 px
     * gives 10000.
     */
    private int mDoubleTapSlopSquare;
    /**
     * A tap counts as a click only if the up point is within 10 px of the down point on each axis
     * and comes within 300 ms.
     */
    private static int SINGLE_CLICK_DISTANCE = 10;
    private static int SINGLE_CLICK_TIME_INTERVER = 300;
    private long nDownTimeStamp;
    private int nDownx;
    private int nDowny;
    private static final String SMALL_LEFT_MARGIN = "SMALL_LEFT_MARGIN";
    private static final String SMALL_TOP_MARGIN = "SMALL_TOP_MARGIN";

    public void setOnSmallViewEventListener(OnSmallViewEventListener onSmallViewEventListener) {
        this.onSmallViewEventListener = onSmallViewEventListener;
    }

    public void setOnSmallFullScreenSmallListener(OnSmallFullScreenSmallListener onSmallFullScreenSmallListener) {
        this.onSmallFullScreenSmallListener = onSmallFullScreenSmallListener;
    }

    public SmallVideoViewTouchHolder(View root, Object downloadData) {
        super(root, downloadData);
    }

    public int getPortraitLeft() {
        return portraitLeft;
    }

    public int getPortraitTop() {
        return portraitTop;
    }

    /**
     * The full-screen listener must be set before this is called, because the new position is
     * pushed to it directly.
     */
    public void setPortraitLeftAndTop(int portraitLeft, int portraitTop) {
        this.portraitLeft = portraitLeft;
        this.portraitTop = portraitTop;
        onSmallFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);
    }

    @Override
    protected void initComp(Object downloadData) {
        super.initComp(downloadData);
        // downloadData must be the parent RelativeLayout; its edges bound every drag and
        // reposition.
        parentRootView = (RelativeLayout) downloadData;
        // The detector is created only once, so calling initComp again keeps the existing
        // detector.
        if (null == smallViewDetector) {
            smallViewListener = new GSSmallViewListener();
            smallViewDetector = new GestureDetector(getContext(), smallViewListener);
        }
        doubleTapSlop = ViewConfiguration.get(getContext()).getScaledDoubleTapSlop();
        mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a listener, or while it reports no move mode, every touch falls through to the
        // parent holder.
        if (null != onSmallFullScreenSmallListener && onSmallFullScreenSmallListener.isMove()) {
            int action = 0;
            int actionCode = event.getAction();
            action = actionCode & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    lastLeft = (int) event.getRawX();
                    lastTop = (int) event.getRawY();
                    nDownx = (int) event.getRawX();
                    nDowny = (int) event.getRawY();
                    Calendar cal = Calendar.getInstance();
                    nDownTimeStamp = cal.getTimeInMillis();
                    // This is compared with the previous down before firstDown is replaced; the
                    // first touch has no previous down, so it never counts as a double tap.
                    if (isConsideredDoubleTap(firstDown, event)) {
                        //通知双击
                        onSmallFullScreenSmallListener.onSmallViewDoubleClick();
                    }
                    if (null != firstDown) {
                        firstDown.recycle();
                    }
                    // The event object may be reused after dispatch, so a copy is kept and the old
                    // copy is recycled.
                    firstDown = MotionEvent.obtain(event);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    int dx = x - lastLeft;
                    int dy = y - lastTop;
                    // Worked example: portraitLeft 800 plus dx 40 gives 840; with parent right
                    // 1080 and view width 324, 840+324 exceeds 1080, so it is clamped to 756. A
                    // result below nLeftMargin is raised to nLeftMargin.
                    portraitLeft += dx;
                    if (portraitLeft < nLeftMargin)
                        portraitLeft = nLeftMargin;
                    if (portraitLeft + rootView.getWidth() > parentRootView.getRight())
                        portraitLeft = parentRootView.getRight() - rootView.getWidth();

                    portraitTop += dy;
                    if (portraitTop < 0)
                        portraitTop = 0;
                    // The bottom limit leaves nBottomMargin free: the top may go at most to the
                    // parent's bottom minus the view height minus that margin.
                    if (portraitTop + rootView.getHeight() > parentRootView.getBottom() - nBottomMargin)
                        portraitTop = parentRootView.getBottom() - rootView.getHeight() - nBottomMargin;
                    // The next move's delta is measured from this raw point, not from the clamped
                    // position.
                    lastLeft = x;
                    lastTop = y;
                    onSmallFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);
                    break;
                }
                case MotionEvent.ACTION_UP: {

                    // With no event listener, the up is consumed without reaching the gesture
                    // detector, so no single tap is reported.
                    if (null == onSmallViewEventListener) {
                        return true;
                    }
                    // Close and switch are hit-tested only while the right panel is visible, and
                    // the down point, not the up point, is checked against each image's screen
                    // rectangle.
                    if (onSmallViewEventListener.isSmallRightVisible()) {
                        int nUpx = (int) event.getRawX();
                        int nUpy = (int) event.getRawY();
                        Calendar cal = Calendar.getInstance();
                        long nUpTimeStamp = cal.getTimeInMillis();
                        long diffTime = nUpTimeStamp - nDownTimeStamp;
                        if (Math.abs(nUpx - nDownx) <= SINGLE_CLICK_DISTANCE
                                && Math.abs(nUpy - nDowny) <= SINGLE_CLICK_DISTANCE
                                && diffTime <= SINGLE_CLICK_TIME_INTERVER) {
                            int[] location = new int[2];
                            ImageView imgCloseSmall = onSmallViewEventListener.onSmallViewEventGetCloseImg();
                            if (null != imgCloseSmall) {
                                imgCloseSmall.getLocationOnScreen(location);
                                if (nDownx >= location[0] && nDownx <= location[0] + imgCloseSmall.getWidth()
                                        && nDowny >= location[1] && nDowny <= location[1] + imgCloseSmall.getHeight()) {
                                    // A hit on close returns before the switch test and before the
                                    // detector sees the up, so no single-tap click follows; a hit
                                    // on switch below works the same way.
                                    onSmallViewEventListener.onSmallViewEventClose();
                                    return true;
                                }

                            }
                            //处理切换
                            ImageView imgSwitchSmall = onSmallViewEventListener.onSmallViewEventGetSwitchImg();
                            int[] switchLocation = new int[2];
                            imgSwitchSmall.getLocationOnScreen(switchLocation);
                            if (nDownx >= switchLocation[0] && nDownx <= switchLocation[0] + imgSwitchSmall.getWidth()
                                    && nDowny >= switchLocation[1] && nDowny <= switchLocation[1] + imgSwitchSmall.getHeight()) {
                                onSmallViewEventListener.onSmallViewEventSwitch();
                                return true;
                            }
                        }

                    }

                    // Moves, downs and unmatched ups all reach the detector, which confirms single
                    // taps through GSSmallViewListener.
                    break;
                }
            }
            smallViewDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouch(v, event);
    }

    /**
     * Uses event times and view-relative coordinates. For example, two downs 200 ms apart and
     * offset by (30, 40) give 2500, which counts as a double tap whenever the squared slop is
     * larger.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent secondDown) {
        if (firstDown == null || secondDown == null) {
            return false;
        }
        if (secondDown.getEventTime() - firstDown.getEventTime() > DOUBLE_TAP_TIMEOUT) {
            return false;
        }
        int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        return (deltaX * deltaX + deltaY * deltaY < mDoubleTapSlopSquare);
    }

    public void onScreenSizeChange() {
        // The width comes from GenseeUtils and the height is 16:9 of it, so 320 wide gives 180
        // high. Only the stored fields are pulled back inside the parent; nothing is sent to the
        // listener here.
        int nWidth = GenseeUtils.getWidth3to10Rate(getContext());
        int nHeight = nWidth * 9 / 16;
        if (portraitTop + nHeight > parentRootView.getBottom() - nBottomMargin)
            portraitTop = parentRootView.getBottom() - nHeight - nBottomMargin;
        if (portraitLeft + nWidth > parentRootView.getRight())
            portraitLeft = parentRootView.getRight() - nWidth;
    }

    /**
     * Margins saved here apply to every later drag. The left is clamped now, the top is checked
     * against the new bottom limit, and the result is pushed if a listener is set.
     */
    public void setBottomAndLeftMargin(int bottom, int left) {
        nBottomMargin = bottom;
        nLeftMargin = left;
        if (portraitLeft < nLeftMargin)
            portraitLeft = nLeftMargin;

        int nWidth = GenseeUtils.getWidth3to10Rate(getContext());
        int nHeight = nWidth * 9 / 16;
        if (portraitTop + nHeight > parentRootView.getBottom() - nBottomMargin)
            portraitTop = parentRootView.getBottom() - nHeight - nBottomMargin;
        //更新移动过程中的位置的基础
        if (null != onSmallFullScreenSmallListener)
            onSmallFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);


    }

    /**
     * Places the view at the display's bottom right, inset by two dimension resources. For
     * example, widthPixels 1920, width 576 and a 20 px inset give left 1324. Only the left is
     * raised to nLeftMargin; the top is not clamped here.
     */
    public void initPosition() {
        int nWidth = GenseeUtils.getWidth3to10Rate(getContext());
        int nHeight = nWidth * 9 / 16;
        portraitLeft = getContext().getResources().getDisplayMetrics().widthPixels - nWidth
                - getContext().getResources().getDimensionPixelSize(R.dimen.fullscreen_small_show_right);
        portraitLeft = Math.max(portraitLeft, nLeftMargin);
        portraitTop = getContext().getResources().getDisplayMetrics().heightPixels - nHeight
                - getContext().getResources().getDimensionPixelSize(R.dimen.fullscreen_small_show_bottom);
    }

    public void setOrientation(int orientation) {
        // Resets the view to the default corner using current display metrics, instead of keeping
        // a dragged position.
        initPosition();
        if (null != onSmallFullScreenSmallListener)
            onSmallFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);

    }

    @Override
    public void onSaveInstence(Bundle bundle) {
        super.onSaveInstence(bundle);
        // Saved under these keys so that layoutRestore can read the values back.
        bundle.putInt(SMALL_LEFT_MARGIN, portraitLeft);
        bundle.putInt(SMALL_TOP_MARGIN, portraitTop);
    }

    public void layoutRestore(Bundle bundle) {
        if (null == bundle)
            return;
        // Missing keys restore the position to 0,0.
        portraitLeft = bundle.getInt(SMALL_LEFT_MARGIN, 0);
        portraitTop = bundle.getInt(SMALL_TOP_MARGIN, 0);
        if (null != onSmallFullScreenSmallListener)
            onSmallFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);
    }

    /**
     * Single taps are reported only after the GestureDetector has ruled out a second tap.
     */
    private class GSSmallViewListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (null != onSmallViewEventListener)
                onSmallViewEventListener.onSmallViewEventClick();
            return true;
        }


    }

    /**
     * Implemented by SmallHolder; it supplies the close and switch images for hit tests and
     * receives the resulting clicks.
     */
    public interface OnSmallViewEventListener {
        void onSmallViewEventClick();

        ImageView onSmallViewEventGetCloseImg();

        ImageView onSmallViewEventGetSwitchImg();

        void onSmallViewEventClose();

        void onSmallViewEventSwitch();

        boolean isSmallRightVisible();
    }

    /**
     * isMove gates the drag handling in onTouch, and onFullScreenSmallMoveTo receives each new
     * position.
     */
    public interface OnSmallFullScreenSmallListener {
        void onSmallViewDoubleClick();

        boolean isMove();

        void onFullScreenSmallMoveTo(int portraitLeft, int portraitTop);
    }
}
