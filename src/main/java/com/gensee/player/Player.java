/*
 * Wraps a native live-session player behind a single attendee-side facade that handles login, room
 * join, chat, Q&A, voting, media switches and plugin extensions. A call to join sends an RtmpReq
 * login; its result fills the IDC list, stores the login entity, initialises the player
 * environment and finally starts the native join with nativeCallback as the event sink. Native
 * events come back through nativeCallback, which updates UserManager, filters messages and
 * forwards them to the play, chat, Q&A and vote listeners or to the registered extensions.
 * Outgoing calls use the stored login entity, selfInfo and run status, so most of them only make
 * sense after the join has built selfInfo. release clears listeners, caches and native resources;
 * leave only exits the room.
 */
package com.gensee.player;

import android.content.Context;

import com.gensee.chatfilter.SensiviteWordFilter;
import com.gensee.common.GenseeConfig;
import com.gensee.common.PlayerEnv;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.media.AVConfig;
import com.gensee.media.IVideoIndication;
import com.gensee.net.RewardAction;
import com.gensee.net.RtmpReq;
import com.gensee.net.StringRes;
import com.gensee.pdu.GSDocView;
import com.gensee.routine.UserInfo;
import com.gensee.service.IBaseExtension;
import com.gensee.service.IRedEnvelopes;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;
import com.gensee.utils.FileUtil;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.videoparam.VideoParam;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVoteView;
import com.gensee.view.IChatView;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.IQaView;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the module handle that chat, vote and Q&A views call back into, and as the one place
 * that owns the listeners fed by the native callback.
 */
public class Player implements IPlayerChat, IPlayerQA, IPlayerVote {
    protected static final String TAG = "Player";
    /**
     * Built in joinRoom(LoginResEntity) just before the native join; it stays null until then, so
     * question, voteSubmit and onUserJoin depend on a join having started.
     */
    private UserInfo selfInfo;
    /**
     * Created once in the constructor and never replaced, so every media, chat and room call goes
     * to this same native instance.
     */
    private NativePlayer mPlayer;
    private OnPlayListener mListener;
    private LoginResEntity loginEntity;

    private IQaView mQaView;
    private OnChatListener onChatListener;
    private OnQaListener mQaListener;
    private OnVoteListener voteCallback;
    private Context mContext;
    private IChatView mChatView;
    private VideoRate rate = VideoRate.RATE_NORMAL;
    private RtmpReq req;
    private InitParam initParam;
    private SensiviteWordFilter mWordFilter;
    /**
     * Fallback IDC ids taken from the login result; onJoin removes each one as it is tried, so the
     * list only shrinks during a session.
     */
    private List<String> idcs = null;
    private Set<String> selfChatMsgs;// 自己发送过的公聊消息
    /**
     * Maps the uuid of each question this client asked to its own user id; onQa uses it to drop
     * unanswered echoes of those questions.
     */
    private HashMap<String, Long> mQaMap;
    /**
     * Run status from the login entity, later changed by onDoubleTeacherStatusChange; a value of 1
     * makes chat send the webcast id as its conference id.
     */
    private int doubleTeacherStatus;
    private IRedEnvelopes redEnvelopes;
    private List<IBaseExtension> extensions;

