package com.gensee.ui.holder.idc;

import android.view.View;

import com.gensee.ui.holder.BaseHolder;

/**
 * Panel that lets the student pick the room's network line (IDC).
 */
public abstract class IdcBaseHolder extends BaseHolder {

    public IdcBaseHolder(View rootView, Object data) {
        super(rootView, data);
    }

    /**
     * Fills the panel with the room's lines and shows it.
     */
    public abstract void selectIdc();

    @Override
    protected void initComp(Object data) {
    }

    @Override
    protected void initData(Object data) {
    }
}
