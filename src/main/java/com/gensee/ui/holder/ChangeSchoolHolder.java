/*
 * Makes a floating change-school button draggable up and down inside its parent while keeping taps
 * working as clicks. The touch listener moves the view on each move event, clamps it to the
 * parent's bottom and to zero, and on release marks the gesture as a click only if it moved 5 px
 * or less on each axis. The click handler reads that flag and, for a real tap, asks for
 * confirmation. Confirming opens school selection, finishes the hosting PagesActivity and clears
 * its web view data. The constructor's data must be the parent View.
 */
package com.gensee.ui.holder;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.eschool.R;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.join.JoinSelectActivity;

public class ChangeSchoolHolder extends BaseHolder {
    public ChangeSchoolHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initData(Object data) {
    }

    /**
     * lastX and lastY hold the previous raw touch point for per-move deltas; downX and downY hold
     * the press point for the click-or-drag decision.
     */
    private int lastX;
    private int lastY;
    private int screenWidth;
    private int screenHeight;
    private int downX;
    private int downY;
    /**
     * True when the last gesture counts as a tap; it starts true so a first click works.
     */
    private boolean clickormove = true;

    @Override
    protected void initComp(Object data) {
        // The parent's bottom edge bounds how far down the button can be dragged.
        final View parent = (View) data;

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        //手触摸按钮时候按钮坐标
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        downX = lastX;
                        downY = lastY;


                        break;

                    case MotionEvent.ACTION_MOVE:
                        //获取父布局底部位置
                        screenHeight = parent.getBottom();

                        //手移动的坐标
                        int moveX = (int) event.getRawX();
                        int moveY = (int) event.getRawY();

                        int dx = moveX - lastX;
                        int dy = moveY - lastY;

                        int left, right, top, bottom;
                        left = v.getLeft();
                        right = v.getRight();
                        // Only the vertical delta is applied; left and right stay as they were, so
                        // horizontal dragging has no effect.
                        top = v.getTop() + dy;
                        bottom = v.getBottom() + dy;

                        // Clamping keeps the height intact. Example: height 100 and parent bottom
                        // 800; a computed top of 750 gives bottom 850, which is clamped to bottom
                        // 800 and top 700.
                        if (top < 0) {
                            top = 0;
                            bottom = top + v.getHeight();
                        }

                        if (bottom > screenHeight) {
                            bottom = screenHeight;
                            top = bottom - v.getHeight();
                        }
                        v.layout(left, top, right, bottom);

                        //移动后坐标

                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        break;
                    case MotionEvent.ACTION_UP:

                        // The decision uses total displacement from the press point, not the last
                        // move. Example: pressed at (100, 200) and released at (103, 210) gives dy
                        // 10 > 5, so it is a drag and onClick is ignored.
                        int distance = Math.abs((int) (event.getRawX() - downX));
                        int distance1 = Math.abs((int) (event.getRawY() - downY));

                        if (distance > 5 || distance1 > 5)
                            clickormove = false;
                        else {
                            clickormove = true;
                        }
                        break;
                }
                // Returning false lets the view's own handling run after this listener, so the
                // click fires on release after clickormove has been set for that gesture.
                return false;
            }
        });

        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickormove) {
            changeSchoolClick();
        }

    }

    //切换学校
    public void changeSchoolClick() {
        // The confirmation dialog is shown from a posted runnable on the UI message queue; the
        // context must be a BaseActivity.
        post(new Runnable() {
            @Override
            public void run() {
                BaseActivity baseActivity = (BaseActivity) getContext();
                baseActivity.showDialog("", getString(R.string.sure_change_school), getString(R.string.gs_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, getString(R.string.gs_sure_1), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The context must also be a PagesActivity: selection starts
                                // first, then that activity finishes and clears its web view data.
                                Intent intent = new Intent(getContext(), JoinSelectActivity.class);
                                getContext().startActivity(intent);
                                ((PagesActivity) getContext()).finish();
                                ((PagesActivity) getContext()).cleanWebViewData();
                            }
                        }, null
                );
            }
        });
    }
}
