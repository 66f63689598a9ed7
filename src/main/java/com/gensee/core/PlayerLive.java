/*
 * Wraps a Player in one shared PlayerLive that joins a live room and passes the player's callbacks
 * on to the UI. init builds the Player and chat module and registers a RoomDataEvent;
 * setRoomHandler must be called before any callback posts, and playerJoin starts the join with
 * this object as the OnPlayListener. Each callback either posts a WHAT_* message to roomHandler,
 * calls a registered listener, or casts context to BaseWatchActivity. The status, the avFlag
 * device bits and the nOpenMicVideoType pending-invite bits are shared by these callbacks and the
 * control methods. release switches devices off, leaves the room, frees the player and drops the
 * shared instance.
 */
package com.gensee.core;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.gensee.common.ServiceType;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.extention.RoomDataEvent;
import com.gensee.holder.qa.impl.AbstractQaImpl;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.player.VideoRate;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.ui.holder.idc.IdcWhiteHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;
import com.gensee.view.LocalTextureVideoView;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 联入房间调用者
 */
public class PlayerLive implements OnPlayListener, RoomDataEvent.Callback {
    private static final String TAG = "PlayerLive";



    /* 状态机 */
    public static final int S_IDLE = 1;// 未开始
    public static final int S_JOIN_BEGIN = 2;// 连接中
    public static final int S_JOINED = 3;// join状态
    public static final int S_RECONNECTING = 4;// 重连中

    public static final String GS_FAST_CONFIG = "GS_FAST_CONFIG";
    private AbsChatImpl chatImpl;
    private Context context;
    private ServiceType serviceType;
    private Player mPlayer;
    private int watchMode;

    /**
     * Holds one of the S_* values and starts at S_IDLE; it is an AtomicInteger so a set from a
     * player callback and a read from another thread each happen as one step.
     */
    private AtomicInteger liveStatus = new AtomicInteger(S_IDLE);

    /**
     * 显示文档
     */
    private boolean isShowDoc = true;
    /**
     * 公聊
     */
    private boolean isShowChat = true;
    private boolean isShowQa = true;

    private boolean isShowPIP = true;

    private boolean isShowHand = true;

    private boolean isShowRateSwitch = true;
    private boolean isShownetSwitch = true;

    private boolean isShowDanmuBtn = true;

    /**
     * 自定义皮肤
     */
    private int skinType;
    private boolean isPublishMode;
    private int dashangEnable;

    private OnAudioVideoListener onAudioVideoListener;
    private OnRoomHandupListener onRoomHandupListener;
    private OnDocListener onDocListener;
    private OnRollcallListener onRollcallListener;
    private ArrayList<IdcWhiteHolder.FastIdc> idcList;
    private OnUserJoinLeaveListener onUserLeaveListener;
    private OnLocalVideoListener onLocalVideoListener;
    /**
     * Bit mask built from the AUIDO_* and VIDEO_* constants; onMicNotify and onCameraNotify set
     * and clear its bits, and release reads it to decide which devices to switch off before
     * resetting it to 0.
     */
    private int avFlag = 0;
    // 记录待处理的音视频邀请类型（按位保存INVITE_TYPE_AUDIO/INVITE_TYPE_VIDEO）
    private int nOpenMicVideoType = 0;



    public interface OnLocalVideoListener {
        void onLocalVideoOpen();
        void onLocalVideoClose();
    }

    /**
     * Returns null until onIdcList has received a non-empty list; after that it returns the list
     * built by the last such call.
     */
    public ArrayList<IdcWhiteHolder.FastIdc> getIdcList() {
        return idcList;
    }

    public void setOnUserLeaveListener(OnUserJoinLeaveListener onUserLeaveListener) {
        this.onUserLeaveListener = onUserLeaveListener;
    }

    public void setOnRollcallListener(OnRollcallListener onRollcallListener) {
        this.onRollcallListener = onRollcallListener;
    }

    public void setOnDocListener(OnDocListener onDocListener) {
        this.onDocListener = onDocListener;
    }

