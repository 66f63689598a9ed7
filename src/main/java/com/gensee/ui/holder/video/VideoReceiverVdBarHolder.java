/*
 * Extends the receiver video control bar with a video-hide toggle, a front/back camera toggle, a
 * local-video toggle and an audio placeholder view. initComp looks these up, three from rightBar
 * and two from the holder's root, and registers this holder as their click listener. onClick lets
 * the base class handle the click first, then restarts the delayed hiding of the float buttons and
 * forwards camera and local-video clicks to the registered listener. Within this class,
 * imgVideoSwitch is made visible only through showVideoSwitchBtn, so the UI mode check there
 * applies to every layout.
 */
package com.gensee.ui.holder.video;

import android.view.View;
import android.widget.ImageView;

import com.gensee.eschool.R;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.vdbar.ReceiverVDBarHolder;

/**
 * 视频查看控制栏标识
 * 全屏、隐藏视频开关
 *
 */
public class VideoReceiverVdBarHolder extends ReceiverVDBarHolder {

    /** 隐藏视频切换 */
    private ImageView imgVideoSwitch;
    /** 前后摄像头切换按钮 */
    private ImageView imgCameraSwitch;
    private ImageView imgLocalVideoSwitch;
    /** 默认画面 */
    private ImageView imgAudioDefView;

    private View audioDefView;

    public VideoReceiverVdBarHolder(View rootView, Object tag) {
        super(rootView, tag);
    }

    @Override
    protected void initComp(Object tag) {
        super.initComp(tag);
        // initComp must run before any other method here touches these ImageViews; the toggles
        // live in rightBar, while the placeholder views are looked up in the holder's own root.
        imgVideoSwitch = (ImageView) rightBar.findViewById(R.id.imgVideoSwitch);
        audioDefView = findViewById(R.id.relAudioDef);

        imgVideoSwitch.setOnClickListener(this);

        imgAudioDefView = (ImageView) findViewById(R.id.ivAudioDef);
        // Starts unselected; only setImgAudoiDefViewSelect changes it afterwards.
        imgAudioDefView.setSelected(false);
        imgCameraSwitch = (ImageView) rightBar.findViewById(R.id.imgCameraSwitch);

        imgCameraSwitch.setOnClickListener(this);
        imgLocalVideoSwitch = (ImageView) rightBar.findViewById(R.id.imgLocalVideoSwitch);
        imgLocalVideoSwitch.setOnClickListener(this);
    }

    public void onLocalVideoSwitchClick(View v) {
    }

    protected void onMicSwitchClick(View v) {

    }

    @Override
    public void showVideoFloatBtn(int btnType) {
        // Types 1 and 2 both show the normal layout and request the video toggle, differing only
        // in handClickable (true for 1, false for 2); any other value leaves the buttons
        // unchanged.
        switch (btnType) {
        case 1:// 正常大小
            showNorBtn(true, true);
            break;
        case 2:
            showNorBtn(false, true);
            break;
        case 3:// 全屏

            showFullBtn();
            break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.imgCameraSwitch:
            delayDismissFloatBtns();
            // The cast assumes the registered listener implements OnReceiverVideoBarListener; any
            // other OnVdBarListener would throw ClassCastException here.
            if (onVdBarListener != null) {
                ((OnReceiverVideoBarListener) onVdBarListener).onCameraSwitchClick(v);
            }
            break;
        case R.id.imgVideoSwitch:
            // This branch only restarts the dismissal timer; no listener method is called from it.
            delayDismissFloatBtns();
            break;
        case R.id.imgLocalVideoSwitch:
            delayDismissFloatBtns();
            if (onVdBarListener != null) {
                ((OnReceiverVideoBarListener) onVdBarListener).onLocalVideoSwitchClick(v);
            }
            break;
        }
    }

    @Override
    protected void showFullBtn() {
        super.showFullBtn();
        // Hidden after the base class lays out its full-screen buttons, so this setting is the
        // final one.
        imgVideoSwitch.setVisibility(View.GONE);
    }

    @Override
    protected void showNorBtn(boolean handClickable, boolean showVideoSwitch) {
        super.showNorBtn(handClickable, showVideoSwitch);
        // Routing the flag through showVideoSwitchBtn keeps the UI mode check in force.
        showVideoSwitchBtn(showVideoSwitch);
    }

    /**
     * 当为学员端时候，
     * 换摄像头布局与换手布局要集体隐藏
     */
    public void showAttendeeButtons() {
        imgCameraSwitch.setVisibility(View.GONE);
        imgLocalVideoSwitch.setVisibility(View.GONE);
        showVideoSwitchBtn(true);
        showVideoSwitchBtn(true);
        // Requires the holder's context to be a PadReceiverActivity; the hand button is shown only
        // once that activity reports the live session started.
        setImageHandVisible(((PadReceiverActivity) getContext()).isLiveStart());
        showImageFullScreen(true);
    }

    /**
     * 前后摄像头是否显示
     * 
     * @param show
     */
    public void showCameraSwitchBtn(boolean show) {
        imgCameraSwitch.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showLocalVideoSwitchBtn(boolean show) {
        imgLocalVideoSwitch.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLocalVideoSwitchBtnSelected(boolean selected) {
        imgLocalVideoSwitch.setSelected(selected);
    }

    public void showVideoSwitchBtn(boolean show) {
        // UI 模式最低位置位时隐藏视频开关
        int showFlag = (listener.getUIMode() & 1);

        if (showFlag == 1 || !show) {
            imgVideoSwitch.setVisibility(View.GONE);
        } else {
            imgVideoSwitch.setVisibility(View.VISIBLE);
        }
    }

    public void selectVideoSwitchBtn(boolean select) {
        imgVideoSwitch.setSelected(select);
    }

    @Override
    public void showAudioDefView(boolean isDossc) {
        // findViewById returns null when the layout has no relAudioDef, so the check prevents a
        // crash there.
        if (audioDefView != null) {
            audioDefView.setVisibility(isDossc ? View.VISIBLE : View.GONE);
        }

    }

    public void setImgAudoiDefViewSelect(boolean isDossc) {
        imgAudioDefView.setSelected(isDossc);

    }

    /**
     * Callbacks the bar's listener must provide, since onClick casts to this type.
     */
    public interface OnReceiverVideoBarListener extends OnVdBarListener {
        /**
         * 前后摄像头切换
         * 
         * @param v
         */
        void onCameraSwitchClick(View v);

        void onLocalVideoSwitchClick(View v);

        /**
         * 视频开关
         * 
         * @param v
         */
        void onVideoSwitchClick(View v);

    }

    @Override
    public boolean isVideoSwitchSelected() {
        // Reports the state last set through selectVideoSwitchBtn.
        return imgVideoSwitch.isSelected();
    }
}
