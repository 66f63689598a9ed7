/*
 * Drives the phone live video area and decides which view it shows: loading, paused, audio picture
 * or video. It does this from four flags that room notices and lifecycle calls change: audio
 * notified, video data received, caching and resumed. Every change to those flags ends in
 * _processHaveAudioOpen, run through post, which reads the flags together with the activity's
 * network and pause state. Layout follows the uimode bits read from the IVDClickListener: bit 1 is
 * full screen and bit 8 is the small window. Those bits decide whether the area sits on top, fills
 * the screen or floats as a draggable small window. The holder registers itself with PlayerLive in
 * initComp and must be unregistered through onDestroy.
 */
package com.gensee.ui.holder.video;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.media.IVideoIndication.RenderMode;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.ui.holder.ReceiverLocalVideoHolder;
import com.gensee.ui.holder.small.SmallHolder;
import com.gensee.ui.holder.small.SmallVideoViewTouchHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.view.GSVideoViewEx;

import java.util.Calendar;

/**
 * Live video area of the phone screen. It sits on top of the normal screen or fills the full
 * screen, or floats as a small window over the full-screen document, and picks the loading,
 * paused, audio-only or video view from the room's audio and video notices. The context is a
 * LiveActivity; the second constructor argument is the screen's root RelativeLayout, inside
 * which the small window is dragged.
 */
