/*
 * Holder for the on-demand video screen in which the whole root view serves as the right bar,
 * passing title visibility on to an optional OnVodVideoVdBarListener.
 */
package com.gensee.ui.holder.vdbar.vod;

import android.view.View;

/**
 * 点播视频界面的VdBar
 */
public class VodVideoVdBarHolder extends VodVdBar {

    private OnVodVideoVdBarListener mOnVodVideoVdBarListener;

    public VodVideoVdBarHolder(View view, Object param) {
        super(view, param);
    }

    public void setOnVodVideoVdBarListener(OnVodVideoVdBarListener listener) {
        mOnVodVideoVdBarListener = listener;
    }

    @Override
    protected void initComp(Object param) {
        // super.initComp is not called, so the right bar is just the root view that the inherited
        // methods show and hide.
        rightBar = rootView;
    }

    @Override
    protected void onShowFloatTitle(int visibility) {
        if (mOnVodVideoVdBarListener != null) {
            mOnVodVideoVdBarListener.onShowFloatTitle(visibility);
        }
    }

    @Override
    protected void initData(Object param) {

    }

    @Override
    public void onClick(View view) {

    }

    public interface OnVodVideoVdBarListener {
        void onShowFloatTitle(int visibility);
    }
}
