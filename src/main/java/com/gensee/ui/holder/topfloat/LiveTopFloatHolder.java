/*
 * Runs the title bar and overlays above a live class screen, and coordinates a video holder and a
 * document holder that trade the main and small positions in portrait and full-screen layouts. The
 * inherited uimode bit field decides which holder counts as top through isTop. layoutRestore,
 * onFullContentSwitch and onSwitchToFull read and rewrite that field, then lay out both holders to
 * match it. Clicks on the title icons and the More and Quality popups turn into calls on
 * PlayerLive and the hosting LiveActivity. A hand-up countdown, mic-invite dialogs with
 * record-permission handling and an auto-hiding tip banner all run through runnables posted on the
 * view. setVideoHolder and setDocHolder must be called before most callbacks, because many methods
 * use both holders without null checks.
 */
package com.gensee.ui.holder.topfloat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.permission.PermissionUtils;
import com.gensee.permission.PermissionsHelper;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.ui.holder.doc.AbstractLiveDocHolder;
import com.gensee.ui.holder.doc.ReceiverLiveDocHolder;
import com.gensee.ui.holder.idc.IdcBaseHolder;
import com.gensee.ui.holder.pad.PadMicHolder;
import com.gensee.ui.holder.video.AbstractLiveVideoHolder;
import com.gensee.ui.holder.video.ReceiverLiveVideoHolder;
import com.gensee.ui.view.popwindow.PopMore;
import com.gensee.ui.view.PopQuality;
import com.gensee.utils.AnimationUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeToast;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.ResManager;

/**
 * Acts as the listener for PopMore, PopQuality, the two content holders and room hand-up events,
 * so clicks from all of these arrive at this one object.
 */
