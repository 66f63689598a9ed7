/*
 * Runs the live-class viewing screen. It builds holders over views from the layout for video,
 * document, chat, Q&A, votes, cards, roll call, rewards, subjective questions and two danmaku
 * overlays, and wires them to the PlayerLive instance from getIns() and to each other. The UI mode
 * integer from the top float holder is a bit set: showFullScreen sets bit 1 and showNorScreen
 * clears it, bit 2 picks video over document in full screen, and bit 4 swaps which holder sits on
 * top in portrait and which one the first tab toggles. The three mid tabs select the visible panel
 * and the bottom input's index, while orientation changes rebuild the layout through
 * showFullScreen or showNorScreen.
 */
package com.gensee.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.entity.ChatMsg;
import com.gensee.eschool.R;
import com.gensee.eventbu.EventbuSDK;
import com.gensee.master.flame.danmaku.controller.IDanmakuView;
import com.gensee.ui.holder.LoadingViewHolder;
import com.gensee.ui.holder.ReceiverLocalVideoHolder;
import com.gensee.ui.holder.RewardHolder;
import com.gensee.ui.holder.RollcallHolder;
import com.gensee.ui.holder.TopMsgTipHolder;
import com.gensee.ui.holder.bottom.QcInputBottomHolder;
import com.gensee.ui.holder.card.CardHolder;
import com.gensee.ui.holder.card.impl.CardImpl;
import com.gensee.ui.holder.chat.FullScreenChatHolder;
import com.gensee.ui.holder.chat.PublicChatHolder;
import com.gensee.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.ui.holder.doc.ReceiverLiveDocHolder;
import com.gensee.ui.holder.idc.IdcBaseHolder;
import com.gensee.ui.holder.idc.IdcBlackHolder;
import com.gensee.ui.holder.idc.IdcWhiteHolder;
import com.gensee.ui.holder.midtab.MidTabsHolder;
import com.gensee.ui.holder.qa.QaHolder;
import com.gensee.ui.holder.qa.impl.QaImpl;
import com.gensee.ui.holder.subjective.SubjectiveImpl;
import com.gensee.ui.holder.subjective.SubjectiveQuestionHolder;
import com.gensee.ui.holder.topfloat.LiveTopFloatHolder;
import com.gensee.ui.holder.understand.UnderstandHolder;
import com.gensee.ui.holder.video.ReceiverLiveVideoHolder;
import com.gensee.ui.holder.vote.VoteReceiverHolder;
import com.gensee.ui.holder.vote.impl.VoteImpl;
import com.gensee.ui.view.CustomInputDialog;
import com.gensee.ui.view.Danmaku;
import com.gensee.ui.view.RewardDanmaku;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;

/**
 * Acts as the public chat listener, so each public message can become a danmaku, and as the
 * video/doc switcher for the top float holder. It is also the click listener for the three mid
 * tabs.
 */