    /**
     * Set from the login result inside the Player subclass created in init, so it stays false
     * until a join reaches joinRoom.
     */
    private boolean isCustomServiceEnable = false;

    public boolean isCustomServiceEnable() {
        return isCustomServiceEnable;
    }

    public int getSkinType() {
        return skinType;
    }

    public boolean isShowChat() {
        return isShowChat;
    }

    public boolean isShowQa() {
        return isShowQa;
    }

    public boolean isShowHand() {
        return isShowHand;
    }

    public boolean isShowRateSwitch() {
        return isShowRateSwitch;
    }

    public boolean isShownetSwitch() {
        return isShownetSwitch;
    }

    public boolean isShowDanmuBtn() {
        return isShowDanmuBtn;
    }

    private boolean isShowFixMoneyPanel;
    private int[] fixedMoneyArray;

    public boolean isShowFixMoneyPanel() {
        return isShowFixMoneyPanel;
    }

    public void setShowFixMoneyPanel(boolean isShowFixMoneyPanel) {
        this.isShowFixMoneyPanel = isShowFixMoneyPanel;
    }

    public int[] getFixedMoneyArray() {
        return fixedMoneyArray;
    }

    public void setOnAudioVideoListener(
            OnAudioVideoListener onAudioVideoListener) {
        this.onAudioVideoListener = onAudioVideoListener;
    }

    public void setOnRoomHandupListener(OnRoomHandupListener onRoomHandupListener) {
        this.onRoomHandupListener = onRoomHandupListener;
    }

    /**
     * Null before init; release frees the player but leaves this reference set.
     */
    public Player getmPlayer() {
        return mPlayer;
    }

    /**
     * Any int is stored as given, with no check that it is one of the S_* values.
     */
    public void setLiveStatus(int status) {
        liveStatus.set(status);
    }

    public int getLiveStatus() {
        return liveStatus.get();
    }

    public void setOnLocalVideoListener(OnLocalVideoListener onLocalVideoListener) {
        this.onLocalVideoListener = onLocalVideoListener;
    }

    public AbsChatImpl getChatImpl() {
        return chatImpl;
    }

    private InitParam initParam;

    public InitParam getInitParam() {
        return initParam;
    }

    /**
     * The single shared instance; release sets it back to null.
     */
    private static PlayerLive ins;

    /**
     * Lazy creation with double-checked locking: the second null test inside the lock stops two
     * threads that both saw null from each building an instance. After release a new, empty
     * instance is built, and it needs init again before it can join.
     */
    public static PlayerLive getIns() {
        if (null == ins) {
            synchronized (PlayerLive.class) {
                if (null == ins) {
                    ins = new PlayerLive();
                }
            }
        }
        return ins;
    }

    private PlayerLive() {
    }

    private void initPlayParams(InitParam player) {
        this.initParam = player;
    }

    /**
     * Target of every sendMsg call; it must be set before any callback that posts a WHAT_* message
     * arrives.
     */
    private Handler roomHandler;

    /**
     * 设置handler
     */
    public void setRoomHandler(Handler roomHandle) {
        this.roomHandler = roomHandle;
    }

    /**
     * Must run before playerJoin, because every player call here is guarded on mPlayer being
     * non-null. The Player subclass records the login's online-support flag, then calls the normal
     * joinRoom. The chat module is wired in both directions, as the player's chat listener and as
     * holder of the player handle. Registering RoomDataEvent with this object is what routes room
     * data to onRoomData.
     */
    public void init(Context context, InitParam initParam) {
        GenseeLog.w(TAG, "init config initParam :" + initParam);
        initPlayParams(initParam);
        this.context = context;
        mPlayer = new Player() {
            @Override
            protected void joinRoom(Context context, LoginResEntity loginResEntity) {
                isCustomServiceEnable = loginResEntity.isGliveSupportOnline();
                super.joinRoom(context, loginResEntity);
            }
        };
        chatImpl = new PlayerChatImpl(context);
        mPlayer.setOnChatListener((PlayerChatImpl) chatImpl);
        ((PlayerChatImpl) chatImpl).setModuleHandle(mPlayer);
        mPlayer.registerExtension(new RoomDataEvent(this));
    }

