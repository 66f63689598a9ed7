/*
 * Base for view holders: a root view plus helpers that read resources, switch visibility and
 * schedule work on the main looper. Subclasses fill in initData and initComp. The post, delay,
 * cancel and message methods all share one Handler, so a Runnable scheduled through one holder can
 * be cancelled by removeCallbacks on the same holder. layout, onSaveInstence, onMessage and
 * onClick are empty defaults for subclasses to override. A touch helper lets one view drag
 * another, kept inside the parent's bounds.
 */
package com.gensee.ui.holder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.utils.GenseeUtils;

/**
 * Wraps a view. The constructors keep the root view, then call initData, initDatas (extra
 * arguments only) and initComp, so initComp sees the values initData stored. Messages sent
 * through sendMessage are handled on the main thread by onMessage.
 */
public abstract class BaseHolder implements View.OnClickListener {

    /**
     * Set first in every constructor, before the init hooks run, so initData and initComp can
     * already call findViewById and getContext.
     */
    protected View rootView;

    /**
     * Bound to the main looper, not to the thread that builds the holder. As a field initializer
     * it exists before the base constructor body calls the init hooks, so those hooks may already
     * post or send.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // getData creates an empty Bundle when none was set, so onMessage always gets a
            // non-null bundle.
            onMessage(msg.what, msg.obj, msg.getData());
        }
    };

    public BaseHolder(View rootView, Object data) {
        this.rootView = rootView;
        initData(data);
        initComp(data);
    }

    /**
     * A call with only rootView and data picks the two-argument constructor, because Java tries
     * the non-varargs overloads first, so initDatas is then skipped.
     */
    public BaseHolder(View rootView, Object data, Object... args) {
        this.rootView = rootView;
        initData(data);
        initDatas(args);
        initComp(data);
    }

    public BaseHolder(LayoutInflater inflater, int resource, Object data) {
        // Inflating with a null parent means the layout params of the resource's root are not
        // applied until the view is added to a parent.
        this(inflater.inflate(resource, null), data);
    }

    protected abstract void initComp(Object data);

    protected abstract void initData(Object data);

    protected void initDatas(Object... dataList) {
    }

    public View getRootView() {
        return rootView;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public Context getContext() {
        return rootView.getContext();
    }

    public Activity getActivity() {
        return GenseeUtils.getActivityFromContext(getContext());
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public void show(boolean isShow) {
        // GONE rather than INVISIBLE, so a hidden root gives up its layout space.
        rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public boolean isShow() {
        // Only VISIBLE counts; INVISIBLE and GONE both report false.
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void layout(Bundle savedInstanceState) {
    }

    public void onSaveInstence(Bundle outState) {
    }

    public void post(Runnable r) {
        mHandler.post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        mHandler.removeCallbacks(r);
    }

    public void sendMessage(int what, Object obj) {
        // obtainMessage takes a message from the global pool that is already targeted at this
        // handler.
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    /**
     * Drops only messages of that what that are still queued; one already being handled runs on.
     */
    public void removeMessages(int what) {
        mHandler.removeMessages(what);
    }

    public void onMessage(int what, Object obj, Bundle bundle) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Brings the root view in front of its siblings.
     */
    public void setInFrontOfAll() {
        rootView.bringToFront();
        // bringToFront reorders the child within its parent, and invalidating the parent makes the
        // new drawing order show at once.
        if (rootView.getParent() instanceof View) {
            ((View) rootView.getParent()).invalidate();
        }
    }

    /**
     * Dragging the handle moves the target view inside its parent.
     */
    public void activeViewDragAbility(View handle, final View target) {
        if (null == handle || null == target) {
            return;
        }
        handle.setOnTouchListener(new View.OnTouchListener() {
            private float lastX;
            private float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used, so the deltas are not thrown off by the
                        // handle moving under the finger.
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Each move adds the finger's travel since the last event. For example, a
                        // finger going from x 100 to 130 with the target at x 40 puts the target
                        // at 70.
                        float dx = event.getRawX() - lastX;
                        float dy = event.getRawY() - lastY;
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        float x = target.getX() + dx;
                        float y = target.getY() + dy;
                        if (target.getParent() instanceof ViewGroup) {
                            ViewGroup parent = (ViewGroup) target.getParent();
                            // Clamps to 0 through parent size minus target size. A parent 500 wide
                            // with a target 100 wide keeps x in 0..400. A target wider than its
                            // parent gets a negative upper bound, and max then pins it at 0.
                            x = Math.max(0, Math.min(x, parent.getWidth() - target.getWidth()));
                            y = Math.max(0, Math.min(y, parent.getHeight() - target.getHeight()));
                        }
                        target.setX(x);
                        target.setY(y);
                        return true;
                    // Returning true for every action consumes the touch, so the handle's own
                    // onTouchEvent, and with it any click on the handle, never runs.
                    default:
                        return true;
                }
            }
        });
    }
}