public class LiveActivity extends BaseWatchActivity implements PlayerChatImpl.OnPublicChatMsgListener, LiveTopFloatHolder.IVideoDocSwitcher,
        View.OnClickListener {

    /**
     * Holds the three tabs. Its active id (lyTab1, lyTab2 or lyTab3) decides which panel and which
     * bottom input index are shown throughout this class.
     */
    private MidTabsHolder midTabsHolder;
    private CardImpl cardImpl;

    // rl_doc_holder
    private RelativeLayout rlDocHolder;
    // doc
    private ReceiverLiveDocHolder mDocHolder;
    // video
    private ReceiverLiveVideoHolder mVideoHolder;
    /**
     * Shares the root view with the live video holder and is handed to it in findViews. It also
     * takes the camera invite, open and close callbacks.
     */
    private ReceiverLocalVideoHolder receiverLocalVideoHolder;
    // 弹幕
    private IDanmakuView mDanmakuView;

    /**
     * Second danmaku surface, used only for reward tips through mRewardDanmaku. It is paused,
     * resumed and released together with mDanmakuView.
     */
    private IDanmakuView mRewardDanmakuView;
    private RewardDanmaku mRewardDanmaku;

    // top系统消息
    private TopMsgTipHolder mTopMsgTipHolder;
    // tab
    private PublicChatHolder mChatHolder;
    // input bottom
    private QcInputBottomHolder mQcInputBottomHolder;
    // 全屏聊天
    private FullScreenChatHolder fullScreenChatHolder;
    // 问答
    private QaHolder mQaHolder;
    /**
     * Q&A logic shared by the player (as its Q&A listener), by mQaHolder, and by showNorScreen and
     * onClick, which read its enable state.
     */
    private QaImpl qaImpl;
    // vote
    private VoteImpl voteImpl;
    /**
     * Built over vote_ly with voteImpl, which also forwards card events to cardImpl.
     */
    private VoteReceiverHolder mVoteHolder;
    // card
    private TextView tvCardExpand;
    // card
    private CardHolder mCardHolder;

    private RollcallHolder mRollcallHolder;

    /**
     * Two interchangeable holders for the same float area: onConfigurationChanged gives the white
     * one to mFloatHolder in portrait and the black one in landscape.
     */
    private IdcBaseHolder idcWhiteHolder;
    private IdcBaseHolder idcBlackHolder;

    private LiveTopFloatHolder mFloatHolder;

    /**
     * Shown only when doc, chat and Q&A are all disabled and processNoContentVisible is called
     * with true.
     */
    private View mNoContent;

    /**
     * Gates onPublicChatMsg: public chat becomes danmaku only while this is true. showDanmaku and
     * setNeedShowDanmu both write it.
     */
    private boolean isNeedShowDanmu;

    //主观题
    private SubjectiveQuestionHolder subjectiveQuestionHolder;
    //理解情况
    private UnderstandHolder understandHolder;
    /**
     * One instance shared by the subjective and understand holders. It is registered as a player
     * extension in onRoomJoinSuccess, so it only receives room data after the join succeeds.
     */
    private EventbuSDK eventbuSDK;
    /**
     * Container passed to mDanmaku.showDanmaku when toggling visibility.
     */
    private View lyDanmakuView;
    private View lyRewardDanmakuView;

    public PublicChatHolder getmChatHolder() {
        return mChatHolder;
    }

    public boolean isNeedShowDanmu() {
        return this.isNeedShowDanmu;
    }

    public void setNeedShowDanmu(boolean needShowDanmu) {
        this.isNeedShowDanmu = needShowDanmu;
    }

    @Override
    protected int getContentViewResId() {
        // Layout resolved by name through ResManager rather than a generated R constant.
        return ResManager.getLayoutId("gs_activity_live_layout");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // layout() and processViewSettings() below use holders created in findViews, so findViews
        // must already have run when super.onCreate returns, or they dereference null fields.
        super.onCreate(savedInstanceState);
        GenseeLog.i(TAG, "onCreate ," + GenseeUtils.getVersionAndBuildTime(this));
        // Restores tab, video and document state first, so that processViewSettings reads the
        // restored active tab.
        layout(savedInstanceState);
        processViewSettings();
        // The screen is locked to portrait at creation. Landscape is reached only through an
        // explicit orientation request handled in onConfigurationChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    protected void onRoomJoinStatus() {

    }

    @Override
    protected void showLoadingView(boolean isShow) {
    }

    @Override
    protected void findViews(Bundle intent) {
        // Builds every holder and ties them together. Several calls depend on order: the video
        // holder must exist before the local video holder is attached, the doc and video holders
        // must be given to mFloatHolder before its layout call, and midTabsHolder must exist
        // before it becomes the chat holder's new-message listener.
        relExit = findViewById(ResManager.getId("gs_exit_rel"));
        mLoadingViewHolder = new LoadingViewHolder(findViewById(ResManager.getId("linLoadView")), findViewById(R.id.ll_have_no_video));

        mDanmakuView = (IDanmakuView) findViewById(ResManager.getId("gs_danmukuView"));
        lyDanmakuView = findViewById(ResManager.getId("gs_ly_danmakuView"));

        mDanmaku = new Danmaku(this, mDanmakuView);

        mRewardDanmakuView = (IDanmakuView) findViewById(ResManager.getId("gs_reward_danmukuView"));
        lyRewardDanmakuView = findViewById(ResManager.getId("gs_ly_reward_danmakuView"));
        mRewardDanmaku = new RewardDanmaku(this, mRewardDanmakuView);

        mFloatHolder = new LiveTopFloatHolder(findViewById(ResManager.getId("topFloatView")), this);

        mVideoHolder = new ReceiverLiveVideoHolder(findViewById(ResManager.getId("videoLayout")),
                findViewById(ResManager.getId("relRoot")));

        midTabsHolder = new MidTabsHolder(findViewById(ResManager.getId("midTabs")), this);

        receiverLocalVideoHolder = new ReceiverLocalVideoHolder(findViewById(ResManager.getId("receiver_mode_localvideo_rl")),
                findViewById(ResManager.getId("relRoot")));
        mVideoHolder.setReceiverLocalVideoHolder(receiverLocalVideoHolder);

        mTopMsgTipHolder = new TopMsgTipHolder(findViewById(ResManager.getId("msg_top_tip_rel")), null);

        ((PlayerChatImpl) chatImpl).setTopMsgTipHolder(mTopMsgTipHolder);

        idcWhiteHolder = new IdcWhiteHolder(findViewById(ResManager.getId("gs_ly_idc")), null);
        idcBlackHolder = new IdcBlackHolder(findViewById(ResManager.getId("gs_black_idc_ly")), null);

        mFloatHolder.setIdcHolder(idcWhiteHolder);

        rlDocHolder = (RelativeLayout) findViewById(ResManager.getId("docLayout"));

        // The receiver document layout is inflated into docLayout at full size before the doc
        // holder is built over that same container, so the holder works on a container that
        // already holds these child views.
        View view = LayoutInflater.from(this).inflate(ResManager.getLayoutId("receiver_doc_layout"), null);
        rlDocHolder.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mDocHolder = new ReceiverLiveDocHolder(findViewById(ResManager.getId("docLayout")),
                findViewById(ResManager.getId("relRoot")));

        // The doc holder receives document events from the player directly, in addition to being
        // driven by this activity.
        PlayerLive.getIns().setOnDocListener(mDocHolder);
        ((PlayerChatImpl) chatImpl).setOnPublicChatMsgListener(this);

        mQcInputBottomHolder = new QcInputBottomHolder(findViewById(ResManager.getId("input_bottom_ly")), chatImpl);
        View rlRoot = findViewById(ResManager.getId("relRoot"));
        mChatHolder = new PublicChatHolder(rlRoot, chatImpl);

        mChatHolder.setQcInputBottomHolder(mQcInputBottomHolder);
        mChatHolder.setOnNewChatMsgListener(midTabsHolder);

        qaImpl = new QaImpl();
        // The bottom input bar listens to Q&A messages so it can mark new Q&A activity.
        qaImpl.setOnQaMsgBottomListener(mQcInputBottomHolder);
        getmPlayer().setOnQaListener(qaImpl);

        mQaHolder = new QaHolder(findViewById(ResManager.getId("qa_ly")), qaImpl);
        mQaHolder.setQcInputBottomHolder(mQcInputBottomHolder);

        qaImpl.setOnQaMsgBottomListener(mQcInputBottomHolder);

        mFloatHolder.setDocHolder(mDocHolder);
        mFloatHolder.setVideoHolder(mVideoHolder);
        // The Bundle passed to findViews is forwarded here, after the doc and video holders are
        // set, so the float holder can lay out both.
        mFloatHolder.layout(intent);

        voteImpl = new VoteImpl(this);

        mVoteHolder = new VoteReceiverHolder(findViewById(ResManager.getId("vote_ly")), voteImpl);

        PlayerLive.getIns().setOnVoteListener(voteImpl);

        tvCardExpand = (TextView) findViewById(ResManager.getId("card_expand_tv"));

        cardImpl = new CardImpl();
        // Card events travel through the vote logic, so cardImpl is attached to voteImpl before
        // the card holder is built over it.
        voteImpl.setOnCardImplListener(cardImpl);
        mCardHolder = new CardHolder(findViewById(ResManager.getId("card_ly")), cardImpl);
        mCardHolder.setTvCardExpand(tvCardExpand);

        mRollcallHolder = new RollcallHolder(findViewById(ResManager.getId("rollcall_ly")), null);
        // rewardHolder is looked up under rlRoot and is shown only on demand through
        // onRewardBtnOnclick.
        rewardHolder = new RewardHolder(rlRoot.findViewById(ResManager.getId("gs_reward_root_view")), null);


        //没有数据(视频、文档、聊天、问答)，显示您暂时没有观看权限
        mNoContent = findViewById(ResManager.getId("gs_no_content"));
        mNoContent
                .setBackgroundDrawable(getResources().getDrawable(ResManager.getColorId("no_content_bg_color")));

        fullScreenChatHolder = new FullScreenChatHolder(findViewById(R.id.full_screen_chat_all), null);
        //将普通模式底部的输入按钮的监听交给全屏模式的聊天消息
        mChatHolder.setFullScreenChatHolder(fullScreenChatHolder);
        // One SubjectiveImpl backs both the subjective question and understand holders and also
        // listens to eventbuSDK, so the SDK's events reach both panels.
        SubjectiveImpl subjectiveImpl = new SubjectiveImpl();
        eventbuSDK = new EventbuSDK();
        subjectiveQuestionHolder = new SubjectiveQuestionHolder(rlRoot.findViewById(ResManager.getId("gs_subjective_question_rl")), subjectiveImpl, eventbuSDK);
        understandHolder = new UnderstandHolder(rlRoot.findViewById(ResManager.getId("gs_under_rl")), subjectiveImpl, eventbuSDK);
        eventbuSDK.setListener(subjectiveImpl);
    }

    private void processViewSettings() {
        // Each panel is shown only when the player allows it and its tab is active. Example: with
        // chat allowed and lyTab2 active, only the chat holder is shown; doc and Q&A are hidden
        // even if allowed.
        boolean isShowDoc = PlayerLive.getIns().isShowDoc();
        boolean isShowChat = PlayerLive.getIns().isShowChat();
        boolean isShowQa = PlayerLive.getIns().isShowQa();

        mDocHolder.show(isShowDoc && midTabsHolder.getAcitiveId() == ResManager.getId("lyTab1"));
        mQaHolder.show(isShowQa && midTabsHolder.getAcitiveId() == ResManager.getId("lyTab3"));
        mChatHolder.show(isShowChat && midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2"));
        int uimode = mFloatHolder.getUIMode();
        GenseeLog.i(TAG, "processViewSettings uiMode = " + uimode);
        // Bit 1 clear means not in full screen. Only then is the bottom input shown, with index 0
        // for the chat tab and 2 for the Q&A tab, and the tabs are displayed. On lyTab1 the input
        // is left as it is.
        if ((uimode & 1) != 1) {
            if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2")) {
                mQcInputBottomHolder.show(true);
                mQcInputBottomHolder.setCurSelectIndex(0);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab3")) {
                mQcInputBottomHolder.show(true);
                mQcInputBottomHolder.setCurSelectIndex(2);
            }

            midTabsHolder.showTabs();

        }
        // Called with true here, so the no-content view appears when doc, chat and Q&A are all
        // disabled.
        processNoContentVisible(true);
    }


    /**
     * The parameter name is used as it stands: portrait paths pass true and showFullScreen passes
     * false, and false always hides the view. The view is VISIBLE only for true plus all three
     * features disabled. For example, with doc disabled but chat enabled it is GONE.
     */
    private void processNoContentVisible(boolean toLandscape) {
        boolean isShowDoc = PlayerLive.getIns().isShowDoc();
        boolean isShowChat = PlayerLive.getIns().isShowChat();
        boolean isShowQa = PlayerLive.getIns().isShowQa();

        mNoContent.setVisibility(toLandscape
                && !isShowDoc
                && !isShowQa
                && !isShowChat
                ? View.VISIBLE
                : View.GONE);
    }

    private void layout(Bundle savedInstanceState) {
        // Reads back the state that onSaveInstanceState writes for the tabs and the document. The
        // video holder restores from the same Bundle.
        midTabsHolder.layout(savedInstanceState);
        mVideoHolder.onRestoreInstanceState(savedInstanceState);
        mDocHolder.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRoomJoinSuccess() {
        mVideoHolder.onRoomJoinSuccess();
        // Registers the subjective and understand event channel only after a successful join, and
        // only if the player exists.
        if (getmPlayer() != null && eventbuSDK != null) {
            getmPlayer().registerExtension(eventbuSDK);
        }
    }

    @Override
    protected void onRoomReconnect() {
        super.onRoomReconnect();
        mVideoHolder.onRoomReconnect();
    }

    public void onRewardBtnOnclick() {
        // The holder is shown before init runs, so init works on a visible view.
        rewardHolder.show(true);
        rewardHolder.init();
    }

    @Override
    public void showRewardBtn(final boolean show) {
        // Touches views, so it is posted with runOnUiThread, which runs the Runnable immediately
        // if already on the UI thread. The reward button is toggled on both the video and the doc
        // holder so it follows whichever one is showing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoHolder.showRewardBtn(show);
                mDocHolder.showRewardBtn(show);
            }
        });
    }


    /**
     * 显示或隐藏弹幕
     */
    public void showDanmaku(boolean isShowDanmu) {
        // The flag is stored before the view is toggled, so later public messages follow the new
        // setting.
        isNeedShowDanmu = isShowDanmu;
        mDanmaku.showDanmaku(isShowDanmu, lyDanmakuView);

    }

    public void pauseDanmaku() {
        // Only prepared views are paused. The null checks matter after onDestroy, which nulls both
        // views.
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }

        if (mRewardDanmakuView != null && mRewardDanmakuView.isPrepared()) {
            mRewardDanmakuView.pause();
        }
    }

    public void resumeDanmaku() {
        // Resumes only a view that is prepared and actually paused. It clears the items left on
        // screen first, so old items do not continue from where they were frozen.
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.clearDanmakusOnScreen();
            mDanmakuView.resume();
        }

        if (mRewardDanmakuView != null && mRewardDanmakuView.isPrepared() && mRewardDanmakuView.isPaused()) {
            mRewardDanmakuView.clearDanmakusOnScreen();
            mRewardDanmakuView.resume();
        }
    }

    @Override
    protected void onVideoStart() {
        super.onVideoStart();
        mVideoHolder.onVideoStart();
    }

    @Override
    protected void onVideoOver() {
        super.onVideoOver();
        mVideoHolder.onVideoEnd();
    }

    @Override
    protected void updateTitle(String subject) {
        // Passes 25 when the requested orientation is landscape and 12 otherwise. This reads the
        // requested orientation, not the current configuration.
        mFloatHolder.updateTitle(subject, getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? 25
                : 12);
    }

    @Override
    protected void receiveState(int state) {
        mFloatHolder.receiveState(state);
    }

    @Override
    protected void showReconnectView(boolean isShow) {
        // Both reconnect hooks reuse the loading view. The text resource id is ignored and the
        // loading view is always shown.
        showLinLoadPbView(isShow);
    }

    @Override
    protected void showReconnectText(int resId) {
        showLinLoadPbView(true);
    }

    /**
     * 获取本地视频可视区域顶部位置
     */
    public int getReceiveLocalVideoTop() {
        // View.getBottom is relative to the parent, so this is the bottom edge of the tab bar in
        // its parent's coordinates.
        return midTabsHolder.getRootView().getBottom();
    }

    /**
     * 获取全屏聊天信息区域是否可见
     */
    public boolean getFullScreenChatViewAreaVisible() {
        // Returns false rather than throwing when the full-screen chat holder has not been created
        // yet.
        return fullScreenChatHolder != null && fullScreenChatHolder.isChatViewAreaVisible();
    }

    /**
     * 是否选择在聊天Tab
     */
    public boolean isSelectTabChat() {
        // lyTab2 is the chat tab, the same check used by the tab click and layout code.
        return midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2");
    }

    /**
     * 隐藏聊天小红点
     */
    public void hideRedPoint() {
        // 隐藏普通模式小红点
        midTabsHolder.showChatRedPoint(false);

        //隐藏全屏模式
        fullScreenChatHolder.hideChatRedPoint();
    }


    /**
     * 横竖屏改变
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // The bottom input is hidden first in both orientations; showNorScreen shows it again if
        // the active tab needs it.
        super.onConfigurationChanged(newConfig);
        GenseeLog.i(TAG, "onConfigurationChanged " + newConfig.orientation);
        if (mQcInputBottomHolder != null) {
            mQcInputBottomHolder.hide();
        }
        // Read before showFullScreen or showNorScreen runs, because both rewrite bits of the mode.
        // The branch choice uses the value from before the change.
        int uimode = mFloatHolder.getUIMode();

        mFloatHolder.dismissPopMore();
        // Landscape switches to full screen with the black float area and the full-screen chat
        // overlay. Any other value than landscape or portrait skips both branches and only updates
        // rewards and the subjective panel.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showFullScreen(uimode);
            mVideoHolder.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            mDocHolder.setOrientation(Configuration.ORIENTATION_LANDSCAPE);

            mFloatHolder.setIdcHolder(idcBlackHolder);

            fullScreenChatHolder.show(true);
            // A visible full-screen chat area or an active chat tab means the messages are already
            // on screen, so the matching red dots are cleared.
            if (fullScreenChatHolder.isChatViewAreaVisible()) {
                midTabsHolder.showChatRedPoint(false);
            }
            if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2")) {
                fullScreenChatHolder.hideChatRedPoint();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showNorScreen(uimode);
            mVideoHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            mDocHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            mFloatHolder.setIdcHolder(idcWhiteHolder);

            fullScreenChatHolder.show(false);
            if (fullScreenChatHolder.isChatViewAreaVisible()) {
                midTabsHolder.showChatRedPoint(false);
            }
            if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2")) {
                fullScreenChatHolder.hideChatRedPoint();
            }
        }

        if (rewardHolder != null) {
            rewardHolder.onConfigurationChanged(newConfig);
        }

        // Runs after the layout change so the subjective panel is recomputed for the new
        // orientation.
        subjectiveQuestionHolder.setSubjectivePramas();
    }

    public void showFullScreen(int uimode) {
        GenseeLog.i(TAG, "showFullScreen uimode:" + uimode);
        // 隐藏系统消息
        mTopMsgTipHolder.show(false);

        // Sets bit 1 to mark full screen, then hides the status bar with FLAG_FULLSCREEN.
        mFloatHolder.updateUIMode(1, true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mFloatHolder.showFullScreen(true);
        mQcInputBottomHolder.show(false);
        // 文档控制按钮
        mDocHolder.showDocFloatBtn(3);
        // 视频控制按钮
        mVideoHolder.showVideoFloatBtn(3);

        // Bit 2 chooses video in full screen with the document as the small view; otherwise the
        // document is full screen with the video small. Example: uimode 6 (binary 110) takes the
        // video branch; uimode 5 (binary 101) takes the document branch. In each branch the large
        // view keeps its buttons with delayed dismissal and the small view's own buttons are
        // dismissed.
        if ((uimode & 2) == 2) {
            mVideoHolder.showFullScreen();

            // 显示视频区域
            mDocHolder.show(false);
            mDocHolder.showFullScreenSmallView();

            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();

            mDocHolder.dismissOwnBtn();
        } else {
            // 显示文档全屏模式
            mDocHolder.showFullScreen();

            mVideoHolder.show(false);

            // 显示视频区域
            mVideoHolder.showFullScreenSmallView();

            mDocHolder.continueShowBtn();
            mDocHolder.delayDismissFloatBtns();

            mVideoHolder.dismissOwnBtn();
        }

        mFloatHolder.processShowDocLabel();

        // Tabs and the video bottom buttons are hidden in full screen, and the no-content view is
        // forced GONE by passing false.
        midTabsHolder.show(false);

        mVideoHolder.setFloatBottomBtnsVisible(false);

        processNoContentVisible(false);
    }

    public void showNorScreen(int uiode) {
        GenseeLog.i(TAG, "showNorScreen uimode:" + uiode);
        // Both holders are set to portrait here as well, so this method also works when called
        // directly rather than from onConfigurationChanged.
        mVideoHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        mDocHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        mDocHolder.showPortraitDocNorScreen();
        processNoContentVisible(true);
        // 显示系统消息
        mTopMsgTipHolder.show(true);

        // 如果有私聊消息，则显示小红点
        mQcInputBottomHolder.onHistoryPrivateMsg();

        // 显示问答消息，则显示小红点
        mQcInputBottomHolder.onHistoryQaMsg();

        midTabsHolder.showTabs();

        // Clears bit 1 and sets bit 2. A later showFullScreen therefore takes the video branch
        // unless bit 2 is cleared in between.
        mFloatHolder.updateUIMode(1, false);
        mFloatHolder.updateUIMode(2, true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mFloatHolder.showFullScreen(false);
        // Bit 4 set: the document takes its own layout and the video takes the top position, the
        // video is always shown and the document only on lyTab1. Bit 4 clear: the roles swap, the
        // document takes the top and is always shown, and the video is shown only on lyTab1. In
        // both cases the chat tab refreshes the chat mode and the Q&A tab refreshes the Q&A enable
        // state before the input bar is shown.
        if ((uiode & 4) == 4) {
            GenseeLog.i(TAG, "showNorScreen 1");
            mDocHolder.layout(mDocHolder.getLayoutParam());
            mVideoHolder.layout(mFloatHolder.getTopLayoutParam());
            GenseeLog.i(TAG, "showNorScreen size = " + mFloatHolder.getTopLayoutParam().height + " : " + mFloatHolder.getTopLayoutParam().width);
            mVideoHolder.show(true);
            mDocHolder.removeDelayRunnable();

            if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab1")) {
                mDocHolder.show(true);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2")) {
                if (chatImpl != null) {
                    mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
                }
                mQcInputBottomHolder.show(true);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab3")) {
                if (qaImpl != null) {
                    mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable(), false);
                }
                mQcInputBottomHolder.show(true);
            }
        } else {
            mDocHolder.layout(mFloatHolder.getTopLayoutParam());
            mVideoHolder.layout(mDocHolder.getLayoutParam());
            mVideoHolder.showVideoFloatBtn(2);
            mDocHolder.showDocFloatBtn(1);
            mDocHolder.show(true);
            if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab1")) {
                mVideoHolder.show(true);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab2")) {
                if (chatImpl != null) {
                    mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
                }
                mQcInputBottomHolder.show(true);
            } else if (midTabsHolder.getAcitiveId() == ResManager.getId("lyTab3")) {
                if (qaImpl != null) {
                    mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable(), false);
                }
                mQcInputBottomHolder.show(true);
            }
        }

        // The video's bottom buttons are shown and then hidden after a delay, while the right-side
        // float buttons are hidden on both holders.
        mVideoHolder.continueShowBottomBtns();
        mVideoHolder.delayDismissFloatBottomBtns();

        // set visibility of float button bottom right
        mVideoHolder.setFloatRightBtnsVisible(false);
        mDocHolder.setFloatRightBtnsVisible(false);

        mDocHolder.showNormalScreen();
        mVideoHolder.showNormalScreen();

        mFloatHolder.processShowDocLabel();
    }

    public int getUIMode() {
        return mFloatHolder.getUIMode();
    }

    public void dismissVideoFloatButtons() {
        if (mVideoHolder != null) {
            mVideoHolder.dismisssFloatBtns();
        }
    }

    public void dismissDocFloatButtons() {
        if (mDocHolder != null) {
            mDocHolder.dismisssFloatBtns();
        }
    }

    /**
     * 发消息
     */
    public void sendPublicMsg(String msg, String sendOption) {
        // Sent to both the portrait chat list and the full-screen chat list, so each shows the
        // same messages after an orientation change.
        mChatHolder.sendPublicMsg(msg, sendOption);
        //同时发给全屏的聊天消息
        fullScreenChatHolder.sendPublicMsg(msg, sendOption);
    }

    public void showInputDialog() {
        new CustomInputDialog.Builder(this).create().show();
    }

    @Override
    protected void addTipDanma(final String name, final long total) {
        // Skips the tip when the reward danmaku was not created. The work is posted to the UI
        // thread because it adds to a view.
        if (mRewardDanmaku != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The name is formatted with a limit of 12 before the localized tipped suffix
                    // is appended. The danmaku level is derived from the running total.
                    String userName = GenseeUtils.formatText(name, 12);
                    mRewardDanmaku.addRewardDanmaku(RewardDanmaku.getLevelByTotalReword(total), userName + getResources().getString(ResManager.getStringId("gs_tip_tiped")));
                }
            });
        }
    }

    @Override
    public void onPublicChatMsg(final ChatMsg msg) {
        // Adds a danmaku only when danmaku display is enabled. The self-send flag from the chat
        // logic lets the danmaku mark the user's own messages.
        if (mDanmaku != null && isNeedShowDanmu) {
            mDanmaku.addDanmaku(msg.getContent(), ((PlayerChatImpl) chatImpl).isSelfSend(msg), (byte) 1);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pauses video and danmaku while the activity is not visible; onResume reverses both.
        mVideoHolder.onStop();
        pauseDanmaku();
        if (mQcInputBottomHolder != null) {
            mQcInputBottomHolder.onStop();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFloatHolder != null) {
            // Danmaku is resumed only when the float holder exists, that is, once findViews has
            // run.
            mFloatHolder.layoutRestore();
            resumeDanmaku();
        }

        if (mVideoHolder != null) {
            mVideoHolder.onResume();
        }

        if (mQcInputBottomHolder != null) {
            mQcInputBottomHolder.onResume();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GenseeLog.i(TAG, "onDestroy 1");
        // Each view is nulled after release so that pauseDanmaku() and resumeDanmaku() skip it
        // afterwards.
        if (mDanmakuView != null) {
            // release is called before nulling so each surface frees its resources once.
            mDanmakuView.release();
            mDanmakuView = null;
        }
        if (mRewardDanmakuView != null) {
            mRewardDanmakuView.release();
            mRewardDanmakuView = null;
        }
        // Clears the chat and Q&A caches first, then releases the holders and the PlayerLive
        // instance. The doc holder is released last.
        removeCache();
        mVideoHolder.onDestroy();
        mFloatHolder.onDestroy();
        PlayerLive.getIns().release();
        subjectiveQuestionHolder.subjectiveStop();
        understandHolder.understandStop();
        mDocHolder.release();
    }

    public void removeCache() {
        if (qaImpl != null) {
            qaImpl.release();
        }

        // The instanceof check also excludes null, so release runs only for a PlayerChatImpl.
        if (chatImpl != null && chatImpl instanceof PlayerChatImpl) {
            ((PlayerChatImpl) chatImpl).release();
        }
    }

    @Override
    public void onVideoTop(boolean isTop) {
        // Tab 1 is labelled doc when the video is on top and video otherwise, matching what that
        // tab toggles in onClick.
        midTabsHolder.updateTabText(1, getString(isTop ? ResManager.getStringId("doc") : ResManager.getStringId("video")));
    }

    @Override
    public void onClick(View v) {
        int uimode = mFloatHolder.getUIMode();
        GenseeLog.i(TAG, "onClick uimode = " + uimode);
        // Bit 4 decides which holder the first tab controls: the document when set and the video
        // when clear. Tab 1 hides chat, Q&A and the input bar and sets index 3. Chat and Q&A hide
        // that same holder, show their panel and the input bar with index 0 or 2, and refresh the
        // red dots from history.
        if (v.getId() == ResManager.getId("lyTab1")) {
            if ((uimode & 4) == 4) {
                mDocHolder.show(true);
            } else {
                mVideoHolder.show(true);
            }

            mChatHolder.show(false);
            mQcInputBottomHolder.show(false);
            mQaHolder.show(false);
            mQcInputBottomHolder.setCurSelectIndex(3);
        } else if (v.getId() == ResManager.getId("lyTab2")) {
            if ((uimode & 4) == 4) {
                mDocHolder.show(false);
            } else {
                mVideoHolder.show(false);
            }
            mChatHolder.show(true);
            mQcInputBottomHolder.show(true);
            mQcInputBottomHolder.setCurSelectIndex(0);
            if (chatImpl != null) {
                mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
            }
            mQaHolder.show(false);
            mQcInputBottomHolder.onHistoryPrivateMsg();
        } else if (v.getId() == ResManager.getId("lyTab3")) {
            mQcInputBottomHolder.show(true);
            mQcInputBottomHolder.setCurSelectIndex(2);
            if (qaImpl != null) {
                mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable(), false);
            }
            if ((uimode & 4) == 4) {
                mDocHolder.show(false);
            } else {
                mVideoHolder.show(false);
            }
            mChatHolder.show(false);
            mQaHolder.show(true);
            mQcInputBottomHolder.onHistoryQaMsg();
        }
    }

    @Override
    public void onBackPressed() {
        // The float holder handles back first, for example to leave full screen. A visible exit
        // panel also swallows back, so the activity finishes only when neither applies.
        if (mFloatHolder.onBackNorScreen()) {
            return;
        }

        if (relExit.getVisibility() == View.VISIBLE) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void audioOpenUI() {
        // Microphone events go to the float holder, while camera events below go to the local
        // video holder.
        mFloatHolder.onAudioMicOpen();
    }

    @Override
    public void audioCloseUI() {
        mFloatHolder.onAudioMicClose();
    }

    @Override
    public void onAudioMicInvite(boolean agree) {
        mFloatHolder.onAudioMicInvite(agree);
    }

    @Override
    public void onVideoCameraInvite(boolean agree) {
        receiverLocalVideoHolder.onVideoCameraInvite(agree);
    }

    @Override
    public void videoCloseUI() {
        receiverLocalVideoHolder.onVideoCameraClose();
    }

    @Override
    public void videoOpenUI() {
        receiverLocalVideoHolder.onVideoCameraOpen();
    }

    @Override
    protected void showLinLoadPbView(int state, boolean isShow) {
        GenseeLog.i(TAG, "showLinLoadPbView netStatus:" + state + ",isShow:" + isShow);

        // State 5 takes priority and shows the disconnected view. Otherwise a live status of 4 or
        // isShow true shows the progress view. The last branch is reached only with isShow false,
        // so it hides the loading view. Example: state 5 with isShow true still shows the
        // disconnected view.
        if (state == 5) {
            mLoadingViewHolder.showLinLoadNetDisconnected();
        } else if (PlayerLive.getIns().getLiveStatus() == 4 || isShow) {
            mLoadingViewHolder.showLinLoadPb();
        } else {
            mLoadingViewHolder.show(isShow);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab and document state written here is read back by layout() on recreation.
        midTabsHolder.onSaveInstence(outState);
        mDocHolder.onSaveInstence(outState);
        mFloatHolder.onSaveInstence(outState);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //提交主观题时，获取照片返回的信息。
        subjectiveQuestionHolder.getSelectorPictureHolder().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the same picture selector so it can continue once
        // access is granted.
        subjectiveQuestionHolder.getSelectorPictureHolder().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