    /**
     * The status moves to S_JOIN_BEGIN even when mPlayer is null, and then it stays there. The
     * join uses the application context and this instance's InitParam, read through getIns, and
     * reports back through onJoin or onErr.
     */
    public void playerJoin() {
        setLiveStatus(PlayerLive.S_JOIN_BEGIN);
        if (mPlayer != null) {
            mPlayer.join(context.getApplicationContext(), getIns().getInitParam(), this);
        }
    }

    public UserInfo getSelf() {
        return mPlayer == null ? null : mPlayer.getSelfInfo();
    }

    /**
     * Sent to roomHandler as Message.what by sendMsg; where a callback has a value, the message
     * obj carries it as a boxed object.
     */
    public static final int WHAT_0 = 0;

    public static final int WHAT_ERROR = 1;
    public static final int WHAT_JOIN = 2;
    public static final int WHAT_RECONNECT = 3;
    public static final int WHAT_VIDEO_START = 5;
    public static final int WHAT_VIDEO_END = 6;
    public static final int WHAT_SUBJECT = 7;
    public static final int WHAT_PUBLISH = 8;
    public static final int WHAT_LEAVE = 10;
    public static final int WHAT_SIZE_CHANGE = 11;
    public static final int WHAT_CACHING = 12;
    public static final int WHAT_CACHING_COMPLETE = 13;
    public static final int WHAT_MIC_NOTIFY = 14;
    public static final int WHAT_INVITE_AUDIO = 15;//音频授权
    public static final int WHAT_INVITE_VIDEO = 16;//视频授权
    public static final int WHAT_INVITE_MUTI = 17;//多视频共享授权
    public static final int WHAT_SCREEN_LOCK = 20;
    public static final int WHAT_ON_PAGESIZE = 18;
    public static final int WHAT_ON_DOC_SWITCH = 19;

    //声音
    public static final int MIC_NOTIFY_OPEN = 1;// 打开mic
    public static final int MIC_NOTIFY_CLOSE = 2;// 关闭mic
    public static final int MIC_NOTIFY_FAILED = 3;
    /**
     * Each flag is a distinct power of two, so several can be held in avFlag at once and tested
     * with a bitwise AND.
     */
    private static final int AUIDO_JOIN=0x0001;
    private static final int AUIDO_MICAVAILABLE=0x0002;
    private static final int AUIDO_MIC_OPENED =0x0004;
    private static final int AUIDO_MIC_REOPEN =0x0008;
    private static final int VIDEO_START =0x0020;
    private static final int VIDEO_CAMERA_OPEN=0x0040;//摄像头已打开
    private static final int VIDEO_CAMERA_REOPEN=0x0080;
    //邀请申请类型
    public static final int INVITE_TYPE_AUDIO = 1;//音频
    public static final int INVITE_TYPE_VIDEO = 2;//视频
    public static final int INVITE_TYPE_MUTI = 3;//多视频


    public void setOnVoteListener(OnVoteListener listener) {
        if (mPlayer != null) {
            mPlayer.setOnVoteListener(listener);
        }
    }

    /**
     * Posts the join result as an Integer obj; the status is not changed here.
     */
    @Override
    public void onJoin(int arg0) {
        sendMsg(PlayerLive.WHAT_JOIN, arg0);
        GenseeLog.i(TAG, "OnPlayListener onJoin result:" + arg0);
    }
    @Override
    public void onUserJoin(UserInfo userInfo) {
        if (onUserLeaveListener != null) {
            onUserLeaveListener.onUserJoin(userInfo);
        }
    }

    @Override
    public void onUserLeave(UserInfo userInfo) {
        if (onUserLeaveListener != null) {
            onUserLeaveListener.onUserLeave(userInfo);
        }
    }

