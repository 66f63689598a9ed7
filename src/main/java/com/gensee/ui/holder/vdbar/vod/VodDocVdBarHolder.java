/*
 * Right-bar holder for the on-demand document screen, whose one wired control is the switch-screen
 * button. Clicks and title visibility changes go to an optional OnVodVdBarListener, and a click
 * also restarts the bars' 3000 ms auto-dismiss.
 */
package com.gensee.ui.holder.vdbar.vod;

import android.view.View;
import android.widget.ImageView;

import com.gensee.eschool.R;

/**
 * 点播文档界面的VdBar
 */
public class VodDocVdBarHolder extends VodVdBar {
    private OnVodVdBarListener mOnVodVdBarListener;

    private ImageView imgFullScreen;

    public VodDocVdBarHolder(View view, Object param) {
        super(view, param);
    }

    public void setOnVodVdBarListener(OnVodVdBarListener listener) {
        mOnVodVdBarListener = listener;
    }

    @Override
    protected void initData(Object param) {

    }

    @Override
    protected void initComp(Object param) {
        // super.initComp runs first, then rightBar is reassigned to R.id.rightBar, so the
        // inherited show and dismiss logic works on that view.
        super.initComp(param);
        rightBar = findViewById(R.id.rightBar);
        imgFullScreen = (ImageView) rightBar.findViewById(R.id.imgSwitchScreen);
        imgFullScreen.setOnClickListener(this);
    }

    @Override
    protected void onShowFloatTitle(int visibility) {
        if (mOnVodVdBarListener != null) {
            mOnVodVdBarListener.onShowFloatTitle(visibility);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgSwitchScreen) {
            if (mOnVodVdBarListener != null) {
                mOnVodVdBarListener.onSwitchToFullScreen();
            }
            // Tapping the button keeps the bars up for a fresh 3000 ms instead of letting an
            // earlier timer hide them.
            delayDismissFloatBtns();
        }
    }

    public void setImageFullScreenSelect(boolean select) {
        imgFullScreen.setSelected(select);
    }

    public void setImageFullScreenVisibility(boolean visibility) {
        // A hidden button uses INVISIBLE rather than GONE, so it keeps its space in the bar.
        imgFullScreen.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    public interface OnVodVdBarListener {
        void onShowFloatTitle(int visibility);

        void onSwitchToFullScreen();
    }
}
