/*
 * Base activity for watching a live room: it obtains the shared player from the PlayerLive
 * singleton and reacts to room events by updating screens and dialogs. onCreate restores the init
 * parameters, initialises PlayerLive, installs a main-thread Handler as the room handler, then
 * checks the network before joining. Each room callback arrives as a message whose what code picks
 * a method, such as onRoomJoin, onRoomLeave, onError or a live-status update. bJoinSuccess and
 * live_status are the shared state that gate back handling, audio toggling on pause and resume,
 * and the network-switch dialogs. Subclasses supply the layout, the views and the empty UI hooks.
 */
package com.gensee.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.gensee.app.ActivityManager;
import com.gensee.core.PlayerLive;
import com.gensee.entity.InitParam;
import com.gensee.entity.PayInfo;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.eschool.R;
import com.gensee.media.IVideoIndication;
import com.gensee.player.Player;
import com.gensee.receiver.ConnectionReceiver;
import com.gensee.ui.holder.RewardHolder;
import com.gensee.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.ui.holder.idc.IdcWhiteHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeToast;
import com.gensee.utils.ResManager;
import com.gensee.view.GSDocViewGx;

import java.util.ArrayList;

public abstract class BaseWatchActivity extends BaseLiveActivity implements ConnectionReceiver.OnNetSwitchListener {

    /**
     * Status constants stored in live_status; STATUS_ON_VIDEO is not read anywhere in this class.
     */
    public final static int                        STATUS_ON_VIDEO         = 1001;
    public final static int                        LIVE_STATUS_NOT_START   = 0;
    public final static int                        LIVE_STATUS_ING         = 1;
    public final static int                        LIVE_STATUS_PAUSE       = 2;
    public final static int                        LIVE_STATUS_END         = 3;

    private final static String                    SAVE_STATE_INIT_PARAM   = "SAVE_STATE_INIT_PARAM";
    /**
     * Read from the launching intent first, falling back to the saved-state bundle, and written
     * back in onSaveInstanceState so a recreated activity can initialise PlayerLive again.
     */
    private InitParam                              initParam               = null;

    protected RewardHolder                         rewardHolder;

    /**
     * Set only when onRoomJoin sees result 6 or 7 mapped to a success tip, and cleared at the
     * start of each join result and when the player is released; it gates back handling, the audio
     * calls in onPause and onResume, and the pad dialogs.
     */
    protected boolean                              bJoinSuccess;

    /**
     * Written by handler message 8 and reset by onRoomReconnect; other code compares it with the
     * LIVE_STATUS constants.
     */
    protected int                                  live_status;

    public int getLiveStatus() {
        return live_status;
    }

    public boolean isLiveStart() {
        // True for every status except not-started, so a paused or ended live also counts as
        // started.
        return live_status != LIVE_STATUS_NOT_START;
    }

    public void setRewardHolder(RewardHolder rewardHolder) {
        this.rewardHolder = rewardHolder;

    }

    public RewardHolder getRewardHolder() {
        return rewardHolder;
    }