    /**
     * 重连
     */
    @Override
    public void onReconnecting() {
        GenseeLog.i(TAG, "OnPlayListener onReconnecting...");
        // The status changes before the message is posted, so a handler that calls isReconnecting
        // already sees true.
        setLiveStatus(S_RECONNECTING);
        sendMsg(PlayerLive.WHAT_RECONNECT, null);
    }

    @Override
    public void onLeave(int arg0) {
        GenseeLog.i(TAG, "OnPlayListener onLeave reason:" + arg0);
        // The status returns to S_IDLE before WHAT_LEAVE is posted, so the handler sees the room
        // as left.
        setLiveStatus(S_IDLE);
        sendMsg(PlayerLive.WHAT_LEAVE, arg0);
    }

    /**
     * 是否正在缓存
     *
     * @param iscache
     */
    @Override
    public void onCaching(boolean iscache) {
        GenseeLog.i(TAG, "OnPlayListener onCaching isCaching" + iscache);
        // The caching state goes to both the handler and the audio-video listener; the Boolean is
        // never null, so sendMsg always attaches it as obj.
        sendMsg(PlayerLive.WHAT_CACHING, iscache);
       
        if (onAudioVideoListener != null) {
            onAudioVideoListener.onCaching(iscache);
        }
    }

    @Override
    public void onErr(int errCode) {
        GenseeLog.i(TAG, "OnPlayListener join room onErr,errCode:" + errCode);
        sendMsg(PlayerLive.WHAT_ERROR, errCode);
    }

    /**
     * 回调SDK获取到的IDC列表
     *
     * @param list IDC信息
     */
    @Override
    public void onIdcList(List<PingEntity> list) {
        // A null or empty list leaves the previous idcList as it was; otherwise the list is
        // replaced, in order, with one entry per PingEntity holding its description and IDC id.
        if (list != null && list.size() > 0) {
            idcList = new ArrayList<IdcWhiteHolder.FastIdc>();
            for (PingEntity pingEntity : list) {
                IdcWhiteHolder.FastIdc idc = new IdcWhiteHolder.FastIdc();
                idc.name = pingEntity.getDescription();
                idc.id = pingEntity.getIdcId();
                idcList.add(idc);
            }
        }
    }

    /**
     * 视频流开始播放
     */
    @Override
    public void onVideoBegin() {
        GenseeLog.i(TAG, "OnPlayListener onVideoBegin");
        sendMsg(PlayerLive.WHAT_VIDEO_START, null);
    }

    /**
     * 视频流播放结束
     */
    @Override
    public void onVideoEnd() {
        GenseeLog.i(TAG, "OnPlayListener onVideoEnd");
        sendMsg(PlayerLive.WHAT_VIDEO_END, null);
    }

    /**
     * 视频流大小改变
     *
     * @param wight  视频宽
     * @param height 视频高
     */
    @Override
    public void onVideoSize(int wight, int height, boolean isDynamic) {
        // Float division gives the width-to-height ratio; for example, 1280 and 720 give about
        // 1.778. A height of 0 yields Infinity or NaN rather than an exception. isDynamic is not
        // used.
        float rate = wight / (float) height;
        GenseeLog.i(TAG, "OnPlayListener onVideoSize rate:" + rate);
        sendMsg(PlayerLive.WHAT_SIZE_CHANGE, rate);
        if (onAudioVideoListener != null) {
            onAudioVideoListener.onReceiverVideo();
        }
    }

    /**
     * The level value is ignored; every report just tells the listener that audio is arriving.
     */
    @Override
    public void onAudioLevel(int level) {
        if (onAudioVideoListener != null) {
            onAudioVideoListener.onReceiverAudio();
        }
    }

    @Override
    public void onVideoDataNotify() {
        if (onAudioVideoListener != null) {
            onAudioVideoListener.onReceiverVideo();
        }
    }

