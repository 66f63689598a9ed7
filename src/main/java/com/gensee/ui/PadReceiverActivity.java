/*
 * Builds the landscape tablet screen for watching a live class. It wires the document, video,
 * local camera/mic, top bar, chat/bottom panel, vote, card, roll-call, subjective-question and
 * understand panels to the shared PlayerLive singleton and to the base activity's callbacks. The
 * views are created in findViews, and the later callbacks (room join, reconnect, media invites,
 * lifecycle) forward to those holders. Mode switches between normal and full screen rearrange the
 * doc and video holders, then recenter every dialog through setDialogCenter. onDestroy tears the
 * holders down and releases the PlayerLive singleton.
 */
package com.gensee.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.eventbu.EventbuSDK;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.rx.RxDisposableManager;
import com.gensee.ui.holder.card.impl.CardImpl;
import com.gensee.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.ui.holder.pad.PadCardHolder;
import com.gensee.ui.holder.pad.PadIdcHolder;
import com.gensee.ui.holder.pad.PadLoadingViewHolder;
import com.gensee.ui.holder.pad.PadReceiverLiveDocHolder;
import com.gensee.ui.holder.pad.PadReceiverLiveVideoHolder;
import com.gensee.ui.holder.pad.PadReceiverLocalVideoHolder;
import com.gensee.ui.holder.pad.PadRightBottomHolder;
import com.gensee.ui.holder.pad.PadRollcallHolder;
import com.gensee.ui.holder.pad.PadTopFloatHolder;
import com.gensee.ui.holder.pad.PadVoteReceiverHolder;
import com.gensee.ui.holder.subjective.SubjectiveImpl;
import com.gensee.ui.holder.subjective.SubjectiveQuestionHolder;
import com.gensee.ui.holder.understand.UnderstandHolder;
import com.gensee.ui.holder.vote.impl.VoteImpl;
import com.gensee.ui.view.CustomInputDialog;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeToast;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.ResManager;

public class PadReceiverActivity extends BaseWatchActivity {

