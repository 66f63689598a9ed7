package com.gensee.ui.holder.vdbar.vod;

import android.view.View;

import com.gensee.ui.holder.vdbar.VDBarHolder;
import com.gensee.utils.AnimationUtils;

/**
 * Float bar of the replay screen. It keeps VDBarHolder's show and auto-hide timing; showing the
 * bar does not read a live screen's ui mode, so it works in any activity.
 */
public abstract class VodVdBar extends VDBarHolder {

    public VodVdBar(View view, Object param) {
        super(view, param);
    }

    @Override
    protected void showFloat() {
        if (rightBar.getVisibility() != View.VISIBLE) {
            rightBar.setVisibility(View.VISIBLE);
            if (rightBar.getWidth() > 0) {
                AnimationUtils.enterRight2Left(rightBar);
            }
        }
        onShowFloatTitle(View.VISIBLE);
    }

    @Override
    protected void onShowFloatBottom(int visibility) {
    }
}