    /**
     * 视频文件发布或者取消发布状态（1：发布，2：取消发布）
     */
    @Override
    public void onPublish(boolean publish) {
        GenseeLog.i(TAG, "OnPlayListener onPublish isPlaying:" + publish);
        // Maps the boolean to 1 for publish and 2 for unpublish, so the handler receives an
        // Integer rather than a Boolean.
        sendMsg(PlayerLive.WHAT_PUBLISH, publish ? 1 : 2);

    }

    /**
     * 主题
     */
    @Override
    public void onSubject(String subject) {
        GenseeLog.i(TAG, "OnPlayListener onSubject subject:" + subject);
        sendMsg(PlayerLive.WHAT_SUBJECT, subject);
    }

    @Override
    public void onPageSize(int docId, int pageId, int pagesize) {
        GenseeLog.i(TAG, "OnPlayListener onPageSize");
        if (onDocListener != null) {
            onDocListener.onPageSize(docId, pageId, pagesize);
        }
    }

    @Override
    public void onDocSwitch(int type, String docId) {
        GenseeLog.i(TAG, "OnPlayListener onDocSwitch docType:" + type);
        if (onDocListener != null) {
            onDocListener.onDocSwitch(type, docId);
        }
    }

    private boolean bBarrageEnable;

    public boolean isReconnecting() {
        return liveStatus.get() == S_RECONNECTING;
    }

    @Override
    public void onPublicMsg(BroadCastMsg msg) {
        // After release sets chatImpl to null, broadcasts are dropped here.
        if (null == chatImpl) {
            return;
        }

        // The system message is shown if any one of the chat, document or Q&A flags is on; with
        // all three off, it is dropped.
        boolean isShowChatTab = false;
        if (isShowChat || isShowDoc || isShowQa) {
            isShowChatTab = true;
        }

        // 开启状态判定（公聊、文档、问答）
        if (isShowChatTab) {
            ((PlayerChatImpl) chatImpl).onSysMsg(msg.getContent());
        }
    }

    @Override
    public void onRollcall(int timeOut) {
        GenseeLog.i(TAG, "OnPlayListener onRollcall timeOut:" + timeOut);
        if (onRollcallListener != null) {
            onRollcallListener.onRollcall(timeOut);
        }
    }

    //申请音频或视频请求
    @Override
    public void onInvite(int type, boolean isAudioVideo) {
        // nOpenMicVideoType keeps the invite types that are still pending. On an open request, a
        // type whose bits are all set already is ignored; for example, with pending 1, a second
        // audio invite gives 1 & 1 == 1 and returns. Type 3 records both bits but matches neither
        // UI branch. On a cancel, the UI is told, the device is switched off and the bits are
        // cleared. context must be a BaseWatchActivity for these casts.
        GenseeLog.i(TAG, "OnPlayListener onInvite type:" + type+",isOpen:"+isAudioVideo);
        if (isAudioVideo) {
            if ((nOpenMicVideoType & type) == type) {
                GenseeLog.w("postInvite two times same type = " + type + " isOpen = " + isAudioVideo);
                return;
            }
            nOpenMicVideoType|=type;
            if (type == INVITE_TYPE_AUDIO) {
                ((BaseWatchActivity) context).onAudioMicInvite(true);
            } else if (type == INVITE_TYPE_VIDEO) {
                ((BaseWatchActivity) context).onVideoCameraInvite(true);
            }
        } else {
            if (type == INVITE_TYPE_AUDIO) {
                ((BaseWatchActivity) context).onAudioMicInvite(false);
            } else if (type == INVITE_TYPE_VIDEO) {
                ((BaseWatchActivity) context).onVideoCameraInvite(false);
            }
            // close tests each bit on its own, so a cancel of type 3 switches off both mic and
            // camera before both pending bits are cleared.
            close(type);
            nOpenMicVideoType&=~type;
        }
        return;
    }

    /**
     * 关闭或开启视频
     */
    public void setVideoClose(boolean isClose) {
        // The flag is passed to the player as given: true closes video and false opens it.
        if (mPlayer != null) {
            mPlayer.videoSet(isClose);
        }
    }