public class ReceiverLiveVideoHolder extends AbstractLiveVideoHolder implements
        VideoReceiverVdBarHolder.OnReceiverVideoBarListener, VideoViewTouchHolder.OnVideoViewTouchListener,
        SmallVideoViewTouchHolder.OnSmallFullScreenSmallListener, SmallHolder.OnSmallHolderListener,
        PlayerLive.OnAudioVideoListener, PlayerLive.OnLocalVideoListener {
    private static final String TAG = "ReceiverLiveVideoHolder";

    private RelativeLayout rlVideoView;
    private GSVideoViewEx mVideoView;
    private VideoReceiverVdBarHolder mVdBarHolder;
    private SmallHolder mSmallHolder;
    private SmallVideoViewTouchHolder mTouchHolder;
    private ReceiverLocalVideoHolder receiverLocalVideoHolder;
    /**
     * Shown while the student has closed the video with the switch button.
     */
    private View llHaveNoVideo;
    /**
     * Shown only while the activity reports the paused live status.
     */
    private View mPauseView;

    /** the student closed the video */
    private boolean bVideoSwitchClicked = false;
    /** audio (or the video start) of the room has been received */
    private boolean bReceiverAVNotify = false;
    /** video data has been received */
    private boolean bHaveVideoData = false;
    /** the room is buffering; video notices are not counted meanwhile */
    private boolean bReceiverAvCaching = false;
    /** the screen is in the foreground */
    private boolean bResume = false;

    public ReceiverLiveVideoHolder(View rootView, Object parentRoot) {
        super(rootView, parentRoot);
    }

    @Override
    protected void initData(Object parentRoot) {
    }

    @Override
    protected void initComp(Object parentRoot) {
        super.initComp(parentRoot);
        rlVideoView = (RelativeLayout) findViewById(ResManager.getId("rlVideoView"));
        // The video view is handed to the activity as well, so the activity and this holder render
        // into the same view.
        mVideoView = (GSVideoViewEx) findViewById(ResManager.getId("videoView"));
        ((BaseWatchActivity) getContext()).setVideoView(mVideoView);
        mVideoView.setRenderMode(RenderMode.RM_ADPT_XY);
        // This color fills the view whenever renderDefault clears the picture.
        mVideoView.setDefColor(getContext().getResources().getColor(ResManager.getColorId("doc_default_bg")));

        llHaveNoVideo = findViewById(R.id.ll_have_no_video);
        mPauseView = findViewById(ResManager.getId("live_pause_ly"));

        // The bar holder and the small-window holder are built on the same root view as this
        // holder.
        mVdBarHolder = new VideoReceiverVdBarHolder(rootView, null);
        mVdBarHolder.setOnVdBarListener(this);

        mSmallHolder = new SmallHolder(rootView, null);
        mSmallHolder.setOnSmallHolderListener(this);

        // touches on the video: taps, volume/brightness swipes, and dragging the small window
        mTouchHolder = new SmallVideoViewTouchHolder(rootView, parentRoot);
        // The touch holder reports taps and swipes to this holder, while small-window events go
        // straight to mSmallHolder. Its position state also backs getPortraitLeft, getPortraitTop
        // and layoutRestore.
        mTouchHolder.setOnVideoViewTouchListener(this);
        mTouchHolder.setOnSmallFullScreenSmallListener(this);
        mTouchHolder.setOnSmallViewEventListener(mSmallHolder);
        rlVideoView.setOnTouchListener(mTouchHolder);

        // These registrations are cleared in onDestroy. Without that, PlayerLive would keep
        // calling into a destroyed screen.
        PlayerLive.getIns().setOnAudioVideoListener(this);
        PlayerLive.getIns().setOnLocalVideoListener(this);
    }

    public void setReceiverLocalVideoHolder(ReceiverLocalVideoHolder receiverLocalVideoHolder) {
        this.receiverLocalVideoHolder = receiverLocalVideoHolder;
    }

    private LiveActivity getLiveActivity() {
        return (LiveActivity) getContext();
    }

    @Override
    public void setVDListener(IVDClickListener listener) {
        mVdBarHolder.setVDListener(listener);
        mSmallHolder.setVDListener(listener);
    }

    private IVDClickListener getListener() {
        return mVdBarHolder.getListener();
    }

    public void onRestoreInstanceState(Bundle bundle) {
        // Restores the saved small-window position from the bundle.
        mTouchHolder.layoutRestore(bundle);
    }

    @Override
    public void onRoomJoinSuccess() {
        // the camera the teacher may ask for is shown in the local preview
        PlayerLive.getIns().setLocalTextureVideoView(null);
        if (receiverLocalVideoHolder != null) {
            receiverLocalVideoHolder.setLocalTextureVideoView();
        }
        // Both flags are still false at this point, so the area shows loading until the room's
        // first audio or video notice arrives.
        processHaveAudioOpen();
    }

    @Override
    public void onRoomReconnect() {
        // Clearing both flags lets the next onReceiverAudio and onReceiverVideo act again, since
        // each of them only acts while its flag is false.
        mVdBarHolder.showAudioDefView(false);
        bReceiverAVNotify = false;
        bHaveVideoData = false;
        processLoadingView(true);
    }

    @Override
    public void onStop() {
        // While bResume is false, _processHaveAudioOpen shows loading regardless of the audio and
        // video flags.
        bResume = false;
    }

    @Override
    public void onResume() {
        bResume = true;
        // Restores the local camera preview only when the camera is open.
        if (PlayerLive.getIns().isVideoCameraOpen() && receiverLocalVideoHolder != null) {
            receiverLocalVideoHolder.restoreView();
        }
        // loading shows until the room's audio or video arrives again
        bHaveVideoData = false;
        // Clearing the flags makes the area show loading until the first notice after returning to
        // the foreground.
        bReceiverAVNotify = false;
        processHaveAudioOpen();
    }

    @Override
    public void onDestroy() {
        PlayerLive.getIns().setOnAudioVideoListener(null);
        PlayerLive.getIns().setOnLocalVideoListener(null);
    }

    @Override
    public void setOrientation(int orientation) {
        if (receiverLocalVideoHolder != null) {
            receiverLocalVideoHolder.setOrientation(orientation);
        }
        mTouchHolder.setOrientation(orientation);
    }

    /**
     * Class state shown in the title: 0 not started, 1 live, 2 paused, 3 ended.
     */
    public void updateStatus(int status) {
        // Any status other than 0 (not started) selects the audio default image. The view choice
        // is then recomputed.
        mVdBarHolder.setImgAudoiDefViewSelect(status != 0);
        processHaveAudioOpen();
    }

    // ------------------------------------------------------------------ layout

    @Override
    public void showNormalScreen() {
        // Normal screen hides both of the small-window controls and uses the same RM_ADPT_XY
        // render mode as full screen.
        show(true);
        mSmallHolder.setImgOpenVisibility(false);
        mSmallHolder.setRlScreenRightVisibility(false);
        mVideoView.setRenderMode(RenderMode.RM_ADPT_XY);
    }

    @Override
    public void showFullScreen() {
        // Fills the parent. The open-small button is shown so the document can be opened over the
        // video.
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mSmallHolder.setRlScreenRightVisibility(false);
        mSmallHolder.setImgOpenVisibility(true);
        mVideoView.setRenderMode(RenderMode.RM_ADPT_XY);
    }

    /**
     * The document is the full-screen content: the video shows as the small window when that
     * window is on.
     */
    public void showFullScreenSmallView() {
        IVDClickListener listener = getListener();
        // Only bit 8 of the uimode counts here. With it clear, the video stays hidden behind the
        // full-screen document.
        if (listener != null && (listener.getUIMode() & 8) == 8) {
            onFullScreenSmallView(true);
        }
    }

    /**
     * Shows (true) the video as a small window at its last place, or hides it (false).
     */
    public void onFullScreenSmallView(boolean isShow) {
        if (isShow) {
            // The height keeps a 16:9 ratio using integer division. For example, a width of 320
            // gives 320 * 9 / 16 = 180.
            int width = GenseeUtils.getWidth3to10Rate(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * 9 / 16);
            // Margins come from the touch holder, so the window reopens where it was last dragged.
            params.leftMargin = mTouchHolder.getPortraitLeft();
            params.topMargin = mTouchHolder.getPortraitTop();
            layout(params);
            show(true);
            // the small window is drawn over the full-screen document
            setInFrontOfAll();
            mVdBarHolder.dismissOwnBtn();
            mSmallHolder.setImgOpenVisibility(false);
            mSmallHolder.setRlScreenRightVisibility(true);
            // The small window uses center-crop rendering, while the normal and full screen use
            // RM_ADPT_XY.
            mVideoView.setRenderMode(RenderMode.RM_FILL_CENTER_CROP);
        } else {
            show(false);
            mSmallHolder.setRlScreenRightVisibility(false);
        }
    }

    public void setImgOpenSmallVisible(boolean visible) {
        mSmallHolder.setImgOpenVisibility(visible);
    }

    public void initSmallPosition() {
        mTouchHolder.initPosition();
    }

    public int getPortraitLeft() {
        return mTouchHolder.getPortraitLeft();
    }

    public int getPortraitTop() {
        return mTouchHolder.getPortraitTop();
    }

    public void setPortraitLeftAndTop(int left, int top) {
        mTouchHolder.setPortraitLeftAndTop(left, top);
    }

    public void setBottomAndLeftMargin(int bottom, int left) {
        mTouchHolder.setBottomAndLeftMargin(bottom, left);
    }

    // ------------------------------------------------------------------ float bars

    @Override
    public void showVideoFloatBtn(int state) {
        mVdBarHolder.showVideoFloatBtn(state);
    }

    @Override
    public void updateHand(String handTime, boolean isHand) {
        mVdBarHolder.updateHand(handTime, isHand);
    }

    @Override
    public void setImageHandVisible(boolean visible) {
        mVdBarHolder.setImageHandVisible(visible);
    }

    public void showRewardBtn(boolean show) {
        mVdBarHolder.showRewardBtn(show);
    }

    public void setFloatBottomBtnsVisible(boolean visible) {
        mVdBarHolder.setFloatBottomBtnsVisible(visible);
    }

    public void setFloatRightBtnsVisible(boolean visible) {
        mVdBarHolder.setFloatRightBtnsVisible(visible);
    }

    @Override
    public void continueShowBtn() {
        mVdBarHolder.continueShowBtn();
    }

    @Override
    public void delayDismissFloatBtns() {
        mVdBarHolder.delayDismissFloatBtns();
    }

    @Override
    public void continueShowBottomBtns() {
        mVdBarHolder.continueShowBottomBtns();
    }

    @Override
    public void delayDismissFloatBottomBtns() {
        mVdBarHolder.delayDismissFloatBottomBtns();
    }

    @Override
    public void dismissOwnBtn() {
        // This also hides the small-window holder's open button, not only the bar buttons.
        mVdBarHolder.dismissOwnBtn();
        mSmallHolder.dismissOpenSmallOwnBtn();
    }

    @Override
    public void dismisssFloatBtns() {
        mVdBarHolder.dismisssFloatBtns();
    }

    // ------------------------------------------------------------------ audio and video of the room

    public void onVideoStart() {
        // Marks audio as present but leaves bHaveVideoData unchanged. With no frame yet, the
        // recompute shows the audio picture, and the first onReceiverVideo then switches to the
        // video.
        post(new Runnable() {
            @Override
            public void run() {
                bReceiverAVNotify = true;
                renderDefault();
                mVdBarHolder.showAudioDefView(false);
                _processHaveAudioOpen();
            }
        });
    }

    public void onVideoEnd() {
        post(new Runnable() {
            @Override
            public void run() {
                // Clearing both flags and the picture makes the recompute show loading until audio
                // or video comes back.
                bHaveVideoData = false;
                bReceiverAVNotify = false;
                renderDefault();
                _processHaveAudioOpen();
            }
        });
    }

    @Override
    public void onReceiverAudio() {
        // only the first notice after a reset refreshes the view
        if (!bReceiverAVNotify) {
            // Only the first notice after a reset flips the flag and schedules a recompute. Later
            // audio notices do nothing until onVideoEnd, onCaching, onResume or onRoomReconnect
            // clears it.
            bReceiverAVNotify = true;
            processHaveAudioOpen();
        }
    }

    @Override
    public void onReceiverVideo() {
        // Frames are ignored while caching, and only the first frame after a reset counts. That
        // frame shows the video switch and schedules a recompute.
        if (!bHaveVideoData && !bReceiverAvCaching) {
            bHaveVideoData = true;
            mVdBarHolder.setImgVideoSwitchVisible(true);
            processHaveAudioOpen();
        }
    }

    @Override
    public void onCaching(final boolean isCaching) {
        post(new Runnable() {
            @Override
            public void run() {
                // When caching starts, the video switch is hidden unless the student has closed
                // the video, so the student can still reopen it. Both flags are cleared so that
                // notices arriving after caching count again.
                if (isCaching) {
                    if (!bVideoSwitchClicked) {
                        mVdBarHolder.setImgVideoSwitchVisible(false);
                    }
                    bHaveVideoData = false;
                    bReceiverAVNotify = false;
                }
                // The caching flag is stored only after the reset above. When caching ends it
                // becomes false, and the next frame passes the check in onReceiverVideo.
                bReceiverAvCaching = isCaching;
                _processHaveAudioOpen();
            }
        });
    }

    /**
     * Posts the recompute. Callers that already run inside a posted Runnable call
     * _processHaveAudioOpen directly instead.
     */
    private void processHaveAudioOpen() {
        post(new Runnable() {
            @Override
            public void run() {
                _processHaveAudioOpen();
            }
        });
    }

    /**
     * Picks the view from the flags: nothing without network; the paused view while the class is
     * paused; loading in the background or with neither audio nor video; the audio picture with
     * audio alone; else the video.
     */
    private void _processHaveAudioOpen() {
        LiveActivity activity = getLiveActivity();
        // With no network the views are left exactly as they are.
        if (activity.isNoNet()) {
            return;
        }
        if (activity.getLiveStatus() == BaseWatchActivity.LIVE_STATUS_PAUSE) {
            // Pausing clears bHaveVideoData, so after the pause the area shows the audio picture
            // or loading until the next frame.
            bHaveVideoData = false;
            mPauseView.setVisibility(View.VISIBLE);
            processLoadingView(false);
            mVdBarHolder.showAudioDefView(false);
            return;
        }
        mPauseView.setVisibility(View.GONE);
        // While the screen is in the background, loading always shows.
        if (!bResume) {
            processLoadingView(true);
            mVdBarHolder.showAudioDefView(false);
            return;
        }
        GenseeLog.d(TAG, "processHaveAudioOpen audio = " + bReceiverAVNotify + " video = " + bHaveVideoData);
        // Example: audio notified and no frame gives the audio picture. Neither flag set gives
        // loading. Any received frame gives the video, whatever the audio flag says.
        if (bReceiverAVNotify && !bHaveVideoData) {
            processLoadingView(false);
            mVdBarHolder.showAudioDefView(true);
        } else if (!bHaveVideoData) {
            processLoadingView(true);
            mVdBarHolder.showAudioDefView(false);
        } else {
            processLoadingView(false);
            mVdBarHolder.showAudioDefView(false);
            rlVideoView.setVisibility(View.VISIBLE);
        }
    }

    private void processLoadingView(boolean isLoading) {
        // The loading state is shown twice: as the bar's default view and as the activity's
        // progress view.
        mVdBarHolder.showDefView(isLoading);
        getLiveActivity().showLinLoadPbView(isLoading);
    }

    private void renderDefault() {
        mVideoView.renderDefault();
    }

    // ------------------------------------------------------------------ bar buttons

    @Override
    public void onVideoSwitchClick(View view) {
        // Clicks are ignored while reconnecting, so the switch and PlayerLive cannot disagree.
        if (PlayerLive.getIns().isReconnecting()) {
            return;
        }
        // a selected switch means the student has closed the video
        if (view.isSelected()) {
            // Reopening: the switch is deselected, video is requested from PlayerLive again and
            // the no-video notice is hidden.
            view.setSelected(false);
            PlayerLive.getIns().setVideoClose(false);
            llHaveNoVideo.setVisibility(View.GONE);
            bVideoSwitchClicked = false;
        } else {
            // Closing: the picture is cleared and the no-video notice is shown.
            // bVideoSwitchClicked then keeps the switch visible through caching.
            view.setSelected(true);
            PlayerLive.getIns().setVideoClose(true);
            renderDefault();
            llHaveNoVideo.setVisibility(View.VISIBLE);
            bVideoSwitchClicked = true;
        }
    }

    @Override
    public void onCameraSwitchClick(View v) {
        if (receiverLocalVideoHolder != null) {
            receiverLocalVideoHolder.doCameraSwitch();
        }
    }

    @Override
    public void onLocalVideoSwitchClick(View v) {
        // The button toggles first. A selected button means the local preview is hidden.
        v.setSelected(!v.isSelected());
        if (receiverLocalVideoHolder != null) {
            receiverLocalVideoHolder.showLocalVideoScreen(!v.isSelected());
        }
    }

    @Override
    public void onHandClick() {
        // Only logs.
        GenseeLog.d(TAG, "onHandClick");
    }

    @Override
    public void onRewardClick() {
        GenseeLog.d(TAG, "onRewardClick");
    }

    @Override
    public void onSwitchToFullScreen() {
        if (getListener() != null) {
            getListener().onSwitchToFull(1);
        }
    }

    @Override
    public void onShowFloatTitle(int visibility) {
        if (getListener() != null) {
            getListener().onFloatBtnShow(1, visibility);
        }
    }

    @Override
    public void onShowInputDialog() {
        getLiveActivity().showInputDialog();
    }

    @Override
    public void onContentSwitchClick() {
        if (getListener() != null) {
            getListener().onFullContentSwitch(1);
        }
    }

    // ------------------------------------------------------------------ touches

    @Override
    public void onVideoViewSingleClick() {
        mVdBarHolder.showFloatBtns();
        IVDClickListener listener = getListener();
        // The open-small buttons appear only in full screen with no small window showing. For
        // example, uimode 1 shows them and uimode 9 does not.
        if (listener != null && (listener.getUIMode() & 1) == 1 && (listener.getUIMode() & 8) != 8) {
            mSmallHolder.showOpenSmallFloatBtns();
        }
        // Hides the document's float buttons so that only the video's buttons stay on screen.
        getLiveActivity().dismissDocFloatButtons();
    }

    @Override
    public void onVideoViewDoubleClick() {
        long now = Calendar.getInstance().getTimeInMillis();
        // nLastTime is shared with the bar holder, so a second double tap within
        // DOUBLE_CLICK_TIME_INTERVAL of the last switch is ignored.
        if (now - mVdBarHolder.nLastTime >= mVdBarHolder.DOUBLE_CLICK_TIME_INTERVAL) {
            onSwitchToFullScreen();
            mVdBarHolder.nLastTime = now;
        }
    }

    /**
     * Volume and brightness swipes work while the video is the main view.
     */
    @Override
    public boolean isTouch() {
        IVDClickListener listener = getListener();
        // Volume and brightness swipes work only while isTop(1) holds.
        return listener != null && listener.isTop(1);
    }

    /**
     * The video can be dragged while it is the small window over the full-screen document.
     */
    @Override
    public boolean isMove() {
        IVDClickListener listener = getListener();
        if (listener == null) {
            return false;
        }
        int uiMode = listener.getUIMode();
        // Example: uimode 9 (bits 1 and 8) with the video not on top allows dragging, while uimode
        // 1 does not.
        return (uiMode & 1) == 1 && (uiMode & 8) == 8 && !listener.isTop(1);
    }

    @Override
    public void onSmallViewDoubleClick() {
        onContentSwitchClick();
    }

    @Override
    public void onFullScreenSmallMoveTo(int left, int top) {
        // Moves are dropped unless the video is the draggable small window.
        if (!isMove()) {
            return;
        }
        RelativeLayout.LayoutParams old = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        // The new params keep the old size but only the given margins. Any rules the old params
        // carried are dropped.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(old.width, old.height);
        params.leftMargin = left;
        params.topMargin = top;
        rootView.setLayoutParams(params);
    }

    // ------------------------------------------------------------------ small window buttons

    /**
     * Opens the document as a small window over the full-screen video.
     */
    @Override
    public void onOpenSmall() {
        if (getListener() != null) {
            getListener().onFullScreenVDClick(2, true);
        }
    }

    @Override
    public void onCloseSamll() {
        if (getListener() != null) {
            getListener().onFullScreenVDClick(1, false);
        }
    }

    @Override
    public void onSwitchSmall() {
        onContentSwitchClick();
    }

    // ------------------------------------------------------------------ the student's camera

    @Override
    public void onLocalVideoOpen() {
        // The local camera opens only while the screen is in the foreground and a local holder is
        // set.
        if (bResume && receiverLocalVideoHolder != null) {
            receiverLocalVideoHolder.onVideoOpen();
        }
    }

    @Override
    public void onLocalVideoClose() {
        getLiveActivity().videoCloseUI();
    }
}