public class LiveTopFloatHolder extends AbstractViewTopFloatHolder implements PopMore.OnMoreItemClick, IVDClickListener,
        PlayerLive.OnRoomHandupListener, PopQuality.OnQualityClick {
    protected static final String TAG = "LiveTopFloatHolder";
    public static final int TITLE_MAX_LAND = 25;
    public static final int TITLE_MAX_OR = 12;
    private View linMicBar;
    private RelativeLayout rlVideoHave;
    private ImageView ivVideoHaveClose;
    private TextView tvVideoHave;

    private PopMore popMore;
    private PopQuality popQuality;
    // Closing either popup schedules the delayed hide of the top view's float buttons.
    private final PopupWindow.OnDismissListener delayDismissTopFloatBtns = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Only the holder currently on top owns the float buttons the user sees, so only that
            // holder gets the delayed hide.
            if (isTop(1)) {
                mVideoHolder.delayDismissFloatBtns();
            } else {
                mdDocHolder.delayDismissFloatBtns();
            }
        }
    };
    private IdcBaseHolder mIdcHolder;

    private ImageView imgDanmaku;
    private View imgQuality;
    private ImageView imgMic;

    /**
     * Seconds left on the hand-up countdown, or 0 while the hand is down. Whichever holder goes
     * full screen is also given this value.
     */
    private int handCount = 0;
    /**
     * The last quality choice. It is passed into each new PopQuality so the popup opens on the
     * current selection, and it starts as HD.
     */
    private boolean isHD = true;

    private IVideoDocSwitcher switcher;

    private PadMicHolder mPadMicHolder;

    private AbstractLiveVideoHolder mVideoHolder;
    private AbstractLiveDocHolder mdDocHolder;

    private View lin_title_text;

    /**
     * True while the title bar has been animated out. showQualityWindow and showMoreWindow return
     * early while it is set.
     */
    private boolean bTitleBarExit = false;
    private boolean isHaveNewHongbao;

    public LiveTopFloatHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object param) {

        // The param must implement IVideoDocSwitcher, or this cast throws ClassCastException.
        switcher = (IVideoDocSwitcher) param;
        titleBar = findViewById(ResManager.getId("titleLayout"));
        // The back, more and title views are looked up inside titleBar, while the other views are
        // looked up from the root.
        imgBack = (ImageView) titleBar.findViewById(ResManager.getId("imgBack"));
        imgMore = (ImageView) titleBar.findViewById(ResManager.getId("imgMore"));
        txtTitle = (TextView) titleBar.findViewById(ResManager.getId("gs_tv_title"));

        lin_title_text = findViewById(R.id.lin_title_text);
        imgBack.setOnClickListener(this);
        imgMore.setOnClickListener(this);

        rlVideoHave = (RelativeLayout) findViewById(ResManager.getId("video_have_rl"));
        tvVideoHave = (TextView) findViewById(ResManager.getId("video_have_tv"));
        ivVideoHaveClose = (ImageView) findViewById(ResManager.getId("video_have_close_iv"));
        ivVideoHaveClose.setOnClickListener(this);
        imgDanmaku = (ImageView) findViewById(ResManager.getId("imgDanmaku"));
        imgDanmaku.setOnClickListener(this);

        imgQuality = findViewById(ResManager.getId("imgQuality"));
        imgQuality.setOnClickListener(this);

        // Registers with the PlayerLive singleton so that room hand-up changes reach onRoomHandup
        // and drive the countdown.
        PlayerLive.getIns().setOnRoomHandupListener(this);
        mPadMicHolder = new PadMicHolder(findViewById(R.id.pad_mic_rel), null);
    }

    @Override
    protected void initData(Object param) {

    }

    public void setVideoHolder(AbstractLiveVideoHolder videoHolder) {
        mVideoHolder = videoHolder;
        // Points the holder's clicks back at this object through IVDClickListener. mVideoHolder is
        // read without null checks in many methods after this.
        mVideoHolder.setVDListener(this);
    }

    public void setDocHolder(AbstractLiveDocHolder docHolder) {
        mdDocHolder = docHolder;
        mdDocHolder.setVDLisener(this);
    }

    public void setIdcHolder(IdcBaseHolder idcHolder) {
        // Hides the previous holder when a different holder, or null, replaces it. Passing the
        // same holder again leaves it visible.
        if (mIdcHolder != null && !mIdcHolder.equals(idcHolder)) {
            mIdcHolder.show(false);
        }
        mIdcHolder = idcHolder;
    }

    @Override
    public void onClick(View v) {
        // The superclass sees every click first. Ids here are resolved at runtime through
        // ResManager, so they are compared in an if/else chain rather than a switch.
        super.onClick(v);
        if (v.getId() == ResManager.getId("video_have_close_iv")) {
            rlVideoHave.setVisibility(View.GONE);
            // Also cancels the five-second auto-hide that showAutoCloseTip may have posted.
            removeCallbacks(videoHaveRunnable);
        } else if (v.getId() == ResManager.getId("imgDanmaku")) {
            // The toggled selected state is the flag that showDanmaku receives.
            imgDanmaku.setSelected(!imgDanmaku.isSelected());
            ((LiveActivity) getContext()).showDanmaku(imgDanmaku.isSelected());
        } else if (v.getId() == ResManager.getId("imgMore")) {
            showMoreWindow(v);
        } else if (v.getId() == ResManager.getId("gs_imgMic")) {
            PlayerLive.getIns().acceptOpenMic(false);
        } else if (v.getId() == ResManager.getId("imgQuality")) {
            showQualityWindow(v);
        }
    }

    public void showQualityWindow(View v) {
        // No popup opens while the title bar is animated out.
        if (bTitleBarExit) {
            return;
        }
        // A new popup is built on every call with the current isHD. It replaces the earlier
        // reference, which dismissPopMore later reads.
        popQuality = new PopQuality(getContext(), this, isHD);
        popQuality.setOnDismissListener(delayDismissTopFloatBtns);
        if (!popQuality.isShowing()) {
            popQuality.showWindow(v);
            // Keeps the top holder's float buttons up while the popup is open. The dismiss
            // listener then schedules their hide again.
            if (isTop(1)) {
                mVideoHolder.continueShowBtn();
            } else {
                mdDocHolder.continueShowBtn();
            }
        }
    }

    public void showMoreWindow(View v) {
        if (bTitleBarExit) {
            return;
        }
        boolean bNeedDelay = false;
        // Only an opening from the imgMore button keeps the float buttons shown. Other anchor
        // views skip that step.
        if (v.getId() == ResManager.getId("imgMore")) {
            bNeedDelay = true;
        }
        popMore = new PopMore(getContext(), this);
        popMore.setOnDismissListener(delayDismissTopFloatBtns);
        if (!popMore.isShowing()) {
            // The popup always anchors to imgMore, whatever view was passed in.
            popMore.showWindow(imgMore, true);
            if (bNeedDelay) {
                if (isTop(1)) {
                    mVideoHolder.continueShowBtn();
                } else {
                    mdDocHolder.continueShowBtn();
                }
            }

        }
    }

    private void showHand() {
        // Both holders show the hand icon, so it stays visible whichever holder is on top.
        mVideoHolder.setImageHandVisible(true);
        mdDocHolder.setImageHandVisible(true);
    }

    @Override
    public void showFullScreen(boolean full) {
        if (full) {
            rootView.setLayoutParams(getFullParam());
        } else {
            // Leaving full screen clears bit 8, which onFullScreenVDClick sets when a holder opens
            // its full-screen small view.
            uimode &= ~8;
            rootView.setLayoutParams(getTopLayoutParam());
        }
        // Either direction of the switch stores -1 for both saved small-window margins.
        PreferUtil.getIns().putInt("KEY_PIP_TOP_MARGIN", -1);
        PreferUtil.getIns().putInt("KEY_PIP_LEFT_MARGIN", -1);
        super.showFullScreen(full);
    }

    public void receiveState(int state) {
        // The default key covers unknown states, so any value outside 0..3 shows the not-started
        // icon.
        String key = "eschool_class_unstart";
        switch (state) {
            case 0:
                key = "eschool_class_unstart";
                break;
            case 1:
                key = "eschool_class_ing";
                // Only the in-progress and paused states reveal the hand button. The other states
                // leave it as it was.
                showHand();
                break;
            case 2:
                key = "eschool_class_pause";
                showHand();
                break;
            case 3:
                key = "eschool_class_end";
                break;
            default:
                break;
        }
        Drawable drawable = ResManager.getDrawable(key);
        // setCompoundDrawables draws nothing without bounds, so the icon is sized to its intrinsic
        // width and height before it is placed right of the title.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        txtTitle.setCompoundDrawables(null, null, drawable, null);

        // The video holder is assumed to be a ReceiverLiveVideoHolder here; any other subclass
        // throws ClassCastException.
        if (mVideoHolder != null) {
            ((ReceiverLiveVideoHolder) mVideoHolder).updateStatus(state);
        }
    }

    public void dismissPopMore() {
        // Only a popup that is still showing is dismissed and dropped. A popup the user already
        // closed keeps its reference until the next show replaces it.
        if (popMore != null && popMore.isShowing()) {
            popMore.dismiss();
            popMore = null;
        }

        if (popQuality != null && popQuality.isShowing()) {
            popQuality.dismiss();
            popQuality = null;
        }
    }

    private Runnable micTimeRunnable;

    abstract class MyRunnable implements Runnable {
        protected int intTmp;

    }

    private Runnable handUpdateRunnable;

    private MyRunnable micVlolumeRun;

    private void closeMicLevel() {
        mPadMicHolder.setMicVisible(false);
    }

    public void showMicLevel() {
        mPadMicHolder.setMicVisible(true);
    }

    public void showAutoCloseTip(final String msg, final boolean needAutoClose) {
        // Posting lets callers on any thread use this method, because the view work runs on the UI
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                // Removing the pending hide first restarts the five-second timer when a new tip
                // replaces one that is already shown.
                removeCallbacks(videoHaveRunnable);
                tvVideoHave.setText(msg);
                rlVideoHave.setVisibility(View.VISIBLE);

                if (needAutoClose) {
                    postDelayed(videoHaveRunnable, 5 * 1000);
                }
                // The close icon appears only with auto-closing tips. A persistent tip keeps the
                // icon invisible, but it still takes up its space.
                ivVideoHaveClose.setVisibility(needAutoClose ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }
    
    private Runnable videoHaveRunnable = new Runnable() {
        @Override
        public void run() {
            rlVideoHave.setVisibility(View.GONE);
        }
    };

    @Override
    public void onRoomHandup(boolean isHandup) {
        onHandup(isHandup);
    }

    private void onHandup(boolean isHandup) {
        if (isHandup) {
            // A positive stored HAND_STATUS resumes the countdown from that value and is consumed
            // by writing -1. Otherwise the count starts at 60. For example, a stored 25 counts
            // 25..0, and a stored -1 counts 60..0.
            int resultTime = PreferUtil.getIns().getInt("HAND_STATUS");
            if (resultTime <= 0) {
                handCount = 60;
            } else {
                handCount = resultTime;
                PreferUtil.getIns().putInt("HAND_STATUS", -1);
            }
            // Cancelling before posting means only one copy of the runnable is queued, so the
            // count never drops two steps per second.
            removeCallbacks(handUpdateRunnable);
            updateHandTime(0);
        } else {
            removeCallbacks(handUpdateRunnable);
            handCount = 0;
            // Clears the hand text on both holders, because either one may be on top.
            mVideoHolder.updateHand("", false);
            mdDocHolder.updateHand("", false);
        }
    }

    private void updateHandTime(long delay) {
        // The runnable is built once and reused, so removeCallbacks with the same instance can
        // cancel it.
        if (handUpdateRunnable == null) {
            // Counts the hand-up time down once per second, then lowers the hand
            handUpdateRunnable = new Runnable() {
                public void run() {
                    GenseeLog.d(TAG, "updateHandTime " + handCount);
                    if (isTop(1)) {
                        mVideoHolder.updateHand(String.valueOf(handCount), true);
                    } else {
                        mdDocHolder.updateHand(String.valueOf(handCount), true);
                    }
                    // The count is shown before it is decremented. Starting from 60, the ticks
                    // show 60 down to 0 over about a minute, and then the hand is lowered through
                    // PlayerLive.
                    if (handCount > 0) {
                        handCount--;
                        postDelayed(this, 1000);
                    } else {
                        PlayerLive.getIns().roomHandlUp(false);
                    }
                }
            };
        }
        // onHandup passes 0, so the first tick runs on the next pass of the message loop.
        postDelayed(handUpdateRunnable, delay);
    }

    @Override
    public void layoutRestore() {
        // Nothing is laid out until the doc holder is attached. The video holder is used unchecked
        // after this point.
        if (mdDocHolder == null) {
            return;
        }
        // The doc holder's current params are read before any change so the non-top holder can
        // reuse them in portrait.
        RelativeLayout.LayoutParams layParam = mdDocHolder.getLayoutParam();
        // With bit 1 set, both holders go full screen and only one is shown. For example, uimode 3
        // shows video and hides doc, and the doc small view opens only if bit 8 is also set.
        if ((uimode & 1) == 1) {
            mVideoHolder.showFullScreen();
            mVideoHolder.showVideoFloatBtn(3);
            mdDocHolder.showDocFloatBtn(3);
            mdDocHolder.showFullScreen();
            if ((uimode & 2) == 2) {
                mVideoHolder.show(true);
                mdDocHolder.show(false);
                processFullScreenVDSmallViewByUIMode(2);
            } else {
                mVideoHolder.show(false);
                mdDocHolder.show(true);
                processFullScreenVDSmallViewByUIMode(1);
            }
        } else {
            mVideoHolder.showNormalScreen();
            mdDocHolder.showNormalScreen();
            // In portrait, bit 4 gives video the top params and doc its saved params. With uimode
            // 0 the roles swap: doc takes the top slot with float buttons mode 1, and video takes
            // the doc's old params.
            if ((uimode & 4) == 4) {
                mVideoHolder.layout(getTopLayoutParam());
                mVideoHolder.showVideoFloatBtn(1);
                mdDocHolder.layout(layParam);
                mdDocHolder.showDocFloatBtn(2);
            } else {
                mVideoHolder.layout(layParam);
                mVideoHolder.showVideoFloatBtn(2);
                mdDocHolder.show(true);
                mdDocHolder.showDocFloatBtn(1);
                mdDocHolder.layout(getTopLayoutParam());
            }
        }
    }

    @Override
    public void onItemSendErrorMsg() {
        // An error report chosen in the More popup opens the diagnose dialog.
        showDiagnoseDialog(true);
    }

    // vdType: 1 = video, 2 = doc; uimode bits: 1 fullscreen, 2 video on top in fullscreen, 4 video on top in portrait
    @Override
    public boolean isTop(int vdType) {
        // Reads through getUIMode instead of the field. For example, uimode 1 makes doc top
        // because bit 2 is clear, uimode 4 makes video top, and any vdType other than 1 or 2
        // returns false.
        int uimode = getUIMode();
        if (vdType == 2) {
            if ((uimode & 1) == 1) {
                return (uimode & 2) != 2;
            }
            return (uimode & 4) != 4;
        } else if (vdType == 1) {
            if ((uimode & 1) == 1) {
                return (uimode & 2) == 2;
            }
            return (uimode & 4) == 4;
        }
        return false;
    }

    public boolean onBackNorScreen() {
        GenseeLog.i(TAG, "onBackNorScreen");
        // When showDiagnoseDialog(false) returns true, that call consumes the back press and
        // nothing else changes.
        if (showDiagnoseDialog(false)) {
            return true;
        }

        Activity act = (Activity) getContext();
        // Only full screen is unwound here. In portrait the method returns false, so the caller
        // handles back itself.
        if ((uimode & 1) == 1) {
            uimode &= ~1;
            // When the activity already requests portrait, requesting it again would change
            // nothing, so LiveActivity is asked to lay out the normal screen directly.
            if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                ((LiveActivity) getContext()).showNorScreen(uimode);
            } else {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Float buttons on both holders are shown and then scheduled to hide, so they appear
            // once after leaving full screen.
            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();
            mdDocHolder.continueShowBtn();
            mdDocHolder.delayDismissFloatBtns();
            imgMore.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void onQuality(boolean isHD) {
        this.isHD = isHD;
        // The quality icon is marked selected while the stream is not HD.
        imgQuality.setSelected(!isHD);
        PlayerLive.getIns().switchQuality(isHD);
    }

    @Override
    public void onSelectIdc() {
        if (mIdcHolder != null)
            mIdcHolder.selectIdc();
    }

    @Override
    public void onFloatBtnShow(int vdType, int show) {
        // Only events from the top holder move the title bar. A show value of 0 brings it back and
        // re-enables the popups. Any other value starts the enterBottom2Up animation and marks the
        // bar as exiting, unless it is already gone.
        if (isTop(vdType)) {
            if (show == 0) {
                bTitleBarExit = false;
                onTitleBarShow();
            } else {
                if (titleBar.getVisibility() == View.GONE) {
                    return;
                }
                bTitleBarExit = true;
                AnimationUtils.enterBottom2Up(titleBar);
            }
        }
    }

    private void onTitleBarShow() {

        // A bar that is already visible is not animated again.
        if (titleBar.getVisibility() != View.VISIBLE) {
            titleBar.setVisibility(View.VISIBLE);
            AnimationUtils.enterUp2Bottom(titleBar);
        }
    }

    @Override
    public void onFullScreenVDClick(int vdType, boolean fullScreen) {
        if (fullScreen) {
            uimode |= 8;
        } else {
            uimode &= ~8;
        }
        // Only a pair of receiver holders has small views to manage. With other holder types, only
        // bit 8 changes.
        if (mdDocHolder instanceof ReceiverLiveDocHolder && mVideoHolder instanceof ReceiverLiveVideoHolder) {
            if (vdType == 2) {
                // When doc goes full, its small position is reset, and the video's open-small icon
                // is hidden while doc stays full and shown again when it leaves.
                if (fullScreen) {
                    ((ReceiverLiveDocHolder) mdDocHolder).initSmallPosition();
                }
                ((ReceiverLiveVideoHolder) mVideoHolder).setImgOpenSmallVisible(!fullScreen);
            } else if (vdType == 1) {
                if (fullScreen) {
                    ((ReceiverLiveVideoHolder) mVideoHolder).initSmallPosition();
                }
                ((ReceiverLiveDocHolder) mdDocHolder).setImgOpenSmallVisible(!fullScreen);
            }
        }
        processFullScreenVDSmallView(vdType, fullScreen);
    }

    private void processFullScreenVDSmallView(int vdType, boolean fullScreen) {
        if (mdDocHolder instanceof ReceiverLiveDocHolder && mVideoHolder instanceof ReceiverLiveVideoHolder) {
            if (vdType == 2) {
                ((ReceiverLiveDocHolder) mdDocHolder).onFullScreenSmallView(fullScreen);
            } else if (vdType == 1) {
                ((ReceiverLiveVideoHolder) mVideoHolder).onFullScreenSmallView(fullScreen);
            }
        }
    }

    @Override
    public void onFullContentSwitch(int dvType) {
        // Runs 150 ms later and only in landscape. In portrait the swap is dropped.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!GenseeUtils.isLandscape(getContext())) {
                    return;
                }
                // With bit 2 set, video is the current content, so it is hidden, bit 2 is cleared
                // and doc takes full screen with the hand count. Video then becomes the small view
                // through processSmallFullContentSwitch(1).
                boolean isVDTop = (getUIMode() & 2) == 2;
                if (isVDTop) {
                    // Closes the doc's small view before doc becomes the main content.
                    processFullScreenVDSmallView(2, false);

                    mVideoHolder.show(false);
                    updateUIMode(2, false);
                    // The hand text goes to the holder that becomes full and is visible only while
                    // handCount is non-zero.
                    mdDocHolder.updateHand(handCount + "", handCount != 0);
                    mdDocHolder.showFullScreen();
                    mdDocHolder.show(true);
                    processSmallFullContentSwitch(1);
                    mdDocHolder.continueShowBtn();
                    mdDocHolder.delayDismissFloatBtns();
                    mVideoHolder.dismissOwnBtn();
                } else {
                    processFullScreenVDSmallView(1, false);

                    mdDocHolder.show(false);
                    updateUIMode(2, true);
                    mVideoHolder.updateHand(handCount + "", handCount != 0);
                    mVideoHolder.showFullScreen();
                    mVideoHolder.show(true);
                    processSmallFullContentSwitch(2);
                    mVideoHolder.continueShowBtn();
                    mVideoHolder.delayDismissFloatBtns();
                    mdDocHolder.dismissOwnBtn();
                }
                processShowDocLabel();
            }
        }, 150);
    }

    public void processShowDocLabel() {
    }

    private void processSmallFullContentSwitch(int type) {
        // The type names the holder that becomes the small view: 1 for video, 2 for doc. In full
        // screen with bit 8 set, that holder takes over the other holder's portrait left and top.
        if (type == 1) {
            processFullScreenVDSmallViewByUIMode(1);
            if ((uimode & 1) == 1) {
                if ((uimode & 8) == 8) {
                    if (mVideoHolder instanceof ReceiverLiveVideoHolder && mdDocHolder instanceof ReceiverLiveDocHolder) {
                        int portraitLeft = ((ReceiverLiveDocHolder) mdDocHolder).getPortraitLeft();
                        int portraitTop = ((ReceiverLiveDocHolder) mdDocHolder).getPortraitTop();
                        ((ReceiverLiveVideoHolder) mVideoHolder).setPortraitLeftAndTop(portraitLeft,
                                portraitTop);
                    }
                }
            }
        } else {
            processFullScreenVDSmallViewByUIMode(2);
            if ((uimode & 1) == 1) {
                if ((uimode & 8) == 8) {
                    if (mdDocHolder instanceof ReceiverLiveDocHolder && mVideoHolder instanceof ReceiverLiveVideoHolder) {
                        int portraitLeft = ((ReceiverLiveVideoHolder) mVideoHolder).getPortraitLeft();
                        int portraitTop = ((ReceiverLiveVideoHolder) mVideoHolder).getPortraitTop();
                        ((ReceiverLiveDocHolder) mdDocHolder).setPortraitLeftAndTop(portraitLeft,
                                portraitTop);
                    }
                }
            }
        }
    }

    @Override
    public void onSwitchToFull(int vdType) {
        GenseeLog.i(TAG, "onSwitchToFull type:" + vdType + ",uimode:" + uimode + ",mCurrentOrient:" + mCurrentOrient);
        // Already in full screen, a switch request swaps the content instead of rotating.
        if ((uimode & 1) == 1) {
            onFullContentSwitch(2);
            return;
        }
        // Records through updateUIMode(2, ...) whether the video (vdType 1) is the content going
        // full screen. The requested holder then gets the hand count.
        updateUIMode(2, vdType == 1);
        if (vdType == 1) {
            mVideoHolder.updateHand(handCount + "", handCount != 0);
        } else {
            mdDocHolder.updateHand(handCount + "", handCount != 0);
        }

        // On all-in-one PCs no orientation is requested. A landscape Configuration is passed
        // straight to LiveActivity.onConfigurationChanged instead.
        if (GenseeUtils.isAllInOnePC(getContext())) {
            Configuration configuration = new Configuration();
            configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
            ((LiveActivity) getContext()).onConfigurationChanged(configuration);
        } else {
            Activity act = (Activity) getContext();
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void onAudioMicOpen() {
        post(new Runnable() {
            @Override
            public void run() {
                GenseeToast.showToast(getContext(), getString(ResManager.getStringId("gs_audio_opened")), true, ResManager.getDrawableId("gs_warming_bg"), 0);
                mVideoHolder.onMicOpen();
                showMicLevel();
            }
        });
    }

    public void onAudioMicClose() {
        post(new Runnable() {
            @Override
            public void run() {
                closeMicLevel();
                GenseeToast.showToast(getContext(), getString(ResManager.getStringId("gs_audio_closed")), true, ResManager.getDrawableId("gs_warming_bg"), 0);
            }
        });
    }

    public void onAudioMicInvite(final boolean bInvite) {
        post(new Runnable() {
            @Override
            public void run() {
                // A withdrawn invite closes any open custom dialog and restores the camera invite
                // state.
                if (bInvite) {
                    ((BaseActivity) getContext()).showDialog(
                            "",
                            getString(ResManager.getStringId("gs_reminder_open_mic_normal")),
                            getString(ResManager.getStringId("gs_accept_mic_refuse")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface btndialog, int which) {
                                    // Refusing closes the mic and then restores the camera invite
                                    // state.
                                    btndialog.dismiss();
                                    PlayerLive.getIns().micControl(false);
                                    PlayerLive.getIns().restoreVideoCameraInvite();
                                }
                            }, getString(ResManager.getStringId("gs_accept_mic_open")), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface btndialog, int which) {
                                    btndialog.dismiss();
                                    // If record permission was already requested and is still
                                    // denied, a message is shown instead of asking again. The
                                    // first denial triggers the request.
                                    if (PermissionUtils.isRecordAudioPermissionDenied(getContext())) {
                                        if (PermissionUtils.isRecordPermissionRequested()) {
                                            ((BaseActivity) getActivity()).showCancelErrMsg(
                                                    getString(R.string.package_no_record_perssmion), getString(R.string.gs_i_known));
                                        } else {
                                            requestRecordPermission();
                                        }
                                    } else {
                                        PlayerLive.getIns().micControl(true);
                                        PlayerLive.getIns().restoreVideoCameraInvite();
                                    }
                                }
                            }, null);
                } else {
                    ((BaseActivity) getContext()).cancelCustomDialog();
                    PlayerLive.getIns().restoreVideoCameraInvite();
                }
            }
        });
    }

    private void requestRecordPermission() {
        ((BaseActivity) getActivity()).setRecordPermissionCallback(new BaseActivity.RecordPermissionCallback() {
            @Override
            public void onSuccess() {
                GenseeLog.i(TAG, "requestRecordPermission onSuccess");
                PlayerLive.getIns().micControl(true);
                PlayerLive.getIns().restoreVideoCameraInvite();
            }

            @Override
            public void onFail() {
                GenseeLog.w(TAG, "requestRecordPermission onFail");
                PlayerLive.getIns().restoreVideoCameraInvite();
            }
        });
        PermissionsHelper.requestRecordAudioPermission(getActivity());
    }

    private void processFullScreenVDSmallViewByUIMode(int vdType) {
        // A small view is processed only when both bit 1 and bit 8 are set. A vdType other than 1
        // or 2 does nothing.
        if ((uimode & 1) == 1) {
            if ((uimode & 8) == 8) {
                if (vdType == 2) {
                    processFullScreenVDSmallView(2, true);
                } else if (vdType == 1) {
                    processFullScreenVDSmallView(1, true);
                }
            }
        }
    }

    private void processSmallVideoPosition() {
        if (mVideoHolder instanceof ReceiverLiveVideoHolder) {
            if ((uimode & 1) == 1 && (uimode & 2) == 2) {
                ((ReceiverLiveVideoHolder) mVideoHolder).setBottomAndLeftMargin(0, 0);
            } else {
                ((ReceiverLiveVideoHolder) mVideoHolder).setBottomAndLeftMargin(0, 0);
            }
        }
    }

    public interface IVideoDocSwitcher {

        void onVideoTop(boolean bVideoTop);

    }
}