    /**
     * 同意或者拒绝打开麦克风
     */
    public void acceptOpenMic(boolean openMic) {
        if (mPlayer != null) {
            mPlayer.openMic(context,openMic,null);
        }
    }

    /**
     * 同意或者拒绝打开摄像头
     *
     * @param open
     */
    public void acceptOpenCamera(boolean open) {
        if (mPlayer != null) {
            mPlayer.openCamera(context,open,null);
        }
    }
    //用在拒绝||reset操作
    private void close(int type) {
        if ((type & INVITE_TYPE_AUDIO) == INVITE_TYPE_AUDIO) {
            acceptOpenMic(false);
        }
        if ((type & INVITE_TYPE_VIDEO) == INVITE_TYPE_VIDEO) {
            acceptOpenCamera(false);
        }
    }

    @Override
    public void onMicNotify(int i) {
        GenseeLog.d(TAG, " onMicNotify status = " + i);
        // Only 1 marks the mic open, and 3 leaves state as it is. Every other value, 2 included,
        // falls to the default and is treated as closed, which clears the bit and switches the UI.
        switch (i) {
            case 1://open
                avFlag |= AUIDO_MIC_OPENED;
                ((BaseWatchActivity) context).audioOpenUI();
                break;
            case 3://failed
                break;
            default://close
                avFlag &= ~AUIDO_MIC_OPENED;
                ((BaseWatchActivity) context).audioCloseUI();
                break;
        }
    }
    @Override
    public void onCameraNotify(int i) {
        // Only 1 and 2 change the camera bit and tell the local-video listener; any other value
        // changes neither. The CAMERA_STATUS preference is written as 0 on every notification,
        // whatever the value.
        GenseeLog.d(TAG, "OnPlayListener onCameraNotify notify:" + i);
        //摄像头开启
        if (i == 1) {
            avFlag |= VIDEO_CAMERA_OPEN;
            if (null != onLocalVideoListener) {
                onLocalVideoListener.onLocalVideoOpen();
            }
        }
        //摄像头关闭
        else if (i == 2){
            avFlag &=~VIDEO_CAMERA_OPEN;
            if (null != onLocalVideoListener) {
                onLocalVideoListener.onLocalVideoClose();
            }
        }
        PreferUtil.getIns().putInt("CAMERA_STATUS",0);
    }

    /**
     * True only while the camera-open bit from onCameraNotify is set; release clears it.
     */
    public boolean isVideoCameraOpen(){
       return (avFlag & VIDEO_CAMERA_OPEN)==VIDEO_CAMERA_OPEN;
    }

    public interface OnUserJoinLeaveListener {
        void onUserJoin(UserInfo userInfo);

        void onUserLeave(UserInfo userInfo);
    }

    public interface OnAudioVideoListener {
        void onCaching(boolean isCaching);

        void onReceiverAudio();

        void onReceiverVideo();
    }

    public interface OnRoomHandupListener {
        void onRoomHandup(boolean isUp);
    }

    public interface OnRollcallListener {
        void onRollcall(int timeOut);
    }

    public interface OnDocListener {
        void onPageSize(final int docId, final int pageId, final int pagesize);

        void onDocSwitch(final int type, final String docId);
    }

    @Override
    public void onGotoPay(PayInfo payInfo) {
        ((BaseWatchActivity) context).onGotoPay(payInfo);
    }

    @Override
    public void onScreenStatus(boolean isVideo) {

    }

    @Override
    public void onRewordEnable(boolean isAliPay, boolean isWX) {
        GenseeLog.i(TAG, "OnPlayListener onRewordEnable isAliPay:" + isAliPay + ",isWx:" + isWX);
    }

    @Override
    public void onLiveText(String title, String content) {

    }

    @Override
    public void onRedBagTip(RewardResult redbagResult) {
        if (context instanceof BaseWatchActivity) {
            ((BaseWatchActivity) context).onRedBagTip(redbagResult);
        }
    }

    @Override
    public void onLottery(int lotteryId, String lotteryContent) {

    }

    @Override
    public void onRosterTotal(int num) {

    }

