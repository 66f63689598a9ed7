package com.gensee.ui.holder.topfloat;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.view.DiagnoseDialog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;

/**
 * Title bar floating over the top of the live screen, and keeper of the screen's layout mode.
 * uimode bits: 1 full screen, 2 video is the big view in full screen, 4 video is on top in the
 * normal screen, 8 the other content is shown as a small window over the full screen.
 * The "more" menu items that the live screen does not offer are left empty here.
 */
public abstract class AbstractViewTopFloatHolder extends BaseHolder {
    private static final String KEY_UI_MODE = "ui.mode.key";

    protected View titleBar;
    protected ImageView imgBack;
    protected ImageView imgMore;
    protected TextView txtTitle;
    protected View linPower;
    protected ImageView imgPower;
    protected TextView txtPower;

    protected int uimode;
    protected int mCurrentOrient;

    private DiagnoseDialog diagnoseDialog;

    public AbstractViewTopFloatHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initData(Object data) {
    }

    public int getUIMode() {
        return uimode;
    }

    /**
     * Sets (true) or clears (false) the given uimode bit.
     */
    public void updateUIMode(int flag, boolean set) {
        if (set) {
            uimode |= flag;
        } else {
            uimode &= ~flag;
        }
    }

    /**
     * Params of the top area of the normal (portrait) screen, the area the title bar floats over.
     */
    public RelativeLayout.LayoutParams getTopLayoutParam() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("live_top_height")));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return params;
    }

    /**
     * Params of the whole screen.
     */
    public RelativeLayout.LayoutParams getFullParam() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * The title bar shows again whenever the screen switches between normal and full screen.
     */
    public void showFullScreen(boolean full) {
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Without saved state the video starts on top of the normal screen.
     */
    @Override
    public void layout(Bundle bundle) {
        if (null == bundle) {
            uimode |= 4;
        } else {
            uimode = bundle.getInt(KEY_UI_MODE, 0);
        }
    }

    @Override
    public void onSaveInstence(Bundle bundle) {
        bundle.putInt(KEY_UI_MODE, uimode);
    }

    /**
     * Lays the video and document holders out again for the current uimode.
     */
    public abstract void layoutRestore();

    /**
     * Shows (true) or closes (false) the diagnose dialog; returns whether a dialog was shown or
     * closed.
     */
    public boolean showDiagnoseDialog(boolean bShow) {
        if (bShow) {
            diagnoseDialog = new DiagnoseDialog.Builder(getContext()).create();
            diagnoseDialog.show();
            return true;
        }
        if (diagnoseDialog != null && diagnoseDialog.isShowing()) {
            diagnoseDialog.dismiss();
            diagnoseDialog = null;
            return true;
        }
        return false;
    }

    public void updateTitle(String title, int maxLen) {
        if (!TextUtils.isEmpty(title)) {
            title = GenseeUtils.formatText(title, maxLen);
        }
        txtTitle.setText(title);
    }

    public void onDestroy() {
        if (diagnoseDialog != null && diagnoseDialog.isShowing()) {
            diagnoseDialog.dismiss();
        }
        diagnoseDialog = null;
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    /**
     * Hook for the orientation of the normal screen; the live screens set it themselves.
     */
    protected void processSmallOrientation() {
    }

    /**
     * Hook for the orientation of the full screen; the live screens set it themselves.
     */
    protected void processBigOrientation() {
    }

    public void onItemAsStart() {
    }

    public void onItemSwitch() {
    }

    public void onItemShare() {
    }

    public void onItemSetting() {
    }

    public void onItemBeauty() {
    }

    public void onItemHongbao() {
    }

    public void onItemLiveSwitch() {
    }

    public void onItemSkinSwitch() {
    }
}