    @Override
    public void onSwitchMobile(int newStatus) {
        GenseeLog.d(TAG, "onSwitchMobile newStatus:" + newStatus + ",netStatus:" + netStatus);
        if (newStatus != netStatus) {
            netStatus = newStatus;
            // Status 4 only clears the reconnect view and the pad dialog; it does not join again.
            if (newStatus == 4) {
                showReconnectView(false);
                dismissPadByNetDialog();
            } else {
                if (newStatus == 5) {
                    showReconnectText(newStatus);
                    // 为空指针保护
                    Activity topActivity = ActivityManager.getIns().getTopActivity();
                    // The pad dialog is used only when the top activity is PadReceiverActivity and
                    // the room was joined; otherwise status 5 just updates the reconnect text.
                    if (null != topActivity && topActivity.getLocalClassName().equals("com.gensee.ui.PadReceiverActivity")) {
                        if (bJoinSuccess) {
                            showPadByNetDialog(newStatus);
                        }
                    }
                } else {// 移动网络的处理
                    // Reconnect text for other statuses is shown only before the live starts;
                    // after onRoomReconnect resets live_status it is shown again.
                    if (!isLiveStart()) {
                        showReconnectText(newStatus);
                    }

                    // 为空指针保护
                    Activity topActivity = ActivityManager.getIns().getTopActivity();
                    if (null != topActivity && topActivity.getLocalClassName().equals("com.gensee.ui.PadReceiverActivity")) {
                        if (bJoinSuccess) {
                            showPadByNetDialog(newStatus);
                        }
                    } else {
                        // Outside PadReceiverActivity a generic network dialog is shown whose
                        // confirm button does nothing, unlike joinCheckNetwork where confirming
                        // starts the join.
                        showDialogByNet(getNetTip(newStatus), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Recorded so that a later screen-lock message (what 20) knows the user left and can bring
        // this activity back; onResume and onDestroy clear it.
        isUserLeaveHinted = true;
        // While PlayerLive reports the screen locked, leaving the app relaunches this same
        // activity class.
        if (PlayerLive.getIns().screenLock) {
            restartLiveActivity(this);
        }
    }

    /**
     * 重启到ui界面
     */
    private void restartLiveActivity(BaseWatchActivity baseWatchActivity) {
        // Builds an explicit intent to the concrete subclass with FLAG_ACTIVITY_NEW_TASK, the flag
        // Android requires when starting an activity from a context that may not be in the
        // foreground task.
        runOnUiThread(() -> {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName name = new ComponentName(getPackageName(), baseWatchActivity.getClass().getName());
            intent.setComponent(name);
            startActivity(intent);
        });
    }


    @Override
    public void onBackPressed() {
        GenseeLog.i(TAG, "onBackPressed");
        // Before a successful join, back works as normal; afterwards it is either blocked by the
        // lock toast or routed through the exit confirmation.
        if (!bJoinSuccess) {
            super.onBackPressed();
            return;
        }
        // 屏幕锁定时
        if (PlayerLive.getIns().screenLock) {
            onScreenLocked();
        } else {
            showDialog("", getString(ResManager.getStringId("gs_exit_webcast")), getString(ResManager.getStringId("gs_cancel")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    GenseeLog.i(TAG, "onBackPressed user cancel ~");
                }
            }, getString(ResManager.getStringId("gs_exit")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GenseeLog.i(TAG, "onBackPressed user leave confirm ~");
                    dialog.dismiss();
                    exit();
                    // exit() only calls finish(), so relExit stays visible until the activity is
                    // destroyed; onRoomLeave with code 1 hides it instead.
                    relExit.setVisibility(View.VISIBLE);
                }
            }, null);
        }
    }

    private void onScreenLocked() {
        GenseeToast.showToast(this,
                getString(R.string.gs_error_screen_locked), true,
                ResManager.getDrawableId("gs_warming_bg"), 0);
    }


    @Override
    protected void onDestroy() {
        // Teardown order: pending what-8 live-status messages are dropped, receivers and the log
        // service stopped, then the player is left and released before the superclass runs.
        isUserLeaveHinted = false;
        mHandler.removeMessages(8);
        unRegisterReceiver();
        stopLogService();
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        // Leaves and releases the player only when one was obtained, and clears bJoinSuccess so
        // later callbacks behave as not joined.
        if (mPlayer != null) {
            mPlayer.leave();
            mPlayer.release(this);
            bJoinSuccess = false;
        }
    }

    /**
     * Invitation dialog: refusing calls micControl(false) and accepting calls micControl(true).
     */
    private void acceptInviteMic() {
        showDialog("", getString(ResManager.getStringId("gs_reminder_open_mic")), getString(ResManager.getStringId("gs_accept_mic_refuse")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PlayerLive.getIns().micControl(false);
            }
        }, getString(ResManager.getStringId("gs_accept_mic_open")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PlayerLive.getIns().micControl(true);
            }
        }, null);
    }

    private void onRoomJoin(int result) {
        // Cleared first so every result except a success tip leaves the activity in the not-joined
        // state.
        bJoinSuccess = false;
        // 0: joined, 1: no tip, otherwise the string id of the tip to show
        int resTip;
        // Example: result 6 maps to tip 0, so PlayerLive status becomes 3 and the join succeeds;
        // result 7 maps to tip 1, which shows nothing and leaves bJoinSuccess false; result 11
        // also calls receiveState(0) before its tip is shown.
        switch (result) {
            case 6:
                resTip = 0;
                break;
            case 7:
                resTip = 1;
                break;
            case 8:
                resTip = ResManager.getStringId("gs_net_disconnect");
                break;
            case 9:
                resTip = ResManager.getStringId("gs_join_webcast_timeout");
                break;
            case 11:
                receiveState(0);
                resTip = ResManager.getStringId("gs_join_webcast_err_too_early");
                break;
            case 12:
                resTip = ResManager.getStringId("gs_join_webcast_err_license");
                break;
            case 16:
                resTip = ResManager.getStringId("gs_join_error_rejoin");
                break;
            default:
                resTip = ResManager.getStringId("gs_join_error_default");
                break;
        }

        if (0 == resTip) {
            // The PlayerLive status is set to 3 for result 6 and to 1 for every other success
            // result, which matters because joinCheckNetwork proceeds only while that status is 1.
            PlayerLive.getIns().setLiveStatus(result == 6 ? 3 : 1);
            bJoinSuccess = true;
            showLoadingView(false);
            onRoomJoinSuccess();
            // Receivers are registered only after a successful join; onRoomLeave and onDestroy
            // unregister them.
            registerAppReceiver();
        } else if (1 != resTip) {
            // Every tip other than 0 and 1 is a string resource id, shown in an error dialog
            // together with the numeric result.
            showErrDialogWithCode(result, getString(resTip));
        }
    }

    public void onError(final int err) {
        // Runs on the UI thread because it is public and may be called from outside the room
        // handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String errStr;
                if (err == -108) {
                    errStr = getString(ResManager.getStringId("gs_join_webcast_err_third_auth"));
                } else {
                    errStr = getErrStr(err);
                }

                // Error -104 gets a plain dialog with an acknowledge button; all others go through
                // showErrDialogWithCode, which also receives the numeric code.
                if (err == -104) {
                    showErrDialog(errStr, getString(ResManager.getStringId("gs_i_known")));
                } else {
                    showErrDialogWithCode(err, errStr);
                }
            }
        });
    }

    /**
     * Hook for subclasses; called with the new status on message 8, with LIVE_STATUS_END when the
     * room closes (code 4) and with 0 on join result 11.
     */
    protected void receiveState(int state) {

    }

    private void onRoomLeave(int code) {
        // Code 1 finishes without a dialog; every other code shows a leave message, with codes 5
        // and unlisted codes sharing the unknown-reason text.
        if (code == 1) {
            relExit.setVisibility(View.GONE);
            exit();
            return;
        }
        String des = getString(ResManager.getStringId("gs_i_known"));
        String str;
        if (code == 2) {// 被踢
            str = getString(ResManager.getStringId("gs_leave_err_eject_tip"));

        } else if (code == 4) {// 关闭
            receiveState(LIVE_STATUS_END);
            str = getString(ResManager.getStringId("gs_leave_err_close_tip"));

        } else if (code == 14) {// 异地登录
            str = getString(ResManager.getStringId("gs_leave_other_place_login"));
        } else if (code == 5) {// 未知错误
            str = getString(ResManager.getStringId("gs_leave_unknow_reason"));
        } else {
            str = getString(ResManager.getStringId("gs_leave_unknow_reason"));
        }
        // Receivers are unregistered before the dialog so no network switch reopens dialogs on a
        // room that was left.
        unRegisterReceiver();
        showErrDialog(str, des);
    }

    private boolean isUserLeaveHinted = false;

    @Override
    protected void onPause() {
        // audioSet(true) on pause and audioSet(false) on resume are both made only while joined,
        // so the two calls stay paired.
        if (mPlayer != null && bJoinSuccess) {
            mPlayer.audioSet(true);
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        isUserLeaveHinted = false;
        if (mPlayer != null && bJoinSuccess) {
            mPlayer.audioSet(false);
        }
        super.onResume();
    }

    public void onRedBagTip(RewardResult rewardResult) {
        GenseeLog.i(TAG, "onRedBagTip rewardResult:" + rewardResult);
        // Only rewards whose message type is "tip" are shown, as a chat line when a chat
        // implementation exists and as a danmaku entry.
        if (null != rewardResult && "tip".equals(rewardResult.getMsgType())) {
            String str = rewardResult.getName() + getString(ResManager.getStringId("gs_tip_tiped"));
            if (chatImpl != null) {
                ((PlayerChatImpl) chatImpl).addTipMessage(str);
            }
            addTipDanma(rewardResult.getName(), rewardResult.getTotal());
        }
    }

    public void onGotoPay(final PayInfo payInfo) {
        GenseeLog.i(TAG, "onGotoPay payInfo:" + payInfo);
        // The loading indicator started by startAliPay is always stopped, even for a null payInfo,
        // which instead shows a server-failure message.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                stopLoading();
            }
        });
        if (null == payInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCancelErrMsg(getString(ResManager.getStringId("gs_tip_server_fail")), getString(ResManager.getStringId("gs_i_known")));
                }
            });
            return;
        }

        payInfo.getOrderInfo();

    }

    /**
     * Starts loading and sends a Reward with the given amount; tip is only logged, and if no
     * player exists the loading indicator is left running.
     */
    public void startAliPay(int money, String tip) {
        startLoading();
        if (mPlayer != null) {
            GenseeLog.i(TAG, "startAliPay money:" + money + ",info:" + tip);
            Reward reward = new Reward();
            reward.setMoney(money);
            reward.setComment("congratulation");
            reward.setDesc("goodluck");
            mPlayer.reward(reward);
        }
    }

    protected void exit() {
        finish();
    }

    public void setVideoView(IVideoIndication videoView) {
        if (mPlayer != null) {
            mPlayer.setGSVideoView(videoView);
        }
    }

    public void setDocView(GSDocViewGx docView) {
        if (mPlayer != null) {
            mPlayer.setGSDocViewGx(docView);
        }
    }

    public void closeMic(boolean onMic) {
        PlayerLive.getIns().micControl(onMic);
    }

    protected void hideRewardPanel() {

    }

    protected abstract void showLoadingView(boolean visible);

    protected abstract void updateTitle(String title);

    public void onAudioMicInvite(boolean isInvite) {

    }

    public void onVideoCameraInvite(boolean isInvite) {

    }

    protected void onVideoStart() {

    }

    protected void onVideoOver() {

    }

    public void audioOpenUI() {

    }

    public void audioCloseUI() {

    }

    public void videoOpenUI() {

    }

    public void videoCloseUI() {

    }

    public void showRewardBtn(boolean show) {

    }

    /**
     * Uses the stored netStatus so subclasses can choose the indicator by network type.
     */
    public void showLinLoadPbView(boolean visible) {
        showLinLoadPbView(netStatus, visible);
    }

    protected void showLinLoadPbView(int netStatus, boolean visible) {

    }

    protected abstract void showReconnectView(boolean visible);

    protected abstract void showReconnectText(int status);

    protected void addTipDanma(String name, long total) {

    }

    protected void onRoomJoinSuccess() {

    }

    protected void adjustReceiverUI(Float level) {

    }

    /**
     * Resetting to not-started makes isLiveStart false again, so network switches show reconnect
     * text until a new status arrives on message 8.
     */
    protected void onRoomReconnect() {
        live_status = LIVE_STATUS_NOT_START;
        showLinLoadPbView(true);
    }

    protected abstract int getContentViewResId();

    /**
     * find Views
     *
     * @param savedInstanceState
     */
    protected abstract void findViews(Bundle savedInstanceState);

    protected void joinLoading() {

    }

    private Handler mHandler;

    private Player mPlayer;

    /**
     * May return null if PlayerLive produced no player; callers in this class check for null
     * before use.
     */
    public Player getmPlayer() {
        return mPlayer;
    }

    private ArrayList<IdcWhiteHolder.FastIdc> idcList;

    /**
     * idcList is never assigned in this class, so this returns null unless set elsewhere.
     */
    public ArrayList<IdcWhiteHolder.FastIdc> getIdcList() {
        return idcList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewResId());
        // The intent extra takes priority; the saved bundle is read only when the intent carried
        // no parameters.
        if (getIntent() != null) {
            initParam = (InitParam) getIntent().getSerializableExtra("GS_INIT_PARAM");
        }

        if (initParam == null && savedInstanceState != null) {
            initParam = (InitParam) savedInstanceState.getSerializable(SAVE_STATE_INIT_PARAM);
        }

        // PlayerLive must be initialised before the player and chat implementation are read from
        // it.
        PlayerLive.getIns().init(this, initParam);
        mPlayer = PlayerLive.getIns().getmPlayer();
        chatImpl = PlayerLive.getIns().getChatImpl();

        findViews(savedInstanceState);

        // Created on the main thread in onCreate, so this Handler's messages are handled on the UI
        // looper and may touch views directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: {
                        int err = (Integer) msg.obj;
                        onError(err);
                    }
                    break;
                    case 2: {
                        // Every join result first hides the reconnect view before the result is
                        // interpreted.
                        onRoomJoinStatus();
                        onRoomJoin((Integer) msg.obj);
                    }
                    break;
                    case 3: {
                        onRoomReconnect();
                    }
                    break;
                    case 5: {
                        onVideoStart();
                    }
                    break;
                    case 6: {
                        onVideoOver();
                    }
                    break;
                    case 7: {
                        updateTitle((String) msg.obj);
                    }
                    break;
                    case 8: {
                        live_status = (Integer) msg.obj;
                        receiveState(live_status);
                    }
                    break;
                    case 10: {
                        onRoomLeave((Integer) msg.obj);
                    }
                    break;
                    case 11: {
                        adjustReceiverUI((Float) msg.obj);
                    }
                    break;
                    case 12: {
                        // A true value shows the loading view except while the live is paused;
                        // false always hides it.
                        if ((Boolean) msg.obj) {
                            // no loading view while the live is paused
                            if (live_status != LIVE_STATUS_PAUSE) {
                                showLoadingView(true);
                            }
                        } else {
                            showLoadingView(false);
                        }
                    }
                    break;
                    case 15: {
                        Bundle bundle = (Bundle) msg.obj;
                        boolean isInvite = bundle.getBoolean("isOpen");
                        // On a withdrawn invitation any open dialog is dismissed, so a pending
                        // invitation dialog cannot switch the microphone on afterwards, and the
                        // microphone is closed.
                        if (!isInvite) {
                            if (customDialog != null && customDialog.isShowing()) {
                                customDialog.dismiss();
                            }
                            closeMic(false);
                        } else {
                            acceptInviteMic();
                        }
                    }
                    break;
                    case 20: {
                        onScreenLock((Boolean) msg.obj);
                    }
                    break;
                    default:
                        break;
                }
            }
        };

        // The handler is installed before joinCheckNetwork so the room's join result is delivered
        // to it.
        PlayerLive.getIns().setRoomHandler(mHandler);
        joinCheckNetwork();
    }

    private void onScreenLock(boolean lock) {
        if (lock) {
            // The activity is brought back to the front only if the user had left it; the lock
            // toast is shown either way.
            if (isUserLeaveHinted) {
                restartLiveActivity(this);
            }
            mHandler.post(this::onScreenLocked);
        } else {
            mHandler.post(() -> GenseeToast.showToast(this, getString(R.string.gs_error_screen_unlocked), true,
                    ResManager.getDrawableId("gs_warming_bg"), 0));
        }
    }

    protected void onRoomJoinStatus() {
        showReconnectView(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SAVE_STATE_INIT_PARAM, initParam);
        super.onSaveInstanceState(outState);
    }

    private void join() {
        GenseeLog.i(TAG, "start playerJoin");
        joinLoading();
        PlayerLive.getIns().playerJoin();

    }

    public boolean isNoNet() {
        return netStatus == 5;
    }

    protected void joinCheckNetwork() {
        // Joins only while PlayerLive reports status 1; after a successful join onRoomJoin sets it
        // to 1 or 3, so a repeated call can join again only in the first case.
        if (PlayerLive.getIns().getLiveStatus() != 1) {
            GenseeLog.e(TAG, "joinCheckNetwork getLiveStatus() != PlayerLive.S_IDLE return!");
            return;
        }
        netStatus = ConnectionReceiver.getNetType(this);
        // Status 4 joins straight away, status 5 shows an error without joining, and any other
        // status joins only after the user confirms the network prompt.
        if (netStatus == 4) {
            join();
        } else if (netStatus == 5) {// 没有网络的处理
            showErrDialog(getString(ResManager.getStringId("gs_net_no_network")),
                    getString(ResManager.getStringId("gs_i_known")));
        } else {// 移动网络的处理
            showDialogByNet(getNetTip(netStatus), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    join();
                }
            });
        }

    }

    private String getFormatErrorStr(int err, String errStr) {
        // Example: errStr "Timeout" with err -104 gives "Timeout[-104]".
        return String.format("%s[%d]", errStr, err);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GenseeLog.d(TAG, "onNewIntent");
    }
}
