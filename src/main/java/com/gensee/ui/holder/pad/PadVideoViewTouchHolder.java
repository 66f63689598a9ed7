/*
 * Keeps the top-left position of a small movable video view and reports it to an
 * OnPadFullScreenSmallListener, which performs the actual move. initPosition derives a default
 * corner from the screen size, the requested orientation and dimension resources. setOrientation
 * recomputes that corner and pushes it to the listener, while setPortraitLeftAndTop sets it
 * directly. While the listener's isMove returns true, onTouch drags the position by raw pointer
 * deltas, clamped to the parent layout given to initComp; otherwise the base touch handling
 * applies.
 */
package com.gensee.ui.holder.pad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.eschool.R;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.video.VideoViewTouchHolder;

public class PadVideoViewTouchHolder extends VideoViewTouchHolder {

    /**
     * Both start at -1 until initPosition or setPortraitLeftAndTop assigns them; initPosition sets
     * the left edge only in one UI mode, so it can stay -1.
     */
    private int portraitLeft = -1;
    private int portraitTop = -1;

    /**
     * Raw screen coordinates of the previous pointer event, so each move is applied as a delta
     * rather than an absolute jump.
     */
    private int lastLeft = 0;//上次触摸x的位置
    private int lastTop = 0;//上次触摸y的位置

    private OnPadFullScreenSmallListener onPadFullScreenSmallListener;
    private RelativeLayout parentRootView;

    public int getPortraitLeft() {
        return portraitLeft;
    }

    public int getPortraitTop() {
        return portraitTop;
    }

    public PadVideoViewTouchHolder(View root, Object data) {
        super(root, data);
    }

    public void setPortraitLeftAndTop(int left, int top) {
        portraitLeft = left;
        portraitTop = top;
        if (onPadFullScreenSmallListener != null) {
            onPadFullScreenSmallListener.onFullScreenSmallMoveTo(left, top);
        }
    }

    public void initPosition() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Takes the longer display side whatever the current rotation, so the size does not change
        // when the device turns.
        int nScreenWidth = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;  // 实际屏幕像素宽度

        // The small view is taken as 20% of the longer side, e.g. a 1920 x 1200 display gives 384
        // px.
        int nTargetLayoutWidthInPX = (int) ((nScreenWidth) * 0.2);
        Activity receiverActivity = (Activity) getContext();
        // Requires the context to be a PadReceiverActivity; only when the lowest bit of its UI
        // mode is set is the left edge recomputed, otherwise portraitLeft keeps its earlier value.
        if ((((PadReceiverActivity) getContext()).getUIMode() & 1) == 1) {
            // Right-aligns the view: in portrait the shorter side is used (1200 - 384 - margin),
            // in every other requested orientation the longer side (1920 - 384 - margin).
            if (receiverActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                portraitLeft = (dm.widthPixels >= dm.heightPixels ? dm.heightPixels : dm.widthPixels) - nTargetLayoutWidthInPX
                        - getContext().getResources().getDimensionPixelSize(R.dimen.title_margin_left);
            } else {
                portraitLeft = (dm.widthPixels >= dm.heightPixels ? dm.widthPixels : dm.heightPixels) - nTargetLayoutWidthInPX
                        - getContext().getResources().getDimensionPixelSize(R.dimen.title_margin_left);
            }
        }
        // The top is reset on every call, unlike the left edge.
        portraitTop = getContext().getResources().getDimensionPixelSize(R.dimen.title_height_vertical);
    }

    public void setOrientation(int screenOrientation) {
        initPosition();
        if (onPadFullScreenSmallListener != null) {
            onPadFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);
        }
    }


    public void setOnPadFullScreenSmallListener(OnPadFullScreenSmallListener onPadFullScreenSmallListener) {
        this.onPadFullScreenSmallListener = onPadFullScreenSmallListener;
    }

    @Override
    protected void initComp(Object obj) {
        super.initComp(obj);
        // The init object must be the RelativeLayout that bounds dragging; its right and bottom
        // edges are the clamp limits in onTouch.
        parentRootView = (RelativeLayout) obj;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (onPadFullScreenSmallListener != null && onPadFullScreenSmallListener.isMove()) {
            //获取到手指处的横坐标和纵坐标
            int nowRawX = 0;
            int nowRawY = 0;

            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A down event only records the start point; the position changes on moves.
                    lastLeft = (int) motionEvent.getRawX();
                    lastTop = (int) motionEvent.getRawY();

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    nowRawX = (int) motionEvent.getRawX();
                    nowRawY = (int) motionEvent.getRawY();
                    int dx = nowRawX - lastLeft;//手指相对上次位置的横坐标偏移量
                    int dy = nowRawY - lastTop;//手指相对上次位置的纵坐标偏移量
                    //开始移动

                    portraitLeft += dx;
                    // The lower bound of 0 is applied before the far-edge check, so if the view is
                    // wider than the parent the second clamp wins and the left edge can end up
                    // negative.
                    if (portraitLeft < 0) {
                        portraitLeft = 0;
                    }
                    // Keeps the right edge inside the parent, e.g. parent right 1000, view width
                    // 300 and a new left of 800 is pulled back to 700.
                    if (portraitLeft + rootView.getWidth() > parentRootView.getRight()) {
                        portraitLeft = parentRootView.getRight() - rootView.getWidth();
                    }

                    portraitTop += dy;
                    if (portraitTop < 0) {
                        portraitTop = 0;
                    }
                    if (portraitTop + rootView.getHeight() > parentRootView.getBottom()) {
                        portraitTop = parentRootView.getBottom() - rootView.getHeight();
                    }
                    //继续下一次获取坐标
                    lastLeft = nowRawX;
                    lastTop = nowRawY;

                    onPadFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    break;
            }
            // The gesture detector still receives events while dragging, so its gestures keep
            // working.
            if (detector != null) {
                detector.onTouchEvent(motionEvent);
            }

            // Consumes the event so the base class does not also handle the drag.
            return true;
        } else {
            return super.onTouch(view, motionEvent);
        }
    }

    public interface OnPadFullScreenSmallListener {
        boolean isMove();

        void onFullScreenSmallMoveTo(int xPos, int yPos);
    }
}