	private String TAG = "PadReceiverActivity";
    private PadReceiverLiveDocHolder mLiveDocHolder;
    private PadReceiverLiveVideoHolder mLiveVideoHolder;
    private PadReceiverLocalVideoHolder mPadReceiverLocalVideoHolder;
    private PadTopFloatHolder mPadTopFloatHolder;
    private PadRightBottomHolder mPadRightBottomHolder;
    private PadVoteReceiverHolder mVoteHolder;
    private PadCardHolder mCardHolder;
    private PadRollcallHolder mRollcallHolder;
    private VoteImpl voteImpl;
    private View ivCardExpand;
    private CardImpl cardImpl;
    /**
     * One instance is shared by the subjective-question and understand holders, and is registered
     * as a player extension once the room is joined.
     */
    private EventbuSDK eventbuSDK;
    private UnderstandHolder understandHolder;
    private SubjectiveQuestionHolder subjectiveQuestionHolder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is forced to landscape before any views exist, so updateTitle picks the
        // larger title size unless the orientation is changed later.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_pad_receiver;
    }


    @Override
    protected void updateTitle(String title) {
        // Title text size is 25 when the requested orientation is landscape and 12 otherwise.
        mPadTopFloatHolder.updateTitle(title, getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? 25 : 12);
    }

    @Override
    protected void receiveState(int lePlayState) {
        mPadTopFloatHolder.updateStatus(lePlayState);
        // Only play state 3 triggers the cleanup; every other state just updates the top bar
        // status.
        if(lePlayState == 3) {//清除本地保存的投票过期列表
            GenseeUtils.deleteVoteCommitOutDateFile(this);
            PreferUtil.getIns().clearCardCommit();
        }
    }


    @Override
    protected void findViews(Bundle savedInstanceState) {
        // ResManager id lookups and R.id references are mixed here; both must resolve to views in
        // activity_pad_receiver, or the holders below get null roots.
        relExit = findViewById(ResManager.getId("exit_rel"));
        mLiveVideoHolder = new PadReceiverLiveVideoHolder(findViewById(ResManager.getId("relRight")), findViewById(ResManager.getId("relRoot")));
        mLiveDocHolder = new PadReceiverLiveDocHolder(findViewById(ResManager.getId("relLeft")), findViewById(ResManager.getId("relRoot")));
        // The doc holder receives document events from the player, so it must exist before any
        // document data arrives.
        PlayerLive.getIns().setOnDocListener(mLiveDocHolder);
        mPadTopFloatHolder = new PadTopFloatHolder(findViewById(R.id.relRoot), null);
        // The top bar keeps references to both the video and doc holders so it can drive mode
        // switches between them; they must be set before layout restores any saved state.
        mPadTopFloatHolder.setVideoHolder(mLiveVideoHolder);
        mPadTopFloatHolder.setDocHolder(mLiveDocHolder);
        mPadTopFloatHolder.layout(savedInstanceState);
        mPadReceiverLocalVideoHolder = new PadReceiverLocalVideoHolder(findViewById(ResManager.getId("receiver_mode_localvideo_rl")), findViewById(ResManager.getId("relRoot")));
        mLiveVideoHolder.setReceiverLocalVideoHolder(mPadReceiverLocalVideoHolder);
        mLoadingViewHolder = new PadLoadingViewHolder(findViewById(R.id.relRoot), findViewById(R.id.ll_have_no_video));
        mPadRightBottomHolder = new PadRightBottomHolder(findViewById(R.id.relRoot), chatImpl);
        // Full-screen chat is owned by the bottom panel but toggled from the top bar, so the top
        // bar gets a handle to it.
        mPadTopFloatHolder.setPadFullScreenChatHolder(mPadRightBottomHolder.getPadFullScreenChatHolder());
        voteImpl = new VoteImpl(this);
        mVoteHolder = new PadVoteReceiverHolder(findViewById(ResManager.getId("vote_ly")),voteImpl);
        PlayerLive.getIns().setOnVoteListener(voteImpl);
        ivCardExpand=findViewById(R.id.card_expand_iv);
        cardImpl = new CardImpl();
        // Vote events are relayed to the card logic through this listener, so cardImpl must be
        // created before it is attached.
        voteImpl.setOnCardImplListener(cardImpl);
        mCardHolder=new PadCardHolder(findViewById(R.id.card_ly), cardImpl);
        mCardHolder.setTvCardExpand(ivCardExpand);
        mRollcallHolder = new PadRollcallHolder(findViewById(ResManager.getId("rollcall_ly")),null);

        SubjectiveImpl subjectiveImpl=new SubjectiveImpl();
        eventbuSDK = new EventbuSDK();
        subjectiveQuestionHolder = new SubjectiveQuestionHolder(findViewById(ResManager.getId("gs_subjective_question_rl")),subjectiveImpl,eventbuSDK);
        understandHolder=new UnderstandHolder(findViewById(ResManager.getId("gs_under_rl")),subjectiveImpl,eventbuSDK);
        // subjectiveImpl is both the data source for the two question holders and the receiver of
        // eventbuSDK messages.
        eventbuSDK.setListener(subjectiveImpl);
    }

    public void hideRedPoint() {

    }

    @Override
    protected void showLoadingView(boolean isVis) {
    }

    @Override
    protected void showReconnectView(boolean isShow) {
        // Reconnect state is shown with the same line-load bar used for network status.
        showLinLoadPbView(isShow);
    }

    @Override
    protected void showReconnectText(int resId) {
        showLinLoadPbView(true);
    }

    /**
     * Restores the split layout: the top bar gets UI mode 1 with full screen off, and the bottom
     * panel is shown again. Bit 4 of viewMode decides which holder gets float-button style 1 and
     * which gets style 2; both holders stay visible either way.
     */
    public void showNorScreen(int viewMode) {
        mPadTopFloatHolder.updateUIMode(1,false);
        mPadTopFloatHolder.showFullScreen(false);

        mPadRightBottomHolder.show(true);
        mPadRightBottomHolder.showFullScreen(false);

        if ((viewMode & 4) == 4) {
            mLiveVideoHolder.showNormalScreen();
            mLiveVideoHolder.show(true);
            mLiveVideoHolder.showVideoFloatBtn(1);

            mLiveDocHolder.showNormalScreen();
            mLiveDocHolder.showDocFloatBtn(2);
            mLiveDocHolder.show(true);
        } else {
            mLiveVideoHolder.showNormalScreen();
            mLiveVideoHolder.showVideoFloatBtn(2);
            mLiveVideoHolder.show(true);

            mLiveDocHolder.showNormalScreen();
            mLiveDocHolder.showDocFloatBtn(1);
            mLiveDocHolder.show(true);
        }
        // Float buttons are shown again and then scheduled to hide, so both panes start with
        // visible controls after the switch.
        mLiveVideoHolder.continueShowBtn();
        mLiveVideoHolder.delayDismissFloatBtns();

        mLiveDocHolder.continueShowBtn();
        mLiveDocHolder.delayDismissFloatBtns();

        // The dialogs are recentered because getScreenWidth depends on the full-screen bit that
        // just changed.
        setDialogCenter();

    }



    /**
     * Gives one pane the whole screen and hides the bottom panel. Both holders first get
     * float-button style 3. When bit 2 of viewMode is set the video holder fills the screen and
     * the doc holder is hidden as a small view; otherwise the roles are swapped.
     */
    public void showFullScreen(int viewMode) {
        mPadTopFloatHolder.updateUIMode(1,true);
        mPadTopFloatHolder.showFullScreen(true);

        mPadRightBottomHolder.show(false);
        mPadRightBottomHolder.showFullScreen(true);

        mLiveDocHolder.showDocFloatBtn(3);
        mLiveVideoHolder.showVideoFloatBtn(3);

        if ((viewMode & 2) == 2) {
            mLiveVideoHolder.showFullScreen();
            mLiveVideoHolder.continueShowBtn();
            mLiveVideoHolder.delayDismissFloatBtns();
            mLiveDocHolder.show(false);
            mLiveDocHolder.dismissOwnBtn();
            mLiveDocHolder.onFullScreenSmallView(true);
            // Routes the open-doc button to the full-screen video holder so the hidden doc pane
            // can be brought back from there.
            mLiveVideoHolder.onOpenDocClick(findViewById(R.id.imgOpenDoc));
        } else {
            mLiveDocHolder.showFullScreen();
            mLiveDocHolder.continueShowBtn();
            mLiveDocHolder.delayDismissFloatBtns();
            mLiveVideoHolder.show(false);
            mLiveVideoHolder.dismissOwnBtn();
            mLiveVideoHolder.onFullScreenSmallView(true);
            // Same as above with the roles reversed: the open-video button lets the hidden video
            // pane be reopened from the full-screen doc view.
            mLiveDocHolder.onOpenVideoClick(findViewById(R.id.imgOpenVideo));
        }
        setDialogCenter();
    }

    public int getUIMode() {
        return mPadTopFloatHolder.getUIMode();
    }

    public void dismissDocFloatButtons() {
        if (mLiveDocHolder != null) {
            mLiveDocHolder.dismisssFloatBtns();
        }
    }

    public void showInputDialog() {
        new CustomInputDialog.Builder(this).create().show();
    }

    public void dismissVideoFloatButtons() {
        if (mLiveVideoHolder != null) {
            mLiveVideoHolder.dismisssFloatBtns();
        }
    }

    @Override
    public void onBackPressed() {
        // The top bar gets the first chance to consume back, for example by leaving full screen.
        // If it does not, back finishes the activity only while the exit panel is hidden.
        if (!mPadTopFloatHolder.onBackNorScreen()) {
            if(relExit.getVisibility()!= View.VISIBLE) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onVideoStart() {
        super.onVideoStart();
        mLiveVideoHolder.onVideoStart();
    }

    @Override
    protected void onVideoOver() {
        super.onVideoOver();
        mLiveVideoHolder.onVideoEnd();
    }

    @Override
    protected void onRoomJoinSuccess() {
        super.onRoomJoinSuccess();
        mLiveVideoHolder.onRoomJoinSuccess();
        if (mPadRightBottomHolder != null){
            mPadRightBottomHolder.setChatRewardBtnVisibility();
        }
        // The IDC switch is turned off after joining, and any network dialog still open is
        // dismissed.
        PadIdcHolder padIdcHolder = mPadTopFloatHolder.getPadIdcHolder();
        if (padIdcHolder != null){
            padIdcHolder.setIdcSwitch(false);
        }
        dismissPadByNetDialog();
        // The subjective/understand extension can only be attached once a player exists, so it is
        // registered here rather than in findViews.
        if (getmPlayer() != null && eventbuSDK != null){
            getmPlayer().registerExtension(eventbuSDK);
        }
    }


    @Override
    protected void onRoomReconnect() {
        super.onRoomReconnect();
        mLiveVideoHolder.onRoomReconnect();
        // On reconnect the user list is rebuilt from scratch and the praise list is fetched again,
        // and queued Q&A messages are dropped, so the UI does not show stale data from before the
        // drop.
        if (mPadRightBottomHolder != null && mPadRightBottomHolder.getUserListHolder() != null){
            mPadRightBottomHolder.getUserListHolder().clearUserList();
            mPadRightBottomHolder.getUserListHolder().getPraiseRecvList();
        }
        showLoadingView(true);
        QaMsgQueue.getIns().clear();
    }

    /**
     * 是否正在参与音频互动
     * @param isInvited
     */
    @Override
    public void onAudioMicInvite(boolean isInvited) {
        super.onAudioMicInvite(isInvited);
        mPadReceiverLocalVideoHolder.onAudioMicInvite(isInvited);
    }

    @Override
    public void onVideoCameraInvite(boolean isInvited) {
        mPadReceiverLocalVideoHolder.onVideoCameraInvite(isInvited);
    }

    @Override
    public void videoCloseUI() {
        mPadReceiverLocalVideoHolder.onVideoCameraClose();
    }

    @Override
    public void videoOpenUI() {
        mPadReceiverLocalVideoHolder.onVideoCameraOpen();
    }

    @Override
    public void audioOpenUI() {
        mPadReceiverLocalVideoHolder.onAudioMicOpen();
    }

    @Override
    public void audioCloseUI() {
        mPadReceiverLocalVideoHolder.onAudioMicClose();
    }

    @Override
    protected void showLinLoadPbView(int netStatus, boolean bTrue) {
        super.showLinLoadPbView(netStatus, bTrue);
        GenseeLog.i(TAG, "showLinLoadPbView netStatus=[" + netStatus + "],bTrue=[" + bTrue + "]");
        // Network status 5 always shows the load bar and skips the live-status check.
        if (netStatus == 5) {
            mLoadingViewHolder.showLinLoadPb();
            return;
        }
        // The overlay is hidden only when bTrue is false and the live status is not 4. For
        // example, with netStatus 0, live status 4 and bTrue false, the load bar is still shown.
        if (PlayerLive.getIns().getLiveStatus() != 4 && !bTrue) {
            mLoadingViewHolder.show(bTrue);
        } else {
            mLoadingViewHolder.showLinLoadPb();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks cover resume before findViews has built the holders.
        if (mPadTopFloatHolder != null) {
            mPadTopFloatHolder.layoutRestore();
        }
        if (mLiveVideoHolder != null) {
            mLiveVideoHolder.onResume();
        }
        if (mPadRightBottomHolder != null) {
            mPadRightBottomHolder.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLiveVideoHolder.onStop();
        if (mPadRightBottomHolder != null) {
            mPadRightBottomHolder.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GenseeLog.i(TAG, "onDestroy 1");
        // Chat caches go first, then the holders are destroyed. The PlayerLive singleton is
        // released after the Rx disposables are cleared.
        removeCache();
        mLiveVideoHolder.onDestroy();
        mPadTopFloatHolder.onDestroy();
        mLiveDocHolder.onDestroy();
        RxDisposableManager.getIns().clearDisposable();
        PlayerLive.getIns().release();
        dismissPadByNetDialog();
        subjectiveQuestionHolder.subjectiveStop();
        understandHolder.understandStop();
        GenseeToast.cancelToast();
    }

    public PadRightBottomHolder getmPadRightBottomHolder() {
        return mPadRightBottomHolder;
    }

    public void removeCache() {
        if(mPadRightBottomHolder!=null){
            mPadRightBottomHolder.release();
        }
        // The chat implementation comes from the base class and only the PlayerChatImpl type is
        // released here.
        if(chatImpl!=null&&chatImpl instanceof PlayerChatImpl){
            ((PlayerChatImpl)chatImpl).release();
        }
    }

    /**
     * Uses the longer display side, so the result does not depend on the current rotation. Outside
     * full screen a quarter is taken off; for example, a 1920x1200 display gives 1920 - 480 =
     * 1440.
     */
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int measuredWidth = Math.max(dm.widthPixels, dm.heightPixels);
        if (!((getUIMode() & 1) == 1)) {//非全屏时减少弹窗宽度
            measuredWidth -= (int) (measuredWidth * 0.25);
        }
        return measuredWidth;
    }

    /**
     * Recenters each dialog. The network dialog is only touched while it is showing. With the
     * camera open the local video view is centered; otherwise the mic panel is centered.
     */
    public void setDialogCenter(){
        mCardHolder.setCenter();
        mVoteHolder.setCenter();
        mRollcallHolder.setCenter();
        if (padByNetDialogIsShowing()){
            padCustomByNetDialog.setCenter();
        }
        if (PlayerLive.getIns().isVideoCameraOpen()){
            mPadReceiverLocalVideoHolder.setCtenter();
        } else {
            mPadReceiverLocalVideoHolder.getPadMyMicholder().setCenter();
        }
    }

    public boolean isFullScreen() {
        // Bit 1 of the top bar's UI mode marks full screen; getScreenWidth uses the same bit.
        return (getUIMode() & 1) == 1;
    }

    public PadReceiverLiveDocHolder getPadReceiverLiveDocHolder() {
        return mLiveDocHolder;
    }

    public PadReceiverLiveVideoHolder getPadReceiverLiveVideoHolder() {
        return mLiveVideoHolder;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picture-selection results are forwarded to the subjective-question image picker, which
        // started the request.
        subjectiveQuestionHolder.getSelectorPictureHolder().onActivityResult(requestCode,resultCode,data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the same picker so it can continue after the user
        // grants access.
        subjectiveQuestionHolder.getSelectorPictureHolder().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
}
