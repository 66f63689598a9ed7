package com.gensee.ui.holder;

import android.view.View;

import com.gensee.utils.ResManager;

/**
 * The loading area of a live screen: the container "linLoadView" (the root itself, or found
 * inside it) holding the progress part "linloadPb" and the network-lost part
 * "linLoadNetDisconnected".
 */
public class LoadingViewHolder extends BaseHolder {

    protected View linLoadView;
    protected View linloadPb;
    protected View linLoadNetDisconnected;

    public LoadingViewHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object data) {
        linLoadView = findViewById(ResManager.getId("linLoadView"));
        if (null == linLoadView) {
            linLoadView = rootView;
        }
        linloadPb = findViewById(ResManager.getId("linloadPb"));
        linLoadNetDisconnected = findViewById(ResManager.getId("linLoadNetDisconnected"));
    }

    @Override
    protected void initData(Object data) {
    }

    /**
     * Shows or hides the loading container (not the whole root).
     */
    @Override
    public void show(boolean isShow) {
        linLoadView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isShow() {
        return linLoadView.getVisibility() == View.VISIBLE;
    }

    public void showLinLoadPb() {
        show(true);
        linloadPb.setVisibility(View.VISIBLE);
        linLoadNetDisconnected.setVisibility(View.GONE);
    }

    public void showLinLoadNetDisconnected() {
        show(true);
        linloadPb.setVisibility(View.GONE);
        linLoadNetDisconnected.setVisibility(View.VISIBLE);
    }
}