    /**
     * Single listener passed to the native join; every native event enters here and is routed to
     * UserManager, the views or the app listener, with null checks because listeners may be
     * cleared by release at any time.
     */
    private NativePlayer.OnNativeListener nativeCallback = new NativePlayer.OnNativeListener() {

        @Override
        public void onUserUpdate(UserInfo updateUserInfo) {

            // The shared user registry is updated before the listeners run, so a listener that
            // queries UserManager already sees the new data.
            UserManager.getIns().userUpdate(updateUserInfo, 0);
            if (null != mListener) {
                mListener.onUserUpdate(updateUserInfo);
            }

            if (null != mChatView) {
                mChatView.updateChatTarget(updateUserInfo, false);
            }
        }

        @Override
        public void onUserLeave(UserInfo leaveUserInfo) {
            UserManager.getIns().userLeave(leaveUserInfo.getUserId());
            if (null != mChatView) {
                mChatView.updateChatTarget(leaveUserInfo, true);
            }
            if (null != mListener) {
                mListener.onUserLeave(leaveUserInfo);
            }
        }

        @Override
        public void onUserJoin(UserInfo userInfo) {
            // Uses selfInfo's id so the registry can tell the local user from others; selfInfo is
            // set before the native join, so it exists when join events arrive.
            UserManager.getIns().userJoin(userInfo, selfInfo.getUserId());
            if (null != mListener) {
                mListener.onUserJoin(userInfo);
            }
        }

        @Override
        public void onRosterTotal(int rosterTotal) {
            if (null != mListener) {
                mListener.onRosterTotal(rosterTotal);
            }
        }

        @Override
        public void onReconnecting() {
            GenseeLog.d(TAG, "onReconnecting");
            if (null != mListener) {
                mListener.onReconnecting();
            }
            if (null != onChatListener) {
                onChatListener.onReconnection();
            }
            if (null != mQaView) {
                mQaView.onReconnection();
            }
        }

        @Override
        public void onLeave(int reason) {
            GenseeLog.d(TAG, "onLeave reason = " + reason);
            if (null != mListener) {
                mListener.onLeave(reason);
            }
        }

        @Override
        public void onJoin(int ret) {
            GenseeLog.d(TAG, "onJoin result = " + ret);
            // For results 8 and 10 the join is retried on another IDC. Example: idcs = ["", "b",
            // "c"]; the loop skips the empty entry and picks "b", removes it, switches to it and
            // rejoins, so the next failure tries "c" and, once no usable id is left, the result
            // reaches the listener.
            if (8 == ret || 10 == ret) {
                List<String> idcList = idcs;
                if (null != idcList && idcList.size() > 0) {
                    String tmpIdc = "";
                    for (String idc : idcList) {
                        if (!StringUtil.isEmpty(idc)) {
                            tmpIdc = idc;
                            break;
                        }
                    }
                    // Removing the chosen id before rejoining is what ends the retries; without it
                    // the same IDC would be picked after every failed join.
                    idcList.remove(tmpIdc);
                    if (!StringUtil.isEmpty(tmpIdc)) {
                        GenseeLog.d(TAG, "onJoin try idc is " + tmpIdc + " by result "
                                + ret);
                        // 切换到下一个可用的idc后重新加入
                        setIdcId(tmpIdc, null);
                        joinRoom(loginEntity);
                        return;
                    }
                }
            }
            // Reached for every other result, and for 8 or 10 once no non-empty IDC remains.
            onJoinRet(ret);
        }

        @Override
        public void onErr(int ret) {
            GenseeLog.d(TAG, "onErr errCode = " + ret);
            if (null != mListener) {
                mListener.onErr(ret);
            }
        }

        @Override
        public void onCaching(boolean isCaching) {
            GenseeLog.d(TAG, "onCaching isCaching = " + isCaching);
            if (null != mListener) {
                mListener.onCaching(isCaching);
            }
        }

        @Override
        public void onQa(String uuid, String question, String questionerName,
                         String questionerId, String answer, String answerTime, int isopen,
                         int width, long userId_long, boolean bread) {
            if (null != mQaListener) {
                boolean allow = true;
                if (!StringUtil.isEmpty(uuid)) {
                    HashMap<String, Long> cache = getQaCache();
                    // A question with no answer, no read flag and width <= 0 whose uuid is in the
                    // local cache is this client's own question coming back, so it is not passed
                    // on; once it carries an answer or a positive width it is forwarded.
                    if (!bread && width <= 0 && StringUtil.isEmpty(answer)) {
                        if (cache.containsKey(uuid)) {
                            allow = false;
                        }
                    }
                }
                if(allow){
                    mQaListener.onQa(uuid, question, questionerName, questionerId, answer,
                            answerTime, isopen, width, userId_long, bread);
                }
            }

        }

        @Override
        public void OnChatWithPersion(ChatMsg msg) {
            if (null != onChatListener) {
                onChatListener.onChatWithPerson(msg);
            }
        }

        @Override
        public void OnChatWithPublic(ChatMsg msg) {
            // 这里如果是自己之前发送过的公聊消息，则不回调给初入者。
            String uuidString = msg.getId();
            // Ids of public messages sent by this client are recorded in chatToPublic; the
            // matching server echo is dropped so the chat listener does not get the same message
            // twice.
            if (uuidString != null) {
                Set<String> selfChatMsgs = getSelfChatMsgs();
                if (selfChatMsgs.contains(uuidString)) {
                    // The id is removed on its first match, so only one echo is dropped per sent
                    // message and the set does not keep growing.
                    selfChatMsgs.remove(uuidString);
                    return;
                }
            }

            if (null != onChatListener) {
                onChatListener.onChatWithPublic(msg);
            }
        }

        @Override
        public void onMute(boolean isMute) {
            if (null != onChatListener) {
                onChatListener.onMute(isMute);
            }
            if (null != mQaListener) {
                mQaListener.onQaMute(isMute);
            }
        }

        @Override
        public void onVotePublish(VotePlayerGroup voteGroup) {
            GenseeLog.d(TAG, "onVotePublish voteGroup=" + voteGroup);
            if (null != voteCallback) {
                voteCallback.onVotePublish(voteGroup);
            }
        }

        @Override
        public void onVotePublishResult(VotePlayerGroup voteGroup) {
            GenseeLog.d(TAG, "onVotePublishResult voteGroup=" + voteGroup);
            if (null != voteCallback) {
                voteCallback.onVotePublishResult(voteGroup);
            }
        }

        @Override
        public void onDocSwitch(int docId, String docName) {
            if (null != mListener) {
                mListener.onDocSwitch(docId, docName);
            }
        }

        @Override
        public void onVideoBegin() {
            if (null != mListener) {
                mListener.onVideoBegin();
            }
        }

        @Override
        public void onVideoEnd() {
            if (null != mListener) {
                mListener.onVideoEnd();
            }
        }


        @Override
        public void onVideoSize(int videoType, int fullValue, boolean recording) {
            if (null != mListener) {
                mListener.onVideoSize(videoType, fullValue, recording);
            }
        }

        @Override
        public void onAudioLevel(int level) {
            if (null != mListener) {

                mListener.onAudioLevel(level);
            }
        }

        @Override
        public void onVideoDataNotify() {
            if (null != mListener) {
                mListener.onVideoDataNotify();
            }
        }

        @Override
        public void onChatEnable(boolean enable) {
            if (null != onChatListener) {
                // Chat being enabled for the room means room mute is off, so the flag is inverted
                // before it is passed on.
                onChatListener.onRoomMute(!enable);
            }
        }

        @Override
        public void onQaEnable(boolean enable) {
            if (null != mQaListener) {
                mQaListener.onRoomMute(!enable);
            }
        }

        @Override
        public void onPublish(boolean enable) {
            if (null != mListener) {
                mListener.onPublish(enable);
            }
            if (onChatListener != null) {
                onChatListener.onPublish(enable);
            }
        }

        @Override
        public void onSubject(String strSubject) {
            if (null != mListener) {
                mListener.onSubject(strSubject);
            }
        }

        @Override
        public void onPageSize(int page, int width, int height) {
            if (null != mListener) {
                mListener.onPageSize(page, width, height);
            }
        }

        @Override
        public void onPublicMsg(BroadCastMsg msg) {
            if (null != mListener) {
                mListener.onPublicMsg(msg);
            }
        }

        @Override
        public void onInvite(int type, boolean isAccept) {
            if (null != mListener) {
                mListener.onInvite(type, isAccept);
            }
        }

        @Override
        public void onMicNotify(int roomId) {
            if (null != mListener) {
                mListener.onMicNotify(roomId);
            }
        }

        @Override
        public void onCameraNotify(int flag) {
            if (null != mListener) {
                mListener.onCameraNotify(flag);
            }
        }

        @Override
        public void onLiveText(String liveText, String textHeader) {
            if (null != mListener) {
                mListener.onLiveText(liveText, textHeader);
            }
        }

        @Override
        public void onRollcall(int rollcallId) {
            if (null != mListener) {
                mListener.onRollcall(rollcallId);
            }
        }

        @Override
        public void onLottery(int winnerType, String WinnerId) {
            if (null != mListener) {
                mListener.onLottery(winnerType, WinnerId);
            }
        }

        @Override
        public void onFileShare(int flag, String url, String fileName) {
            if (null != mListener) {
                mListener.onFileShare(flag, url, fileName);
            }
        }

        @Override
        public void onFileShareDl(int type, String fileName, String url) {
            if (null != mListener) {
                mListener.onFileShareDl(type, fileName, url);
            }
        }

        @Override
        public void onScreenStatus(boolean isShow) {
            if (null != mListener) {
                mListener.onScreenStatus(isShow);
            }
        }

        @Override
        public void onModuleFocus(int type) {
            if (null != mListener) {
                mListener.onModuleFocus(type);
            }
        }

        @Override
        public void onThirdVote(String data) {
            if (null != mListener) {
                mListener.onThirdVote(data);
            }
        }

        @Override
        public void onRedBagTip(RewardResult rewardResult) {
            // Null results are logged and dropped so the msgType check below cannot throw.
            if(rewardResult == null){
                GenseeLog.w(TAG, "onRedBagTip result==null");
                return;
            }

            // Messages of type "hongbao" go only to the registered red-envelope handler; every
            // other reward result goes to the play listener instead.
            if("hongbao".equals(rewardResult.getMsgType())){
                if(redEnvelopes != null && rewardResult instanceof RewardResult){
                    redEnvelopes.notify(rewardResult);
                }else {
                    GenseeLog.e(TAG, "onRedBagTip RedEnvelopes not rigister this Player object! and you can not receive hongbao.");
                }
            }else {
                if (null != mListener) {
                    mListener.onRedBagTip(rewardResult);
                }
            }
        }

        @Override
        public void onMedalPraise(String data) {
            onObjectMsg(data);
        }

        @Override
        public void onCommonBroadMessage(String data) {
            onObjectMsg(data);
        }

        // Shared path for medal praise and common broadcast payloads; after optional unwrapping,
        // each string is handed to every registered extension in the order they were registered.
        private void onObjectMsg(String data) {

            if(data == null){
                GenseeLog.w(TAG, "onObjectMsg result==null");
                return;
            }

            if(data.startsWith("<extendedMessage>")){
                final String endString = "<extendedMessage>";
                // Strips the 17-character opening tag and the 18-character closing tag. Example:
                // "<extendedMessage>abc</extendedMessage>" has length 38, so substring(17, 38 - 17
                // - 1 = 20) leaves "abc".
                data = data.substring(endString.length(), data.length() - endString.length() - 1);
            }

            // With no extension registered the payload is only logged, so an extension has to be
            // registered for these messages to reach anyone.
            if (extensions != null && extensions.size() > 0) {
                for (IBaseExtension mOtherBusiness : extensions) {
                    mOtherBusiness.notify(data);
                }
            } else {
                GenseeLog.e(TAG, "onObjectMsg extensions not rigister this Player object! and you can not receive medalPraise or voteevent callback.");
            }
        }

        @Override
        public void onChatcensor(String receivedId, String chatter) {
            if (null != onChatListener) {
                onChatListener.onChatcensor(receivedId, chatter);
            }
        }

        @Override
        public void onGetUserInfo(UserInfo[] usreInfos) {
            if (null != mListener) {
                mListener.onGetUserInfo(usreInfos);
            }
        }

        @Override
        public String getAudioCodec() {
            if (null != loginEntity) {
                return loginEntity.getAudioCodec();
            }
            return "";
        }

        @Override
        public void onDoubleTeacherStatusChange(int isDoubleTeacher) {
            // Switching run status resets the chat and Q&A message queues and the own-question
            // cache, so old messages and filters do not carry over into the new mode.
            MsgQueue.getIns().release();
            QaMsgQueue.getIns().release();
            getQaCache().clear();
            // 切换后解除禁言状态
            if (null != onChatListener) {
                onChatListener.onMute(false);
            }
            // Stored before the listener is notified, so a listener that sends chat from its
            // callback already uses the new run status in chat.
            doubleTeacherStatus = isDoubleTeacher;
            if (null != mListener) {
                if (null != loginEntity) {
                    // Run status 1 selects the master subject and any other value the webcast
                    // subject; the login entity's run status is normalised to 1 or 0 to match.
                    loginEntity.setRunStatus(1 == isDoubleTeacher ? 1 : 0);
                    mListener.onSubject(1 == isDoubleTeacher ? loginEntity
                            .getMasterSubject() : loginEntity
                            .getWebcastSubject());
                }
                mListener.onDoubleTeacherStatusChange(isDoubleTeacher);
            }
        }

        @Override
        public void onHongbaoEnable(boolean isRedPacket) {

        }

        @Override
        public void onRewordEnable(boolean isRewardAlipay,
                                   boolean isRewardWeixin) {
        }

        @Override
        public void onGotoPay(PayInfo payInfo) {

        }

        @Override
        public void onLiveInfo(LiveInfo liveInfo) {

        }

        @Override
        public void onIdcList(List<PingEntity> array) {

        }

        @Override
        public boolean isFilterOtherGroupMsg(String roomId, String hdId) {

            // 分组模式下，过滤掉非本分组或非本房间的消息。
            LoginResEntity loginEntity = Player.this.loginEntity;
            // In group mode a message with a non-empty group id that differs from this user's
            // group code is filtered; an empty group id passes this check.
            if (loginEntity != null && loginEntity.isGroupInfoValid()) {
                String mSiteId = loginEntity.getGroupCode();
                if (!StringUtil.isEmpty(hdId)) {
                    if (!hdId.equals(mSiteId)) {
                        return true;
                    }
                }
            }
            // Independently of group mode, a non-empty room id that differs from the joined
            // webcast id is filtered; an empty room id is never filtered here.
            if (loginEntity != null && !StringUtil.isEmpty(roomId)) {
                if (!roomId.equals(loginEntity.getWebcastId())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onGetLog(int reportId, String openId) {
            UserInfo selfInfo = getSelfInfo();

            // The log request applies only when openId equals this user's name or numeric id as
            // text; any other openId is logged and ignored.
            if (null != selfInfo && !StringUtil.isEmpty(openId)
                    && (openId.equals(selfInfo.getName())
                    || openId.equals(String.valueOf(selfInfo.getId())))) {
                final String sdkVersion = GenseeConfig.getSDKVersion();
                final InitParam p = initParam;
                final Context context = mContext;
                // Both the context and the init param are needed to build the report, and both are
                // null until a join has completed and again after release.
                if (null == context || null == p) {
                    GenseeLog.w(TAG, "onGetLog can not send log context = " + context
                            + " p = " + p);
                    return;
                }
                String extension = "report onPlayerSDK ,by GetLog sdk version = "
                        + sdkVersion;
                GenseeLog.reportDiagonse(context, p.getDomain(), p.getServiceType(), extension, true);
            } else {
                GenseeLog.w(TAG, "onGetLog it is not my log param " + openId);
            }
        }

        @Override
        public boolean isFilterOtherGroupMsg(UserInfo userInfo) {
            // 分组模式下，过滤掉非本分组普通用户的消息；主持人、助教、主讲不过滤。
            LoginResEntity loginEntity = Player.this.loginEntity;
            // Outside group mode every user passes. Inside it, messages from users with no info
            // are filtered, host, assistant and presenter always pass, and ordinary users pass
            // only when their group id equals the local group code.
            if (loginEntity != null && loginEntity.isGroupInfoValid()) {
                String mSiteId = loginEntity.getGroupCode();
                if (userInfo != null && !userInfo.isHost() && !userInfo.isAssistant() && !userInfo.isPresenter()) {
                    String hdId = userInfo.getGroupId();
                    if (mSiteId != null && !mSiteId.equals(hdId)) {
                        return true;
                    }
                } else if (userInfo == null) {
                    return true;
                }
            }

            return false;
        }
    };

    public Player() {
        super();
        mPlayer = new NativePlayer();
    }

    /**
     * 设置视频显示视图
     *
     * @param videoView 视频显示区域
     */
    public void setGSVideoView(IVideoIndication videoView) {
        mPlayer.setGSVideoView(videoView);
    }

    /**
     * 设置文档显示区域
     *
     * @param docView
     */
    public void setGSDocView(GSDocView docView) {
        mPlayer.setGSDocView(docView);
    }

    public void setGSDocViewGx(GSDocViewGx docView) {
        mPlayer.setGSDocViewGx(docView);
    }

    /**
     * 设置公聊与私聊视图
     *
     * @param chatView
     */
    public void setGSChatView(IChatView chatView) {
        // A null view is ignored; otherwise the view gets this player as its handle and also
        // becomes the chat listener, which replaces any chat listener set earlier.
        if (null != chatView) {
            chatView.setModuleHandle(this);
            mChatView = chatView;
            setOnChatListener(chatView);
        }
    }

    /**
     * 设置投票显示视图
     *
     * @param vote
     */
    public void setGSVoteView(GSVoteView vote) {
        if (null != vote) {
            setOnVoteListener(vote);
            vote.setModuleHandle(this);
        }
    }

    /**
     * 设置互动问答显示视图
     *
     * @param qaView
     */
    public void setGSQaView(IQaView qaView) {
        if (null != qaView) {
            qaView.setModuleHandle(this);
            mQaView = qaView;
            setOnQaListener(qaView);
        }
    }
	
	/**
     * 获取当前IDC ID
     *
     * @return
     */
    public String getCurIdc() {
        return mPlayer.getIdcId();
    }

    /**
     * 设置选定的idc
     *
     * @param idc
     * @return
     */
    public boolean setIdcId(String idc, OnTaskRet taskRet) {
        return mPlayer.setIdcId(idc, taskRet);
    }

    /**
     * 设置问答回调接口
     *
     * @param qaListener
     */
    public void setOnQaListener(OnQaListener qaListener) {
        mQaListener = qaListener;
    }

    /**
     * 设置聊天回调接口
     *
     * @param chatListener
     */
    public void setOnChatListener(OnChatListener chatListener) {
        onChatListener = chatListener;
        // If login has already finished, the new listener is told at once whether student private
        // chat is allowed, so a listener set late still gets the flag.
        notifySitePriChat(chatListener, loginEntity);
    }

    private void notifySitePriChat(OnChatListener chatListener, LoginResEntity loginEntity) {
        // Before login the entity is null and nothing is sent; joinRoom sends the flag again once
        // PlayerEnv is ready.
        if (chatListener == null || loginEntity == null) {
            return;
        }
        chatListener.onStuPriChat(loginEntity.isSiteSutChatEnable());
    }

    /**
     * 设置投票回调接口
     *
     * @param voteCallback
     */
    public void setOnVoteListener(OnVoteListener voteCallback) {
        this.voteCallback = voteCallback;
    }

    /**
     * 传入请求信息
     *
     * @param context  传入的上下文信息
     * @param initData 登录信息
     * @param cb       登录过程回调接口
     */
    public void join(Context context, InitParam initData, OnPlayListener cb) {
        // Missing context or parameters only produce a log line; the listener is not stored and no
        // login starts.
        if (null == context || null == initData) {
            GenseeLog.e(TAG, "join context = " + context + " p = " + initData);
            return;
        }
        mListener = cb;
        final InitParam p = initData;
        // Ports are given to the native player before login starts, so the later native join uses
        // them.
        setServerPort(p.getHttpPort(), p.getWebsocketPort());
        initWithParam(context, initData);
    }

    /**
     * 登录
     *
     * @param context
     * @param initData
     */
    protected void initWithParam(Context context, final InitParam initData) {
        // Detaching the old request's callback means a login still running from an earlier join
        // cannot deliver a stale result into this one.
        if (null != req) {
            req.setCallback(null);
        }

        req = new RtmpReq(context, new RtmpReq.Callback() {

            @Override
            public void onResult(final LoginResEntity entity) {
                final List<PingEntity> pingArrays = entity.getPingArray();
                if (null != pingArrays && pingArrays.size() > 0) {
                    // Ping entries that are null or have an empty IDC id are skipped, so idcs
                    // holds only ids that onJoin can switch to.
                    idcs = new ArrayList<String>(1);
                    for (PingEntity pingEntity : pingArrays) {
                        if (null == pingEntity
                                || StringUtil.isEmpty(pingEntity.getIdcId())) {
                            continue;
                        }
                        idcs.add(pingEntity.getIdcId());
                    }
                }
                if (null != mListener) {
                    mListener.onIdcList(pingArrays);

                    // An empty pay-notify URL turns both reward flags off; otherwise each flag
                    // follows the matching Alipay or WeChat support from the login result.
                    boolean isRewardSite = StringUtil.isEmpty(entity
                            .getPayNotifyUrl());
                    boolean isRewardAlipay = !isRewardSite && entity.isAliPaySupport();
                    boolean isRewardWx = !isRewardSite && entity.isWxPaySupport();
                    mListener.onRewordEnable(isRewardAlipay, isRewardWx);
                    mListener.onLiveInfo(entity);
                    mListener.onHongbaoEnable(!StringUtil.isEmpty(entity.getRedPacketApi()));
                }

                // The room join goes ahead only while a listener is set, so a release between
                // login and its result stops the join here.
                if (null != mListener) {
                    joinRoom(context, entity);
                    Player.this.initParam = initData;
                }
            }

            @Override
            public void onErr(int errcode) {
                if (null != mListener) {
                    mListener.onErr(errcode);
                }
            }
        });
        // 仅以观看者身份登录
        req.setbAttendeeOnly(true);
        req.initWithGensee(initData);
    }

    public void leave() {
        // Detaching the callback stops an unfinished login from starting a join after the user has
        // left.
        if (null != req) {
            req.setCallback(null);
        }
        // Leave runs through the native player; its completion result is not used.
        mPlayer.leave(new OnTaskRet() {

            @Override
            public void onTaskRet(boolean isOk, int actionId, String result) {
            }
        });
    }

    public void release(Context context) {
        // Clears the shared user registry, listeners, views, caches, filter and extensions; it
        // does not call leave, so leave should come first if the room is still joined.
        UserManager.getIns().clear();
        mListener = null;
        if (null != mChatView) {
            mChatView.release();
            mChatView = null;
        }
        if (null != mQaView) {
            mQaView.release();
            mQaView = null;
        }
        mQaListener = null;
        onChatListener = null;
        voteCallback = null;
        rate = VideoRate.RATE_NORMAL;

        if (null != mQaMap) {
            mQaMap.clear();
        }
        if (null != selfChatMsgs) {
            selfChatMsgs.clear();
        }
        // After release, the word filter keeps its object but textFilter still calls it, and
        // joinRoom calls init on it again when a sensitive-word URL is present.
        mPlayer.release(null);
        if (null != mWordFilter) {
            mWordFilter.release();
        }
        doubleTeacherStatus = 0;
        if (null != extensions) {
            extensions.clear();
        }
        mContext = null;
    }

    /**
     * Parses a decimal string, returning 0 for anything that fails to parse; for example "2" gives
     * 2 while "abc" or null gives 0.
     */
    private int getIntValue(String stringValue) {
        int value = 0;
        try {
            value = Integer.valueOf(stringValue);
        } catch (Exception e) {
            GenseeLog.w(e.toString());
        }
        return value;
    }

    protected void joinRoom(final Context context, final LoginResEntity entity) {
        // A missing login result is reported as join result -2 and stops the join.
        if (null == entity) {
            onJoinRet(-2);
            GenseeLog.w("joinRoom the info is null");
            return;
        }

        // The application context is kept instead of the passed one, so the stored reference is
        // not tied to the lifetime of the caller's context.
        final Context appContext = context.getApplicationContext();
        loginEntity = entity;
        mContext = appContext;

        // Login-time run status is the starting point; onDoubleTeacherStatusChange may change it
        // later.
        doubleTeacherStatus = entity.getRunStatus();
        final int serviceType = getIntValue(entity.getServicetype());
        int audioSampleRate = AVConfig.getSampleRate(context);

        // The red-envelope handler and extensions get the login entity before the room is joined,
        // so they are ready when their first messages arrive.
        if (null != redEnvelopes) {
            redEnvelopes.init(entity);
        }

        // 其他业务初始化
        if (null != extensions && extensions.size() > 0) {
            for (IBaseExtension mOtherBusiness : extensions) {
                mOtherBusiness.init(entity);
            }
        }
        // The room is joined only from this callback, after the player environment is set up with
        // the service type and device sample rate.
        PlayerEnv.init(false, serviceType, audioSampleRate, context,
                new OnTaskRet() {

                    @Override
                    public void onTaskRet(boolean isOk, int actionId, String result) {
                        if (isOk) {
                            if (null != mListener) {
                                mListener.onSubject(entity.getWebcastSubject());
                            }
                            notifySitePriChat(onChatListener, entity);
                            joinRoom(entity);
                        } else {
                            // A failed setup is reported straight to the listener as result 8; it
                            // goes through onJoinRet rather than onJoin, so no IDC retry happens
                            // here.
                            onJoinRet(8);
                        }

                        // The sensitive-word filter is set up whether or not setup succeeded, and
                        // an existing filter object is reused with the new URL.
                        final String wordFilterUrl = entity
                                .getSensitiveWordUrl();
                        if (!StringUtil.isEmpty(wordFilterUrl)) {
                            if (null == mWordFilter) {
                                mWordFilter = new SensiviteWordFilter();
                            }
                            mWordFilter.init(wordFilterUrl);
                        }

                    }
                });
    }

    /**
     * 获取当前用户信息
     *
     * @return
     */
    @Override
    public UserInfo getSelfInfo() {
        return selfInfo;
    }

    /**
     * 提交投票并附加说明
     *
     * @param voteGroup 投票结果
     */
    @Override
    public void voteSubmit(VotePlayerGroup voteGroup) {

        // Without a group or a joined user the call returns quietly without calling voteCallback.
        if (null == voteGroup || null == selfInfo) {
            return;
        }

        // Code 1 means a forced vote with some questions unanswered and code 2 a non-forced vote
        // with no answer at all; either is reported through onVoteSubmitRet and nothing is sent.
        int code = 0;
        if (voteGroup.isM_bForce()) {
            if (!voteGroup.haveAllAnswer()) {
                // 没有完成所有的答题
                code = 1;
            }
        } else {
            if (!voteGroup.haveAnswer()) {
                code = 2;
            }
        }

        if (0 != code) {
            if (null != voteCallback) {
                voteCallback.onVoteSubmitRet(code);
            }
            return;
        }
        // The site and webcast ids of the current login are copied into the group so the
        // submission names the right conference.
        if (mPlayer != null) {
            if(loginEntity != null){
                voteGroup.setSiteId(String.valueOf(loginEntity.getSiteId()));
                voteGroup.setConfId(loginEntity.getWebcastId());
            }
            mPlayer.voteSubmit(voteGroup, selfInfo.getUserId(), selfInfo.getName(), null);
        }

    }

    /**
     * Created lazily so the map exists only once Q&A is used; onDoubleTeacherStatusChange and
     * release empty it.
     */
    private HashMap<String, Long> getQaCache() {
        if (null == mQaMap) {
            mQaMap = new HashMap<String, Long>(1);
        }
        return mQaMap;
    }

    /**
     * Created lazily; chatToPublic adds ids to it and OnChatWithPublic removes them.
     */
    private Set<String> getSelfChatMsgs() {
        if (null == selfChatMsgs) {
            selfChatMsgs = new HashSet<String>();
        }
        return selfChatMsgs;
    }

    /**
     * 提问题
     *
     * @param uuid     问题ID
     * @param question 问题信息
     * @return 是否提交成功
     */
    @Override
    public boolean question(String uuid, String question) {
        UserInfo selfInfo = this.selfInfo;
        boolean ret = false;
        // Rejects an empty uuid or text, text over 512 characters, or a call made before the join
        // built selfInfo; each case only logs and returns false.
        if (StringUtil.isEmpty(uuid) || StringUtil.isEmpty(question)
                || question.length() > 512
                || null == selfInfo) {
            GenseeLog.w(TAG, "uuid = " + uuid + " question = " + question);
        } else {
            // The uuid is cached before sending so the server echo of this question can be
            // filtered in onQa; the entry stays even if the send fails.
            getQaCache().put(uuid, selfInfo.getId());
            ret = mPlayer.question(uuid, question, null);
        }
        return ret;
    }
	
	    @Override
    public boolean sameQuestion(String uuid, OnTaskRet taskRet) {
        GenseeLog.d(TAG, "sameQuestion uuid = " + uuid);
        // An empty uuid returns false without reaching the native player.
        if (StringUtil.isEmpty(uuid)) {
            return false;
        }
        return mPlayer.sameQuestion(uuid, taskRet);
    }

    private boolean chat(String target, String richText, int chatType,
                         String chatId, OnTaskRet taskRet) {
        final LoginResEntity res = loginEntity;
        String siteId = "";
        // The group code is used as siteId only in group mode, otherwise an empty siteId is sent.
        if (null != res && res.isGroupInfoValid()) {
            siteId = res.getGroupCode();
        }
        int runStatus = doubleTeacherStatus;
        // In run status 1 the webcast id goes with the message as its conference id; in any other
        // status an empty string is sent.
        String confId = (1 == runStatus) ? res.getWebcastId() : "";
        return mPlayer.chat(target, richText, chatType, chatId, confId, siteId, taskRet);
    }

    /**
     * 向某人聊天
     *
     * @param chatMsg 聊天消息对象
     * @return
     */
    @Override
    public boolean chatToPersion(ChatMsg chatMsg, OnTaskRet taskRet) {
        final ChatMsg msg = chatMsg;
        // Null messages and messages failing isPlayerPriValid return false without sending; valid
        // ones pass their getChatId() value as the chat type argument.
        if (null == msg || !msg.isPlayerPriValid()) {
            GenseeLog.w(TAG, "chatToPersion msg is not valid msg " + msg);
            return false;
        }
        int chatId = msg.getChatId();
        return chat(msg.getContent(), msg.getSendRichText(), chatId, msg.getId(), taskRet);
    }

    /**
     * 群聊
     *
     * @param chatMsg 聊天消息对象
     * @return
     */
    @Override
    public boolean chatToPublic(ChatMsg chatMsg, OnTaskRet taskRet) {
        final String text = chatMsg.getContent();
        final String richText = chatMsg.getSendRichText();
        final String chatId = chatMsg.getId();
        // The id is recorded before validation and sending so the server echo is recognised in
        // OnChatWithPublic even if it arrives quickly.
        getSelfChatMsgs().add(chatId);
        if (null != chatMsg && !chatMsg.isPubValid()) {
            GenseeLog.w(TAG, "chatToPublic msg is not valid msg " + chatMsg);
            return false;
        }
        // Chat type 0 is used for every public message.
        return chat(text, richText, 0, chatId, taskRet);
    }

    /**
     * 音频播放开关
     *
     * @param bOpen
     */
    public void audioSet(boolean bOpen) {
        mPlayer.closeAudio(bOpen, null);
    }

    /**
     * 视频播放开关
     *
     * @param bOpen
     */
    public void videoSet(boolean bOpen) {
        mPlayer.closeVideo(bOpen, null);
    }

    /**
     * 设置本地视频显示视图
     *
     * @param cameraView 本地视频显示视图
     */
    public void setLocalVideoView(ILocalVideoView cameraView) {
        mPlayer.setLocalVideoView(cameraView);
    }

    /**
     * 本地视频开关
     *
     * @param open
     */
    public boolean openCamera(Context context, boolean open, OnTaskRet taskRet) {
        return mPlayer.openCamera(context, open, taskRet);
    }

    /**
     * 本地音频开关
     *
     * @param open
     */
    public boolean openMic(Context context, boolean open, OnTaskRet taskRet) {
        return mPlayer.openMic(context, open, taskRet);
    }

    /**
     * ack presenter invite
     *
     * @return boolean for location operator
     */
    public boolean inviteAck(int flag, boolean accept, OnTaskRet taskRet) {
        return mPlayer.handleInvite(flag, accept, taskRet);
    }

    public boolean rollCallAck(boolean accept, OnTaskRet taskRet) {
        return mPlayer.handleRollCall(accept, taskRet);
    }

    public boolean handUp(boolean accept, OnTaskRet taskRet) {
        return mPlayer.handUp(accept, taskRet);
    }

    /**
     * 文件下载
     *
     * @param path
     * @param name
     */
    public boolean downloadShareFile(String path, String name, OnTaskRet taskRet) {
        return mPlayer.dlFileShare(path, name, taskRet);
    }

    /**
     * 切换码率
     */
    public boolean switchRate(VideoRate rate, OnTaskRet taskRet) {

        GenseeLog.d(TAG, "switchRate rate = " + rate.getValue());
        // Asking for the current rate returns false without a native call; the default is
        // RATE_NORMAL, which release also restores.
        if (rate == this.rate) {
            GenseeLog.w(TAG, "switchRate rate = old = " + rate.getValue());
            return false;
        }
        // The new rate is stored before the native call, so later joins use it even if this switch
        // fails.
        this.rate = rate;
        return mPlayer.switchRate(rate.getValue(), taskRet);
    }

    /**
     * 视频数据回调
     *
     * @param data   视频数据
     * @param params 视频参数
     */
    public int onVideoData(byte[] data, VideoParam params) {
        return mPlayer.sendVideo(data, params);
    }

    public boolean reward(Reward reward) {
        final LoginResEntity res = loginEntity;
        // Rewards need a login result that supports Alipay; otherwise the call logs and returns
        // false.
        if (null == res || !res.isAliPaySupport()) {
            GenseeLog.w(TAG, "reward alipay is not support,Asking for help from sales!");
            return false;
        }

        RewardAction ra = new RewardAction();
        return ra.reward(reward, res, new StringRes() {

            @Override
            public void onRes(String payResultJson) {
                // The pay result JSON is turned into a PayInfo and passed to the play listener as
                // onGotoPay.
                pay(PayInfo.build(payResultJson));
            }

            @Override
            public void onConnectError(int code, String reason) {
                // A connection error still calls onGotoPay, with null, so the listener always gets
                // an answer.
                pay(null);
            }

            private void pay(PayInfo info) {
                if (null != mListener) {
                    mListener.onGotoPay(info);
                }
            }
        });
    }

    /**
     * 获取用户对象
     *
     * @param userIds 待获取的用户ID数组
     * @param taskRet 返回回调接口
     * @return
     */
    public boolean getUserInfoById(long[] userIds, OnTaskRet taskRet) {
        return mPlayer.getUserInfoById(userIds, taskRet);
    }

    /**
     * 修改昵称
     *
     * @param newNickName 新昵称
     * @return
     */
    public boolean reName(final String newNickName, final OnTaskRet taskRet) {
        // Names that are empty or longer than 128 characters are rejected locally, as is a name
        // equal to the current one.
        if (StringUtil.isEmpty(newNickName)
                || newNickName.length() > 128) {
            GenseeLog.w(TAG, "reName fail ,newNickName is " + newNickName);
            return false;
        }
        UserInfo selfInfo = this.selfInfo;
        if (null != selfInfo && newNickName.equals(selfInfo.getName())) {
            GenseeLog.w(TAG, "reName fail ,newNickName is " + newNickName);
            return false;
        }
        return mPlayer.reName(newNickName, new OnTaskRet() {

            @Override
            public void onTaskRet(boolean isOk, int actionId, String info) {
                // The local login entity and selfInfo take the new name only after the server
                // confirms it; the caller's callback runs for success and failure alike.
                if (isOk) {
                    if (null != Player.this.loginEntity) {
                        Player.this.loginEntity.setNickName(newNickName);
                    }
                    if (null != Player.this.selfInfo) {
                        Player.this.selfInfo.setName(newNickName);
                    }
                }
                if (null != taskRet) {
                    taskRet.onTaskRet(isOk, actionId, info);
                }
            }
        });
    }

    /**
     * 敏感字过滤
     */
    @Override
    public String textFilter(String text) {
        // Until a sensitive-word URL has been loaded, text is returned as given.
        if (null == mWordFilter) {
            return text;
        }
        return mWordFilter.filter(text);
    }

    /**
     * Sends a join result to the listener without the IDC retry that onJoin does.
     */
    private void onJoinRet(int ret) {
        if (null != mListener) {
            mListener.onJoin(ret);
        }
    }

    /**
     * Reads everything the native join needs from the login result, builds selfInfo, registers it
     * with UserManager and starts the join; this is also the path onJoin reuses when it switches
     * IDC.
     */
    private void joinRoom(LoginResEntity loginEntry) {
        int siteId = (int) loginEntry.getSiteId();
        long userId = loginEntry.getUserId();
        final String subject = loginEntry.getWebcastSubject();

        String albServer = loginEntry.getAlbServer();
        String servicetype = loginEntry.getServicetype();
        int serviceType = getIntValue(servicetype);
        String confId = loginEntry.getWebcastId();
        String nickName = loginEntry.getNickName();
        String userData = loginEntry.getUserData();
        if (null == userData) {
            userData = "";
        }

        // The cache folder is resolved from the stored application context, so this runs only
        // after joinRoom(Context, LoginResEntity) has set mContext.
        String path = FileUtil.getCachDir(mContext, "rtmpplayer");

        // A new selfInfo is built on every join or rejoin, so a rename applied earlier is only
        // kept if loginEntity already holds the new name.
        selfInfo = new UserInfo(userId, nickName, 16, -1);
        selfInfo.setStrUserData(userData);

        selfInfo.setGroupId(loginEntry.getGroupCode());
        selfInfo.setGroupName(loginEntry.getGroupName());
        // The local user is added to the registry with its own id, the same id later passed for
        // joins of other users.
        UserManager.getIns().userJoin(selfInfo, userId);

        GenseeLog.d(TAG, "join room confId = " + confId + " cachDir = " + path);
        // The current rate is passed here, so a rate chosen with switchRate before joining takes
        // effect at join.
        mPlayer.join(siteId, userId, nickName, albServer, serviceType, confId,
                subject, userData, nativeCallback, path,
                loginEntry.isHttpMode(), rate.getValue(), loginEntry);
    }

    private void initDB(Context context) {

    }

    /**
     * If login has already finished the handler is initialised at once; otherwise joinRoom
     * initialises it, so it may be registered before or after joining.
     */
    public void registerRedEnvelop(IRedEnvelopes us) {
        LoginResEntity loginResEntity = loginEntity;
        if (loginResEntity != null) {
            us.init(loginResEntity);
        }

        redEnvelopes = us;
    }

    public void registerExtension(IBaseExtension other) {
        // Null is ignored; others are initialised with the login entity if it exists and then
        // appended, so the same extension registered twice is notified twice.
        if (other == null) {
            return;
        }

        LoginResEntity loginResEntity = loginEntity;
        if (loginResEntity != null) {
            other.init(loginResEntity);
        }

        if (extensions == null) {
            extensions = new ArrayList<>(2);
        }

        extensions.add(other);
    }

    public void setServerPort(short http, short ws) {
        mPlayer.setServerPort(http, ws);
    }

    public int getAudioLevel() {
        return mPlayer.getAudioLevel();
    }


}
