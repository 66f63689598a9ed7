/*
 * Builds and drives the tablet title bar for a live session and keeps the video and document panes
 * in step with it through the uimode bit field. onMessage turns numbered room events into calls on
 * the video holder, document holder and hand holder, which must first be set through
 * setVideoHolder and setDocHolder. The hand-raise countdown lives in handCount, is shown by a
 * Runnable that reposts itself every second, and is saved to preferences on reconnect so it can
 * resume. Mic level updates go through a single-thread executor that exists only between the
 * mic-open and mic-close events. Orientation handling swaps the parent's small and big layouts
 * depending on a persisted fix-orientation flag.
 */
package com.gensee.ui.holder.pad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.routine.UserInfo;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.HandHolder;
import com.gensee.ui.holder.IPadVDClickListener;
import com.gensee.ui.holder.idc.IdcBaseHolder;
import com.gensee.ui.holder.topfloat.AbstractViewTopFloatHolder;
import com.gensee.ui.view.PadDiagnoseDialog;
import com.gensee.utils.AnimationUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeToast;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.ResManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * pad标题栏
 */
public class PadTopFloatHolder extends AbstractViewTopFloatHolder implements
        HandHolder.OnHandHolderListener, IPadVDClickListener, OnFixOrientationListener,
        PlayerLive.OnRoomHandupListener, PadPopMore.OnMoreItemClick {

    private String TAG = "PadTopFloatHolder";

    /**
     * Not assigned in this class; the diagnose panel is shown through diagnoseHolder instead.
     */
    protected PadDiagnoseDialog diagnoseDialog;
    private PadDiagnoseHolder diagnoseHolder;
    private boolean isHaveNewHongbao;
    private IdcBaseHolder mIdcHolder;
    private PadIdcResultHolder mPadIdcResultHolder;

    private TextView txtStatus;// 状态
    // 举手
    private HandHolder mHandHolder;

    private PadFullScreenChatHolder padFullScreenChatHolder;

    private Runnable handUpdateRunnable;

    /**
     * Seconds left in the hand-raise countdown; 0 means no hand is raised, and the video and
     * document labels use that to decide whether to show it.
     */
    private int handCount = 0;
    private PadReceiverLiveVideoHolder mVideoHolder;
    private PadReceiverLiveDocHolder mdDocHolder;

    private View relTmpTitleBar;
    private View relTmpTitleBottomBar;
    /**
     * Persisted under FIXORIENTATION and defaulting to true; decides whether the small and big
     * orientation layouts are swapped.
     */
    private boolean fixOrientation;

    private PadPopMore padPopMore;

    public PadTopFloatHolder(View rootView, Object data) {
        super(rootView, data);
        // Orientation 0 makes onSwitchToFull enter full screen through the activity instead of
        // forcing portrait.
        mCurrentOrient = 0;
        fixOrientation = PreferUtil.getIns().getBoolean("FIXORIENTATION", true);
    }

    public PadIdcHolder getPadIdcHolder() {
        return (PadIdcHolder) mIdcHolder;
    }

    @Override
    public void switchFixOrientation() {
        // Flips the flag and writes it back at once, so the choice survives a restart of the
        // screen.
        fixOrientation = !fixOrientation;
        PreferUtil.getIns().putBoolean("FIXORIENTATION", fixOrientation);
    }

    @Override
    public void onRoomHandup(boolean isHandup) {
        onHandup(isHandup);
    }

    private void onHandup(boolean isHandup) {
        if (isHandup) {
            // A positive stored value is a countdown saved on reconnect; it is resumed and the
            // store is set to -1 so it is used only once. A value of 0 or below starts a fresh
            // 60-second countdown.
            handCount = PreferUtil.getIns().getInt("HAND_STATUS");
            if (handCount <= 0) {
                handCount = 60;
            } else {
                PreferUtil.getIns().putInt("HAND_STATUS", -1);
            }
            // Removes any countdown already posted so two Runnables never decrement handCount at
            // once.
            removeCallbacks(handUpdateRunnable);
            updateHandTime(0);
        } else {
            // Lowering the hand stops the countdown and clears the label on all three holders.
            removeCallbacks(handUpdateRunnable);
            handCount = 0;
            mVideoHolder.updateHand("", false);
            mdDocHolder.updateHand("", false);
            mHandHolder.updateHand("", false);
        }
    }

    @Override
    public void onItemSendErrorMsg() {
        // Opens the diagnose panel and hides the full-screen title bar, in that order, after the
        // error-report item is chosen in the more menu.
        showDiagnoseDialog(true);
        showFullscreenTitle(false);
    }

    @Override
    public boolean showDiagnoseDialog(boolean bShow) {
        if (bShow) {
            diagnoseHolder.show(true);
        } else {
            diagnoseHolder.show(false);
        }
        // Returns false whether the panel is shown or hidden.
        return false;
    }

    @Override
    public void onSelectIdc() {
        // The IDC holder is only created in initComp, so this guards calls made before it.
        if (null != mIdcHolder) {
            mIdcHolder.selectIdc();
        }
        showFullscreenTitle(false);
    }

    /**
     * Lets the level event hand an int to one reusable Runnable; intTmp holds the latest level
     * when it runs.
     */
    abstract class MyRunnable implements Runnable {
        protected int intTmp;
    }

    private MyRunnable micVlolumeRun;
    private ExecutorService threadPool;

    private void closeMicLevel() {
        // shutdownNow drops any queued level updates; clearing the reference lets showMicLevel
        // build a new pool next time.
        if (null != threadPool && !threadPool.isShutdown()) {
            threadPool.shutdownNow();
            threadPool = null;
        }
    }

    private void showMicLevel() {
        // Creates the pool only if none is live, so repeated mic-open events share one worker
        // thread.
        if (null == threadPool || threadPool.isShutdown()) {
            threadPool = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    public void onMessage(int event, Object s, Bundle b) {
        switch (event) {
            case 1000: // 加入房间结果
                // Both panes restart their float-button auto-hide timers on every join result,
                // successful or not.
                mVideoHolder.delayDismissFloatBtns();
                mdDocHolder.delayDismissFloatBtns();

                int code = (Integer) s;
                // Code 0 means the join succeeded; if uimode already has the full-screen bit, the
                // activity is told to enter full screen with the current mode.
                if (code == 0) {
                    mVideoHolder.onRoomJoinSuccess();
                    mdDocHolder.onRoomJoinSuccess();
                    if ((uimode & 1) == 1) {
                        ((PadReceiverActivity) getContext()).showFullScreen(uimode);
                    }

                }
                GenseeUtils.autoSendCrashLog(getContext());
                break;
            case 1009: // 重连
                // Saves the seconds left so the countdown can resume after rejoining instead of
                // restarting at 60.
                if (handCount > 0) {
                    PreferUtil.getIns().putInt("HAND_STATUS", handCount);
                }

                // Forces the title bar visible and reapplies the layout for the current uimode
                // before both panes handle the reconnect.
                titleBar.setVisibility(View.VISIBLE);
                layoutRestore();
                mVideoHolder.onRoomReconnect();
                mdDocHolder.onRoomReconnect();
                break;
            // Same handling as a raised hand in onHandup: resume a saved countdown or start from
            // 60.
            case 1004:
                handCount = PreferUtil.getIns().getInt("HAND_STATUS");
                if (handCount <= 0) {
                    handCount = 60;
                } else {
                    PreferUtil.getIns().putInt("HAND_STATUS", -1);
                }
                removeCallbacks(handUpdateRunnable);
                updateHandTime(0);
                break;
            // Same handling as a lowered hand in onHandup.
            case 1005:
                removeCallbacks(handUpdateRunnable);
                handCount = 0;
                mVideoHolder.updateHand("", false);
                mdDocHolder.updateHand("", false);
                mHandHolder.updateHand("", false);
                break;
            case 1007:
                // The payload is a Byte, unboxed and widened to the int status codes 0, 1 and 2
                // used by updateStatus.
                updateStatus((Byte) s);
                break;
            case 1006:
                updateTitle((String) s, 0);
                break;
            case 2000:
                mVideoHolder.onVideoStart();
                break;
            case 2001:
                mVideoHolder.onVideoEnd();
                break;
            case 2004:
                mVideoHolder.videoUnDisplay();
                break;
            case 3000:
                mVideoHolder.onMicOpen();
                // The level pool is started only after the mic opens, so level events before that
                // are dropped.
                showMicLevel();
                break;
            case 3001:
                closeMicLevel();
                // A null payload or true shows the audio-closed toast; an explicit false closes
                // the mic silently.
                if (s == null || (Boolean) s) {
                    GenseeToast.showToast(getContext(), getString(R.string.gs_audio_closed), true,
                            R.drawable.gs_warming_bg, 0);
                }
                mVideoHolder.onMicClose();
                break;
            case 3002:
                // The Runnable is created once and reused; each level event overwrites intTmp and
                // submits it again.
                if (null == micVlolumeRun) {
                    micVlolumeRun = new MyRunnable() {
                        @Override
                        public void run() {
                            mVideoHolder.onLevel(intTmp);
                        }
                    };
                }
                micVlolumeRun.intTmp = (Integer) s;
                // Levels are posted only while the pool from event 3000 is running.
                if (null != threadPool && !threadPool.isShutdown()) {
                    threadPool.submit(micVlolumeRun);
                }

                break;
            case 2005:
                if (null != mVideoHolder) {
                    mVideoHolder.activedSelf((Boolean) s);
                    // When this user's video becomes active while in full screen with the document
                    // on top, the video is put into the small full-screen window through
                    // onFullScreenVDClick.
                    if ((Boolean) s && (uimode & 1) == 1
                            && (uimode & 2) != 2) {
                        onFullScreenVDClick(1, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts or resumes the countdown after delay milliseconds; the Runnable is built once and
     * reused afterwards.
     */
    private void updateHandTime(long delay) {
        if (null == handUpdateRunnable) {
            handUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    // The count goes to whichever pane is on top, and always to the title-bar hand
                    // holder.
                    if (isTop(1)) {
                        mVideoHolder.updateHand("" + handCount, true);
                    } else {
                        mdDocHolder.updateHand("" + handCount, true);
                    }
                    mHandHolder.updateHand("" + handCount, true);

                    // Counts down once a second; for example, starting at 60, the label reads 60,
                    // 59 and so on, and when it reaches 0 the hand is lowered in the room.
                    if (handCount > 0) {
                        handCount--;
                        postDelayed(this, 1000);
                    } else {
                        PlayerLive.getIns().roomHandlUp(false);
                    }
                }
            };
        }
        postDelayed(handUpdateRunnable, delay);
    }

    public void setVideoHolder(PadReceiverLiveVideoHolder videoHolder) {
        this.mVideoHolder = videoHolder;
        // Registers this holder as the pane's click listener, so the pane's full-screen and switch
        // buttons call back here.
        mVideoHolder.setVDListener(this);
    }

    public void setPadFullScreenChatHolder(PadFullScreenChatHolder padFullScreenChatHolder) {
        this.padFullScreenChatHolder = padFullScreenChatHolder;
    }

    public void setDocHolder(PadReceiverLiveDocHolder docHolder) {
        this.mdDocHolder = docHolder;
        mdDocHolder.setVDLisener(this);
    }

    /**
     * top: 1 视频, 2 文档.
     * uimode 位: 1 全屏, 2 全屏时视频在上, 4 非全屏时视频在上, 8 全屏小窗口显示
     */
    @Override
    public boolean isTop(int top) {
        // For example, uimode 3 (full and video on top) makes isTop(1) true and isTop(2) false;
        // uimode 4 (normal and video on top) gives the same answer from bit 4.
        int uiMode = getUIMode();
        if (top == 2) {
            if ((uiMode & 1) == 1) {
                return (uiMode & 2) != 2;
            } else {
                return (uiMode & 4) != 4;
            }
        } else if (top == 1) {
            if ((uiMode & 1) == 1) {
                return (uiMode & 2) == 2;
            } else {
                return (uiMode & 4) == 4;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onFloatBtnShow(int top, int state) {
        int uiMode = uimode;
        // Float-button events only affect the title bar in full screen.
        if ((uiMode & 1) != 1) {
            return;
        }

        // Events from the pane that is not on top are ignored.
        if (isTop(top)) {
            // State 0 shows the title bar and the full-screen chat; any other state slides the
            // title bar away.
            if (state == 0) {
                onTitleBarShow();

                if (null != padFullScreenChatHolder) {
                    padFullScreenChatHolder.show(true);
                }
            } else if (titleBar.getVisibility() != View.GONE) {
                // The title bar stays up while the more menu is open.
                if (null != padPopMore && padPopMore.isShowing())
                    return;

                // When the document is on top in full screen, the temporary title area animates
                // out together with the title bar.
                if ((uimode & 1) == 1
                        && (uimode & 2) != 2) {
                    AnimationUtils.enterBottom2Up(titleBar, relTmpTitleBar);
                } else {
                    AnimationUtils.enterBottom2Up(titleBar);
                }
            }

        }
    }

    private void onTitleBarShow() {
        // The enter animation runs only when the bar is not already visible, so repeated events
        // don't restart it.
        if (titleBar.getVisibility() != View.VISIBLE) {
            titleBar.setVisibility(View.VISIBLE);
            AnimationUtils.enterUp2Bottom(titleBar);
        }
    }

    @Override
    public void onFullContentSwitch(int top) {
        int uiMode = getUIMode();
        // Bit 2 set means the video is the full-screen content, so the switch moves to the
        // document; otherwise it moves to the video.
        if ((uiMode & 2) == 2) {
            // 视频切换到文档
            processFullScreenVDSmallView(2, false);
            mVideoHolder.show(false);

            // The incoming pane takes over the hand label, shown only while handCount is not 0.
            mdDocHolder.updateHand("" + handCount, handCount != 0);
            mdDocHolder.showFullScreen();
            mdDocHolder.show(true);

            // Bit 2 is updated before the small window is laid out so
            // processFullScreenVDSmallViewByUIMode sees the new top pane.
            updateUIMode(2, false);
            mdDocHolder.continueShowBtn();
            mdDocHolder.delayDismissFloatBtns();

            if ((uiMode & 1) == 1
                    && (uiMode & 8) == 8) {
                // In small-window mode the video takes the document's stored position, so the
                // small window stays where it was.
                mVideoHolder.setPortraitLeftAndTop(mdDocHolder.getPortraitLeft(),
                        mdDocHolder.getPortraitTop());
            }

            // The pane that was just hidden becomes the small window if bit 8 is set.
            processFullScreenVDSmallViewByUIMode(1);

        } else {
            // 切换到视频
            processFullScreenVDSmallView(1, false);
            mdDocHolder.show(false);

            mVideoHolder.updateHand("" + handCount, handCount != 0);
            mVideoHolder.showFullScreen();
            mVideoHolder.show(true);

            updateUIMode(2, true);
            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();

            if ((uiMode & 1) == 1
                    && (uiMode & 8) == 8) {
                if (mdDocHolder instanceof PadReceiverLiveDocHolder
                        && mVideoHolder instanceof PadReceiverLiveVideoHolder) {
                    mdDocHolder.setPortraitLeftAndTop(mVideoHolder.getPortraitLeft(),
                            mVideoHolder.getPortraitTop());
                }
            }
            processFullScreenVDSmallViewByUIMode(2);
            relTmpTitleBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void showHongbaoRecordRed() {
    }

    @Override
    public void onSwitchToFull(int type) {
        // Acts as a toggle: from full screen it returns to normal screen.
        if ((uimode & 1) == 1) {
            onBackNorScreen();
            return;
        }

        // Sets full screen and records which content is on top: type 1 puts the video on top, any
        // other type the document.
        updateUIMode(1, true); // 设置为全屏
        updateUIMode(2, type == 1);

        if (type == 1) {
            mVideoHolder.updateHand("" + handCount, handCount != 0);
        } else {
            mdDocHolder.updateHand("" + handCount, handCount != 0);
        }

        // With orientation 0 the activity lays out full screen directly; otherwise portrait is
        // requested and the layout follows the orientation change.
        if (mCurrentOrient == 0) {
            ((PadReceiverActivity) getContext()).showFullScreen(getUIMode());
        } else {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onImageHandSelect() {
    }

    /**
     * Shows or hides the hand icon on the video and document panes.
     */
    private void setLinHandVisible(boolean visible) {
        mVideoHolder.setImageHandVisible(visible);
        mdDocHolder.setImageHandVisible(visible);
        mHandHolder.setImageHandVisible(true);
    }

    @Override
    public void layout(Bundle bundle) {
        // A fresh start keeps the other bits and puts the video on top in normal screen; a
        // restored state replaces uimode from the bundle, defaulting to 0.
        if (null == bundle) {
            uimode |= 4;
        } else {
            uimode = bundle.getInt("ui.mode.key", 0);
        }

        GenseeLog.i(TAG, "TopFloatHolder layout uimode = " + uimode);
    }

    @Override
    public void layoutRestore() {
        // Layout is skipped until the document holder has been set.
        if (null == mdDocHolder) {
            return;
        }

        if ((uimode & 1) == 1) {
            mVideoHolder.showFullScreen();
            mdDocHolder.showFullScreen();
            // In full screen only the top pane is shown and the other becomes the small window if
            // bit 8 is set; float button code 3 is used for the full-screen pane.
            if ((uimode & 2) == 2) {
                mVideoHolder.show(true);
                mdDocHolder.show(false);
                processFullScreenVDSmallViewByUIMode(2);
                mVideoHolder.showVideoFloatBtn(3);
            } else {
                mVideoHolder.show(false);
                mdDocHolder.show(true);
                processFullScreenVDSmallViewByUIMode(1);
                mdDocHolder.showDocFloatBtn(3);
            }
            setLinHandVisible(true);
        } else {
            // In normal screen both panes are laid out, and the button codes 1 and 2 swap
            // depending on which pane bit 4 puts on top.
            if ((uimode & 4) == 4) {
                mVideoHolder.showNormalScreen();
                mVideoHolder.showVideoFloatBtn(1);
                mdDocHolder.showNormalScreen();
                mdDocHolder.showDocFloatBtn(2);
            } else {
                mVideoHolder.showNormalScreen();
                mVideoHolder.showVideoFloatBtn(2);
                mdDocHolder.show(true);
                mdDocHolder.showDocFloatBtn(1);
                mdDocHolder.showNormalScreen();
            }

            setLinHandVisible(false);
        }
    }

    @Override
    protected void initComp(Object data) {
        // Views are looked up by name through ResManager, while the IDC and diagnose views use R
        // ids directly.
        relTmpTitleBar = findViewById(ResManager.getId("relTmpTitle"));
        relTmpTitleBottomBar = findViewById(ResManager.getId("relTempBottomTitle"));
        titleBar = findViewById(ResManager.getId("titleLayout"));

        imgBack = (ImageView) titleBar.findViewById(ResManager.getId("imgBack"));
        imgMore = (ImageView) titleBar.findViewById(ResManager.getId("imgMore"));
        linPower = titleBar.findViewById(ResManager.getId("linPower"));
        imgPower = (ImageView) linPower.findViewById(ResManager.getId("imgPower"));
        txtPower = (TextView) linPower.findViewById(ResManager.getId("txtPowerPercent"));
        txtTitle = (TextView) titleBar.findViewById(ResManager.getId("txtTitle"));
        txtStatus = (TextView) titleBar.findViewById(ResManager.getId("txtStatus"));
        imgBack.setOnClickListener(this);
        imgMore.setOnClickListener(this);

        // Starts with the not-started status before any room event arrives.
        updateStatus(0);

        // The hand holder is attached to the title bar with this holder as its listener.
        mHandHolder = new HandHolder(titleBar, this);
        mHandHolder.setIsBg(false);

        mPadIdcResultHolder = new PadIdcResultHolder(findViewById(R.id.pad_idc_result_lv), null);
        mIdcHolder = new PadIdcHolder(findViewById(R.id.idc_ly), mPadIdcResultHolder);

        // Registers for room hand-up changes, which reach onHandup.
        PlayerLive.getIns().setOnRoomHandupListener(this);

        diagnoseHolder = new PadDiagnoseHolder(findViewById(R.id.pad_diagonse), null);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The more button opens the popup menu after the parent has handled the click.
        if (v.getId() == R.id.imgMore) {
            showMoreWindow(titleBar);
        }
    }

    public void updateTitle(String title, int orient) {
        if (!TextUtils.isEmpty(title)) {
            // Non-empty titles are passed through formatText with a limit of 16; empty or null
            // titles are set as they are.
            title = GenseeUtils.formatText(title, 16);
        }
        txtTitle.setText(title);
    }

    public void updateStatus(int stats) {
        // 0 is not started, 1 in progress and 2 paused; only 1 and 2 update the hand icon, and
        // every value is passed to the video holder.
        if (stats == 0) {// 直播未开始
            txtStatus.setBackgroundResource(R.drawable.gs_pad_title_status_unstart);
            txtStatus.setTextColor(Color.parseColor("#ffd4d4d5"));
            txtStatus.setText(R.string.gs_cast_status_notstart);
        } else if (stats == 1) {
            txtStatus.setBackgroundResource(R.drawable.gs_pad_title_status_back);
            txtStatus.setTextColor(this.getContext().getResources().getColor(R.color.white));
            txtStatus.setText(R.string.gs_cast_status_ing);
            showHand();
        }else if (stats == 2){
            txtStatus.setBackgroundResource(R.drawable.gs_pad_title_status_stop);
            txtStatus.setTextColor(Color.parseColor("#ff8c8e8f"));
            txtStatus.setText(R.string.gs_cast_status_pause);
            showHand();
        }

        if (null != mVideoHolder) {
            mVideoHolder.updateStatus(stats);
        }
    }

    private void showHand() {
        UserInfo selfInfo = PlayerLive.getIns().getSelf();
        // Hosts and presenters get no hand icon change; a missing self info is treated as an
        // ordinary attendee.
        if (null == selfInfo || (!selfInfo.IsHost() && !selfInfo.IsPresentor())) {
            if ((getUIMode() & 1) == 1) {
                setLinHandVisible(true);
            } else {
                setLinHandVisible(false);
            }
        }
    }

    public boolean onBackNorScreen() {
        Activity activity = (Activity) getContext();
        if ((uimode & 1) == 1) {
            // XOR clears bit 1 here because the check above proves it is set.
            uimode ^= 1; // 放弃全屏标志
            // If portrait was forced on entering full screen, landscape is requested and layout
            // follows the orientation change; otherwise the activity switches to normal screen
            // directly.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                ((PadReceiverActivity) getContext()).showNorScreen(uimode);
            }

            // Both panes show their float buttons again and restart the auto-hide timer.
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
    public void showFullScreen(boolean bFull) {

        if (bFull) {
            relTmpTitleBar.setVisibility(View.GONE);
            setLinHandVisible(true);
            titleBar.setBackgroundColor(getContext().getResources().getColor(R.color.title_bar_bg));
        } else {
            // Leaving full screen also drops the small-window bit, so a later full screen starts
            // without a small window.
            uimode &= ~8;
            relTmpTitleBar.setVisibility(View.VISIBLE);
            relTmpTitleBottomBar.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            // The bars are made visible again after 300 ms to cover changes applied after this
            // call during the layout switch.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    relTmpTitleBar.setVisibility(View.VISIBLE);
                    relTmpTitleBottomBar.setVisibility(View.VISIBLE);
                    titleBar.setVisibility(View.VISIBLE);
                }
            }, 300);
            setLinHandVisible(false);
            titleBar.setBackgroundColor(getContext().getResources().getColor(R.color.gs_bac_nomal_back));
        }

        // The parent runs after the bars are set, and the IDC and diagnose panels are then
        // recentered for the new size.
        super.showFullScreen(bFull);
        getPadIdcHolder().setCenter();
        diagnoseHolder.setCenter();
    }

    @Override
    public void onFullScreenVDClick(int top, boolean bFull) {
        // Bit 8 follows bFull; for example, uimode 3 with bFull true becomes 11.
        uimode = bFull ? (uimode | 8) : (uimode & ~8);
        // top 2 puts the document into the small window and hides the video's open-document icon;
        // top 1 does the reverse.
        if (top == 2) {
            if (bFull) {
                mdDocHolder.initSmallPosition();
            }
            mVideoHolder.setImgOpenDocVisible(!bFull);
        } else if (top == 1) {
            mdDocHolder.setImgOpenVideoVisible(!bFull);
            if (bFull) {
                mVideoHolder.initSmallPosition();
            }
        }
        processFullScreenVDSmallView(top, bFull);
    }

    private void processFullScreenVDSmallViewByUIMode(int top) {
        // Applies the small window only in full screen with bit 8 set; in any other mode nothing
        // changes.
        if ((uimode & 1) == 1
                && (uimode & 8) == 8) {
            if (top == 2) {
                processFullScreenVDSmallView(2, true);
            } else if (top == 1) {
                processFullScreenVDSmallView(1, true);
            }
        }
    }

    private void processFullScreenVDSmallView(int top, boolean bSmallFull) {
        // Values of top other than 1 and 2 are ignored.
        if (top == 2) {
            mdDocHolder.onFullScreenSmallView(bSmallFull);
        } else if (top == 1) {
            mVideoHolder.onFullScreenSmallView(bSmallFull);
        }
    }

    @Override
    protected void processSmallOrientation() {
        // Each flag combination maps to one parent layout: with isPad82 true, fixOrientation true
        // picks the big layout; otherwise fixOrientation true keeps the small one.
        // processBigOrientation mirrors this.
        if (GenseeUtils.isPad82(GenseeUtils.getActivityFromView(rootView))) {
            if (fixOrientation) {
                super.processBigOrientation();
            } else {
                super.processSmallOrientation();
            }
        } else {
            if (fixOrientation) {
                super.processSmallOrientation();
            } else {
                super.processBigOrientation();
            }
        }
    }

    @Override
    protected void processBigOrientation() {
        if (GenseeUtils.isPad82(GenseeUtils.getActivityFromView(rootView))) {
            if (fixOrientation) {
                super.processSmallOrientation();
            } else {
                super.processBigOrientation();
            }
        } else {
            if (fixOrientation) {
                super.processBigOrientation();
            } else {
                super.processSmallOrientation();
            }
        }
    }

    public void showMoreWindow(View view) {
        // isMoreShow is true only when the anchor is the more button; then the top pane keeps its
        // float buttons up while the menu is open.
        boolean isMoreShow = view.getId() == ResManager.getId("imgMore");
        // A new popup is built on each call and stored, so onFloatBtnShow can check it.
        padPopMore = new PadPopMore(getContext(), this);
        // On dismiss the top pane restarts its auto-hide timer and the full-screen title bar
        // slides away.
        padPopMore.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isTop(1)) {
                    mVideoHolder.delayDismissFloatBtns();
                } else {
                    mdDocHolder.delayDismissFloatBtns();
                }
                showFullscreenTitle(false);
            }
        });
        if (!padPopMore.isShowing()) {
            padPopMore.showWindow(titleBar, true);
            if (isMoreShow) {
                if (isTop(1)) {
                    mVideoHolder.continueShowBtn();
                } else {
                    mdDocHolder.continueShowBtn();
                }
            }
            showFullscreenTitle(true);
        }
    }

    public void showFullscreenTitle(boolean isShow) {
        // Outside full screen the title bar stays as it is.
        if ((uimode & 1) != 1) {
            return;
        }

        if (isShow) {
            titleBar.setVisibility(View.VISIBLE);
            AnimationUtils.enterUp2Bottom(titleBar);
        } else {
            if ((uimode & 1) == 1
                    && (uimode & 2) != 2) {
                AnimationUtils.enterBottom2Up(titleBar, relTmpTitleBar);
            } else {
                AnimationUtils.enterBottom2Up(titleBar);
            }
        }
    }
}