    /**
     * Does nothing when there is no player or the question id is null or empty.
     */
    public void sameQuestion(Context context, String questId, OnTaskRet onTaskRet) {
        if (mPlayer == null || TextUtils.isEmpty(questId)) return;
        mPlayer.sameQuestion(questId, onTaskRet);
    }

    /**
     * The live id is preferred; the number is used only when the live id is null, so an empty live
     * id is still returned. Before init, the result is null.
     */
    public String getLiveIdOrNumber() {
        if (initParam != null) {
            return initParam.getLiveId() != null ? initParam.getLiveId() : initParam.getNumber();
        }
        return null;
    }

    /**
     * One random UUID serves both as the id sent to the player and as the id of the local copy
     * added to the holder. The owner fields stay unset when there is no self info. The question
     * timestamp is in seconds and the other in milliseconds; for example, 12345678 ms becomes
     * 12345. With no player, nothing is sent and nothing is added.
     */
    public void sendQaMsg(AbstractQaImpl holder, String msgStr) {
        RtQaMsg rtQaMsg;
        if (mPlayer != null) {
            String questionId = UUID.randomUUID().toString();
            mPlayer.question(questionId, msgStr);

            rtQaMsg = new RtQaMsg();
            rtQaMsg.setQuestId(questionId);
            rtQaMsg.setQuestion(msgStr);
            UserInfo userInfo = mPlayer.getSelfInfo();
            if (userInfo != null) {
                rtQaMsg.setQuestOwnerId(userInfo.getUserId());
                rtQaMsg.setQuestOwnerName(userInfo.getName());
            }

            Calendar calendar = Calendar.getInstance();
            long currentTime = calendar.getTimeInMillis();
            rtQaMsg.setQuestTimgstamp(currentTime / 1000);
            rtQaMsg.setTimestamp(currentTime);
            holder.addMsg(rtQaMsg);
        } else {
            GenseeLog.w("mQaHandle is null");
        }
    }

    /**
     * Answers the audio invite with type 1, the same value as INVITE_TYPE_AUDIO. The mic is opened
     * only on accept, and the pending audio bit is cleared either way, so restoreAudioMicInvite no
     * longer shows the prompt. Nothing happens when there is no player.
     */
    public void micControl(boolean isOpen) {
        if (mPlayer != null) {
            mPlayer.inviteAck(1, isOpen, null);
            if (isOpen) {
                acceptOpenMic(isOpen);
            }
            nOpenMicVideoType &= ~INVITE_TYPE_AUDIO;
        }
    }

    /**
     * Same as micControl for video: it acknowledges type 2, opens the camera only on accept and
     * clears the pending video bit.
     */
    public void cameraControl(boolean isOpen) {
        if (mPlayer != null) {
            mPlayer.inviteAck(2, isOpen, null);
            if (isOpen) {
                acceptOpenCamera(isOpen);
            }

            nOpenMicVideoType &= ~INVITE_TYPE_VIDEO;
        }
    }

    /**
     * Shows the camera prompt again only while a video invite is still pending, that is, not yet
     * answered through cameraControl or cancelled.
     */
    public void restoreVideoCameraInvite() {
        if ((nOpenMicVideoType & INVITE_TYPE_VIDEO) == INVITE_TYPE_VIDEO) {
            ((BaseWatchActivity) context).onVideoCameraInvite(true);
        }
    }

    /**
     * Shows the mic prompt again only while the audio bit is still set in nOpenMicVideoType.
     */
    public void restoreAudioMicInvite() {
        if ((nOpenMicVideoType & INVITE_TYPE_AUDIO) == INVITE_TYPE_AUDIO) {
            ((BaseWatchActivity) context).onAudioMicInvite(true);
        }
    }

    public void voteSubmit(VotePlayerGroup votePlayerGroup) {
        if (mPlayer != null) {
            mPlayer.voteSubmit(votePlayerGroup);
        }
    }

    public void roomRollcallAck(boolean isRollcall) {
        if (mPlayer != null) {
            mPlayer.rollCallAck(isRollcall, null);
        }
    }

    /**
     * The listener is told of the new hand state even when there is no player to send it to.
     */
    public void roomHandlUp(boolean isHandup) {
        if (mPlayer != null)
            mPlayer.handUp(isHandup, null);
        if (onRoomHandupListener != null) {
            onRoomHandupListener.onRoomHandup(isHandup);
        }
    }

    //重置
    public void release() {
        // The camera is switched off if either its open bit or its reopen bit is set; the mic
        // check below follows the same rule.
        if(((avFlag & VIDEO_CAMERA_OPEN)==VIDEO_CAMERA_OPEN) ||((avFlag & VIDEO_CAMERA_REOPEN)==VIDEO_CAMERA_REOPEN)){
            acceptOpenCamera(false);
        }
        if(((avFlag & AUIDO_MIC_OPENED)==AUIDO_MIC_OPENED) ||((avFlag & AUIDO_MIC_REOPEN)==AUIDO_MIC_REOPEN)){
            acceptOpenMic(false);
        }
        setLiveStatus(S_IDLE);
        // The device bits and pending-invite bits are both reset, so a later instance never shows
        // prompts left over from this room.
        avFlag =0;
        nOpenMicVideoType=0;
        if (mPlayer != null) {
            mPlayer.setGSDocViewGx(null);
            mPlayer.setLocalVideoView( null);
            // The room is left before the player is released, while the player can still send the
            // leave.
            mPlayer.leave();
            mPlayer.release(context);
        }
        context=null;
        chatImpl = null;
        screenLock = false;
        ins=null;
    }

    /**
     * High quality maps to RATE_NORMAL and low to RATE_LOW; the null passed means no result
     * callback.
     */
    public void switchQuality(boolean isHigh) {
        if (mPlayer != null)
            mPlayer.switchRate(isHigh ? VideoRate.RATE_NORMAL : VideoRate.RATE_LOW, null);
    }

    /**
     * Null data gives an empty message with a null obj; any other value is attached as obj.
     * roomHandler must already be set.
     */
    private void sendMsg(int what, Object data) {
        if (data == null) {
            roomHandler.sendEmptyMessage(what);
        } else {
            roomHandler.sendMessage(roomHandler.obtainMessage(what, data));
        }
    }

    public void setLocalTextureVideoView(LocalTextureVideoView localCameraView ) {
        if (mPlayer != null) {
            mPlayer.setLocalVideoView(localCameraView);
        }
    }
    private boolean isHardEncode;

    private int publishMode, publishQuality;

    public boolean isShowDoc() {
        return isShowDoc;
    }

    public boolean isShowPIP() {
        return isShowPIP;
    }

    /**
     * Last lock state seen in room data; release resets it to false.
     */
    public boolean screenLock = false;

    @Override
    public void onRoomData(String key, String value) {
        // Only the "screenlock" key is handled. The value "1" means locked, and anything else,
        // null included, means unlocked. XOR posts only on a change: for example, false then "1"
        // posts true, and a second "1" posts nothing.
        if ("screenlock".equals(key)) {
            boolean lock = screenLock;
            screenLock = "1".equals(value);
            if (lock ^ screenLock) {
                sendMsg(WHAT_SCREEN_LOCK, screenLock);
            }
        }
    }

    @Override
    public void onGetUserInfo(UserInfo[] i) {

    }

    @Override
    public void onFileShare(int id, String name, String url) {

    }

    @Override
    public void onFileShareDl(int id, String name, String url) {

    }

    @Override
    public void onHongbaoEnable(boolean enable) {

    }

    @Override
    public void onLiveInfo(LiveInfo liveInfo) {

    }

    @Override
    public void onThirdVote(String vote) {

    }

    @Override
    public void onModuleFocus(int module) {

    }

    @Override
    public void onUserUpdate(UserInfo userInfo) {

    }

    @Override
    public void onDoubleTeacherStatusChange(int status) {

    }

}
