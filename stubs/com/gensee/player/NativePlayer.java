// Stand-in for the native live-room engine (the real one is a native library that talks to the
// live server). It keeps the room's state in memory and answers as the server would: the room is
// the one the join names (its data from the site login and stubs/data/rooms.json), what comes
// back is built from what the student sent and the room's state, and a run acts as the teacher
// through the public "teacher" methods below. Every callback is posted to the main looper, the
// way the engine hands events over to the app; a test lets them run by idling the main looper.
package com.gensee.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.common.RoleType;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.media.IVideoIndication;
import com.gensee.media.VideoData;
import com.gensee.pdu.GSDocView;
import com.gensee.pdu.PduPage;
import com.gensee.routine.UserInfo;
import com.gensee.stub.Rooms;
import com.gensee.taskret.OnTaskRet;
import com.gensee.videoparam.VideoParam;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.ILocalVideoView;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class NativePlayer {

    /**
     * Events of the live room, as the engine reports them.
     */
    public interface OnNativeListener {
        void onUserUpdate(UserInfo updateUserInfo);

        void onUserLeave(UserInfo leaveUserInfo);

        void onUserJoin(UserInfo userInfo);

        void onRosterTotal(int rosterTotal);

        void onReconnecting();

        void onLeave(int reason);

        void onJoin(int ret);

        void onErr(int ret);

        void onCaching(boolean isCaching);

        void onQa(String uuid, String question, String questionerName, String questionerId, String answer,
                  String answerTime, int isopen, int width, long userId_long, boolean bread);

        void OnChatWithPersion(ChatMsg msg);

        void OnChatWithPublic(ChatMsg msg);

        void onMute(boolean isMute);

        void onVotePublish(VotePlayerGroup voteGroup);

        void onVotePublishResult(VotePlayerGroup voteGroup);

        void onDocSwitch(int docId, String docName);

        void onVideoBegin();

        void onVideoEnd();

        void onVideoSize(int videoType, int fullValue, boolean recording);

        void onAudioLevel(int level);

        void onVideoDataNotify();

        void onChatEnable(boolean enable);

        void onQaEnable(boolean enable);

        void onPublish(boolean enable);

        void onSubject(String strSubject);

        void onPageSize(int page, int width, int height);

        void onPublicMsg(BroadCastMsg msg);

        void onInvite(int type, boolean isAccept);

        void onMicNotify(int roomId);

        void onCameraNotify(int flag);

        void onLiveText(String liveText, String textHeader);

        void onRollcall(int rollcallId);

        void onLottery(int winnerType, String WinnerId);

        void onFileShare(int flag, String url, String fileName);

        void onFileShareDl(int type, String fileName, String url);

        void onScreenStatus(boolean isShow);

        void onModuleFocus(int type);

        void onThirdVote(String data);

        void onRedBagTip(RewardResult rewardResult);

        void onMedalPraise(String data);

        void onCommonBroadMessage(String data);

        void onChatcensor(String receivedId, String chatter);

        void onGetUserInfo(UserInfo[] usreInfos);

        String getAudioCodec();

        void onDoubleTeacherStatusChange(int isDoubleTeacher);

        void onHongbaoEnable(boolean isRedPacket);

        void onRewordEnable(boolean isRewardAlipay, boolean isRewardWeixin);

        void onGotoPay(PayInfo payInfo);

        void onLiveInfo(LiveInfo liveInfo);

        void onIdcList(List<PingEntity> array);

        boolean isFilterOtherGroupMsg(String roomId, String hdId);

        void onGetLog(int reportId, String openId);

        boolean isFilterOtherGroupMsg(UserInfo userInfo);
    }

    /** join results */
    public static final int JOIN_OK = 6;
    public static final int JOIN_TOO_EARLY = 11;
    /** leave reasons */
    public static final int LEAVE_SELF = 1;
    public static final int LEAVE_KICKED = 2;
    public static final int LEAVE_CLOSED = 4;
    public static final int LEAVE_OTHER_PLACE = 14;
    /** invite types */
    public static final int INVITE_MIC = 1;
    public static final int INVITE_CAMERA = 2;
    /** mic and camera notices */
    private static final int DEVICE_OPENED = 1;
    private static final int DEVICE_CLOSED = 2;
    private static final int DEVICE_FAILED = 3;

    private static final int TEACHER_CHAT_ID = 1;

    private static volatile NativePlayer current;

    private interface Event {
        void on(OnNativeListener l);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile OnNativeListener listener;

    // views the engine draws into
    private IVideoIndication videoView;
    private GSDocView docView;
    private GSDocViewGx docViewGx;
    private ILocalVideoView localVideoView;

    // the join
    private short httpPort;
    private short wsPort;
    private String idcId;
    private long userId;
    private String nickName;
    private String confId;
    private String subject;
    private int rate;
    private LoginResEntity loginEntity;
    private UserInfo self;

    // the room
    private boolean joined;
    private boolean published = true;
    private boolean chatEnabled = true;
    private boolean qaEnabled = true;
    private boolean muted;
    private UserInfo teacher;
    private boolean videoOn;
    private int videoWidth;
    private int videoHeight;
    private int audioLevel;

    // the student's side of the room
    private boolean videoClosed;
    private boolean handUp;
    private int rollCallSeconds;
    private Boolean rollCallAck;
    private final Map<Integer, Boolean> invites = new LinkedHashMap<Integer, Boolean>();
    private final Map<Integer, Boolean> inviteAnswers = new LinkedHashMap<Integer, Boolean>();
    private boolean micOpen;
    private boolean cameraOpen;
    private final List<ChatMsg> chats = new ArrayList<ChatMsg>();
    private final Map<String, String[]> questions = new LinkedHashMap<String, String[]>();
    private final Map<String, VotePlayerGroup> votes = new LinkedHashMap<String, VotePlayerGroup>();
    private final Map<String, Set<Long>> voteSubmitters = new LinkedHashMap<String, Set<Long>>();

    public NativePlayer() {
        current = this;
    }

    /**
     * The engine created last, i.e. the one of the room being watched.
     */
    public static NativePlayer current() {
        return current;
    }

    public OnNativeListener getListener() {
        return listener;
    }

    // ------------------------------------------------------------------ called by Player

    public void setServerPort(short http, short ws) {
        httpPort = http;
        wsPort = ws;
    }

    public void setGSVideoView(IVideoIndication view) {
        videoView = view;
    }

    public void setGSDocView(GSDocView view) {
        docView = view;
    }

    public void setGSDocViewGx(GSDocViewGx view) {
        docViewGx = view;
    }

    public void setLocalVideoView(ILocalVideoView view) {
        localVideoView = view;
    }

    public void join(int siteId, long userId, String nickName, String albServer, int serviceType, String confId,
                     String subject, String userData, OnNativeListener listener, String cacheDir,
                     boolean httpMode, int rate, LoginResEntity loginEntity) {
        this.listener = listener;
        this.userId = userId;
        this.nickName = nickName;
        this.confId = confId;
        this.subject = subject;
        this.rate = rate;
        this.loginEntity = loginEntity;
        self = new UserInfo(userId, nickName, RoleType.ROLE_ATTENDEE, -1);
        self.setStrUserData(userData == null ? "" : userData);
        if (idcId == null && loginEntity != null && loginEntity.getPingArray() != null
                && !loginEntity.getPingArray().isEmpty()) {
            idcId = loginEntity.getPingArray().get(0).getIdcId();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                enterRoom();
            }
        });
    }

    /**
     * The server's answer to a join: the room's state from its data, or "too early" before its
     * start time.
     */
    private void enterRoom() {
        OnNativeListener l = listener;
        if (l == null) {
            return;
        }
        Rooms.Room room = Rooms.byWebcastId(confId);
        if (room != null && room.startTime > System.currentTimeMillis()) {
            l.onJoin(JOIN_TOO_EARLY);
            return;
        }
        if (room != null) {
            published = !"paused".equals(room.state);
            chatEnabled = room.chatEnabled;
            qaEnabled = room.qaEnabled;
            if (room.subject != null) {
                subject = room.subject;
            }
            if (room.teacher != null) {
                teacher = new UserInfo(room.teacher.id, room.teacher.name, room.teacher.role, TEACHER_CHAT_ID);
                teacher.setStrUserData("");
            }
        }
        joined = true;
        l.onJoin(JOIN_OK);
        // the room's roster and state follow the join's answer
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                sendRoomState(l);
            }
        });
    }

    private void sendRoomState(OnNativeListener l) {
        if (teacher != null) {
            l.onUserJoin(teacher);
        }
        l.onRosterTotal(teacher != null ? 2 : 1);
        l.onSubject(subject);
        l.onPublish(published);
        l.onChatEnable(chatEnabled);
        l.onQaEnable(qaEnabled);
        if (muted) {
            l.onMute(true);
        }
        if (videoOn && published) {
            l.onVideoBegin();
        }
    }

    public void leave(OnTaskRet taskRet) {
        boolean wasJoined = joined;
        joined = false;
        micOpen = false;
        cameraOpen = false;
        handUp = false;
        ack(taskRet, true, "");
        if (wasJoined) {
            post(new Event() {
                @Override
                public void on(OnNativeListener l) {
                    l.onLeave(LEAVE_SELF);
                }
            });
        }
    }

    public void release(OnTaskRet taskRet) {
        joined = false;
        listener = null;
        videoView = null;
        docView = null;
        docViewGx = null;
        localVideoView = null;
        ack(taskRet, true, "");
    }

    public String getIdcId() {
        return idcId;
    }

    public boolean setIdcId(String idc, OnTaskRet taskRet) {
        if (idc == null || idc.length() == 0) {
            return false;
        }
        idcId = idc;
        ack(taskRet, true, idc);
        return true;
    }

    public boolean chat(String text, String richText, int chatType, String msgId, String confId, String siteId,
                        OnTaskRet taskRet) {
        if (!joined || text == null || text.length() == 0) {
            return false;
        }
        if (muted || !chatEnabled) {
            ack(taskRet, false, "chat disabled");
            return true;
        }
        final ChatMsg msg = new ChatMsg(text, richText,
                chatType == 0 ? ChatMsg.CHAT_MSG_TYPE_PUBLIC : ChatMsg.CHAT_MSG_TYPE_PRIVATE, msgId);
        msg.setSender(nickName);
        msg.setSenderId(userId);
        msg.setSenderRole(RoleType.ROLE_ATTENDEE);
        if (chatType != 0) {
            msg.setChatId(chatType);
            if (teacher != null && chatType == TEACHER_CHAT_ID) {
                msg.setReceiverId(teacher.getUserId());
            }
        }
        chats.add(msg);
        ack(taskRet, true, msgId);
        if (chatType == 0) {
            // everyone in the room gets the public message, the sender too
            post(new Event() {
                @Override
                public void on(OnNativeListener l) {
                    l.OnChatWithPublic(msg);
                }
            });
        }
        return true;
    }

    public boolean question(final String uuid, final String question, OnTaskRet taskRet) {
        if (!joined || !qaEnabled || uuid == null || question == null) {
            return false;
        }
        questions.put(uuid, new String[]{question, nickName, String.valueOf(userId), ""});
        ack(taskRet, true, uuid);
        // the room sees the new question, the asker too
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onQa(uuid, question, nickName, String.valueOf(userId), "", "", 0, 0, userId, false);
            }
        });
        return true;
    }

    public boolean sameQuestion(String uuid, OnTaskRet taskRet) {
        if (!joined || !questions.containsKey(uuid)) {
            return false;
        }
        ack(taskRet, true, uuid);
        return true;
    }

    public void voteSubmit(VotePlayerGroup group, long userId, String name, OnTaskRet taskRet) {
        VotePlayerGroup vote = group == null ? null : votes.get(group.getM_strId());
        Set<Long> submitters = vote == null ? null : voteSubmitters.get(vote.getM_strId());
        if (!joined || vote == null || submitters.contains(userId)) {
            ack(taskRet, false, "");
            return;
        }
        submitters.add(userId);
        List<VotePlayerQuestion> sent = group.getM_questions();
        for (int i = 0; i < vote.getM_questions().size() && i < sent.size(); i++) {
            VotePlayerQuestion question = vote.getM_questions().get(i);
            VotePlayerQuestion answered = sent.get(i);
            if (!answered.haveAnswer()) {
                continue;
            }
            question.setTotal(question.getTotal() + 1);
            for (int j = 0; j < question.getM_answers().size() && j < answered.getM_answers().size(); j++) {
                if (answered.getM_answers().get(j).isM_bChoose()) {
                    VotePlayerAnswer answer = question.getM_answers().get(j);
                    answer.setTotal(answer.getTotal() + 1);
                }
            }
        }
        ack(taskRet, true, vote.getM_strId());
    }

    public void closeAudio(boolean close, OnTaskRet taskRet) {
        ack(taskRet, true, "");
    }

    public void closeVideo(boolean close, OnTaskRet taskRet) {
        videoClosed = close;
        if (close && videoView != null) {
            videoView.renderDefault();
        }
        ack(taskRet, true, "");
    }

    public boolean switchRate(int rate, OnTaskRet taskRet) {
        if (!joined) {
            return false;
        }
        this.rate = rate;
        ack(taskRet, true, String.valueOf(rate));
        return true;
    }

    public boolean handleInvite(int type, boolean accept, OnTaskRet taskRet) {
        if (!joined || !invites.containsKey(type)) {
            return false;
        }
        invites.remove(type);
        inviteAnswers.put(type, accept);
        ack(taskRet, true, "");
        return true;
    }

    /**
     * The mic opens only after the teacher's invite was accepted; closing always works.
     */
    public boolean openMic(Context context, boolean open, OnTaskRet taskRet) {
        if (!joined) {
            return false;
        }
        final int notice;
        if (open) {
            notice = Boolean.TRUE.equals(inviteAnswers.get(INVITE_MIC)) ? DEVICE_OPENED : DEVICE_FAILED;
            micOpen = notice == DEVICE_OPENED;
        } else {
            if (!micOpen) {
                return true;
            }
            micOpen = false;
            notice = DEVICE_CLOSED;
        }
        ack(taskRet, notice != DEVICE_FAILED, "");
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onMicNotify(notice);
            }
        });
        return true;
    }

    public boolean openCamera(Context context, boolean open, OnTaskRet taskRet) {
        if (!joined) {
            return false;
        }
        final int notice;
        if (open) {
            notice = Boolean.TRUE.equals(inviteAnswers.get(INVITE_CAMERA)) ? DEVICE_OPENED : DEVICE_FAILED;
            cameraOpen = notice == DEVICE_OPENED;
        } else {
            if (!cameraOpen) {
                return true;
            }
            cameraOpen = false;
            notice = DEVICE_CLOSED;
        }
        ack(taskRet, notice != DEVICE_FAILED, "");
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onCameraNotify(notice);
            }
        });
        return true;
    }

    public boolean handleRollCall(boolean accept, OnTaskRet taskRet) {
        if (!joined || rollCallSeconds <= 0) {
            return false;
        }
        rollCallSeconds = 0;
        rollCallAck = accept;
        ack(taskRet, true, "");
        return true;
    }

    public boolean handUp(boolean up, OnTaskRet taskRet) {
        if (!joined) {
            return false;
        }
        handUp = up;
        ack(taskRet, true, "");
        return true;
    }

    /**
     * No file is shared in these rooms.
     */
    public boolean dlFileShare(String path, String name, OnTaskRet taskRet) {
        return false;
    }

    /**
     * Camera frames are taken while the camera is open: 0 taken, -1 refused.
     */
    public int sendVideo(byte[] data, VideoParam param) {
        return joined && cameraOpen && data != null ? 0 : -1;
    }

    public boolean getUserInfoById(long[] userIds, OnTaskRet taskRet) {
        if (!joined || userIds == null) {
            return false;
        }
        final List<UserInfo> found = new ArrayList<UserInfo>();
        for (long id : userIds) {
            if (id == userId) {
                found.add(self);
            } else if (teacher != null && id == teacher.getUserId()) {
                found.add(teacher);
            }
        }
        ack(taskRet, true, "");
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onGetUserInfo(found.toArray(new UserInfo[0]));
            }
        });
        return true;
    }

    public boolean reName(String newName, OnTaskRet taskRet) {
        if (!joined) {
            return false;
        }
        nickName = newName;
        self.setName(newName);
        ack(taskRet, true, newName);
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onUserUpdate(self);
            }
        });
        return true;
    }

    public int getAudioLevel() {
        return micOpen ? audioLevel : 0;
    }

    // ------------------------------------------------------------------ the teacher (a run calls these)

    /**
     * Starts (true) or pauses (false) the class.
     */
    public void publish(final boolean live) {
        published = live;
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onPublish(live);
                if (!live && videoOn) {
                    l.onVideoEnd();
                } else if (live && videoOn) {
                    l.onVideoBegin();
                }
            }
        });
    }

    /**
     * Publishes a vote of one question. type is "single", "multi" or "text"; correct holds the
     * indexes of the right options.
     */
    public VotePlayerGroup publishVote(String voteId, String title, String type, String[] options, int[] correct,
                                       boolean force) {
        VotePlayerGroup vote = newGroup(voteId, title, "publish", force);
        vote.getM_questions().add(newQuestion(voteId + "-1", title, type, options, correct));
        return publish(vote);
    }

    /**
     * Publishes the result of a vote, with the counts the students' submissions gave.
     */
    public void publishVoteResult(String voteId) {
        publishResult(voteId, "publish_result");
    }

    /**
     * Publishes an answer card: options are lettered A, B, ...; "single" with two options is a
     * right/wrong card.
     */
    public VotePlayerGroup publishCard(String cardId, String type, int optionCount, int[] correct) {
        String[] options = new String[optionCount];
        for (int i = 0; i < optionCount; i++) {
            options[i] = String.valueOf((char) ('A' + i));
        }
        VotePlayerGroup card = newGroup(cardId, "", "publish_card", false);
        card.getM_questions().add(newQuestion(cardId + "-1", "", type, options, correct));
        return publish(card);
    }

    public void publishCardResult(String cardId) {
        publishResult(cardId, "publish_cardresult");
    }

    /**
     * Starts a roll call the student must answer within the given seconds.
     */
    public void rollCall(final int seconds) {
        rollCallSeconds = seconds;
        rollCallAck = null;
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onRollcall(seconds);
            }
        });
    }

    /**
     * Invites the student to speak (true) or withdraws the invite (false).
     */
    public void inviteMic(boolean invite) {
        invite(INVITE_MIC, invite);
    }

    /**
     * Invites the student to turn the camera on (true) or withdraws the invite (false).
     */
    public void inviteCamera(boolean invite) {
        invite(INVITE_CAMERA, invite);
    }

    private void invite(final int type, final boolean invite) {
        if (invite) {
            invites.put(type, true);
        } else {
            invites.remove(type);
            inviteAnswers.remove(type);
        }
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onInvite(type, invite);
            }
        });
    }

    /**
     * A system broadcast to the room.
     */
    public void broadcast(String text) {
        final BroadCastMsg msg = new BroadCastMsg(text);
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onPublicMsg(msg);
            }
        });
    }

    /**
     * Answers a question the student asked.
     */
    public boolean answerQuestion(final String uuid, final String answer) {
        final String[] q = questions.get(uuid);
        if (q == null) {
            return false;
        }
        q[3] = answer;
        final String answerTime = String.valueOf(System.currentTimeMillis() / 1000);
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onQa(uuid, q[0], q[1], q[2], answer, answerTime, 1, 0, Long.parseLong(q[2]), false);
            }
        });
        return true;
    }

    /**
     * The teacher writes to the whole room.
     */
    public void teacherChat(String text) {
        final ChatMsg msg = teacherMsg(text, ChatMsg.CHAT_MSG_TYPE_PUBLIC);
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.OnChatWithPublic(msg);
            }
        });
    }

    /**
     * The teacher writes to the student alone.
     */
    public void teacherPrivateChat(String text) {
        final ChatMsg msg = teacherMsg(text, ChatMsg.CHAT_MSG_TYPE_PRIVATE);
        msg.setReceiverId(userId);
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.OnChatWithPersion(msg);
            }
        });
    }

    private ChatMsg teacherMsg(String text, int type) {
        ChatMsg msg = new ChatMsg(text, text, type, UUID.randomUUID().toString());
        msg.setSender(teacher != null ? teacher.getName() : "");
        msg.setSenderId(teacher != null ? teacher.getUserId() : 0);
        msg.setSenderRole(RoleType.ROLE_HOST | RoleType.ROLE_PRESENTOR);
        msg.setChatId(TEACHER_CHAT_ID);
        return msg;
    }

    /**
     * Turns the room's chat off (true) or on (false).
     */
    public void muteChat(final boolean mute) {
        chatEnabled = !mute;
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onChatEnable(!mute);
            }
        });
    }

    /**
     * Turns the room's questions off (true) or on (false).
     */
    public void muteQa(final boolean mute) {
        qaEnabled = !mute;
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onQaEnable(!mute);
            }
        });
    }

    /**
     * Forbids (true) or allows (false) this student to chat.
     */
    public void muteStudent(final boolean mute) {
        muted = mute;
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onMute(mute);
            }
        });
    }

    /**
     * The server ends the student's stay: LEAVE_KICKED, LEAVE_CLOSED, LEAVE_OTHER_PLACE, ...
     */
    public void serverLeave(final int code) {
        joined = false;
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onLeave(code);
            }
        });
    }

    /**
     * A medal/praise message of the room, as the praise module sends it.
     */
    public void medalPraise(final String data) {
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onMedalPraise(data);
            }
        });
    }

    /**
     * Any other extension message of the room.
     */
    public void commonBroadMessage(final String data) {
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onCommonBroadMessage(data);
            }
        });
    }

    /**
     * Sets a key of the room's data, e.g. ("screenlock", "1") to lock the students' screens.
     */
    public void roomData(String key, String value) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("module", "roomData");
            json.put("key", key);
            json.put("value", value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        commonBroadMessage(json.toString());
    }

    /**
     * The teacher's camera starts: frames follow through videoFrame.
     */
    public void videoBegin() {
        videoOn = true;
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onVideoBegin();
            }
        });
    }

    /**
     * One video frame of the given size (a grey picture) reaches the video view, unless the student
     * closed the video.
     */
    public void videoFrame(final int width, final int height) {
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                if (!videoOn || videoClosed) {
                    return;
                }
                if (width != videoWidth || height != videoHeight) {
                    videoWidth = width;
                    videoHeight = height;
                    l.onVideoSize(width, height, false);
                }
                if (videoView != null) {
                    byte[] i420 = new byte[width * height * 3 / 2];
                    java.util.Arrays.fill(i420, (byte) 0x80);
                    videoView.onReceiveFrame(new VideoData(i420, System.currentTimeMillis(), width, height, width, height));
                }
                l.onVideoDataNotify();
            }
        });
    }

    public void audioLevel(final int level) {
        audioLevel = level;
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onAudioLevel(level);
            }
        });
    }

    /**
     * The teacher opens a document (docId 0 closes it) and shows its first page.
     */
    public void docSwitch(final int docId, final String docName, final int pageWidth, final int pageHeight) {
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onDocSwitch(docId, docName);
                if (docId == 0) {
                    return;
                }
                PduPage page = new PduPage(docId, 1, pageWidth, pageHeight);
                if (docViewGx != null) {
                    docViewGx.showDocPage(page);
                }
                if (docView != null) {
                    docView.showDocPage(page);
                }
                l.onPageSize(1, pageWidth, pageHeight);
            }
        });
    }

    /**
     * The connection to the room drops; the engine reconnects until restoreConnection.
     */
    public void dropConnection() {
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onReconnecting();
            }
        });
    }

    /**
     * The engine is back in the room, which sends its state again.
     */
    public void restoreConnection() {
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                joined = true;
                l.onJoin(JOIN_OK);
                sendRoomState(l);
            }
        });
    }

    // ------------------------------------------------------------------ what the server knows

    public boolean isJoined() {
        return joined;
    }

    public String getNickName() {
        return nickName;
    }

    public String getConfId() {
        return confId;
    }

    public int getRate() {
        return rate;
    }

    public boolean isVideoClosed() {
        return videoClosed;
    }

    public boolean isHandUp() {
        return handUp;
    }

    /**
     * The student's answer to the last roll call, null while unanswered.
     */
    public Boolean getRollCallAck() {
        return rollCallAck;
    }

    /**
     * The student's answer to the invite of the given type, null while unanswered.
     */
    public Boolean getInviteAnswer(int type) {
        return inviteAnswers.get(type);
    }

    public boolean isMicOpen() {
        return micOpen;
    }

    public boolean isCameraOpen() {
        return cameraOpen;
    }

    /**
     * The chat messages the student sent, in order.
     */
    public List<ChatMsg> getChats() {
        return Collections.unmodifiableList(chats);
    }

    /**
     * The question texts the student asked, by question id.
     */
    public List<String> getQuestions() {
        List<String> texts = new ArrayList<String>();
        for (String[] q : questions.values()) {
            texts.add(q[0]);
        }
        return texts;
    }

    public String getQuestionId(String text) {
        for (Map.Entry<String, String[]> e : questions.entrySet()) {
            if (e.getValue()[0].equals(text)) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * The server's copy of a vote or card, with the counts of the submissions.
     */
    public VotePlayerGroup getVote(String voteId) {
        return votes.get(voteId);
    }

    // ------------------------------------------------------------------ helpers

    private VotePlayerGroup newGroup(String id, String title, String type, boolean force) {
        VotePlayerGroup group = new VotePlayerGroup();
        group.setM_strId(id);
        group.setM_strText(title);
        group.setVoteType(type);
        group.setM_bForce(force);
        group.setSiteId(loginEntity != null ? String.valueOf(loginEntity.getSiteId()) : "");
        group.setConfId(confId);
        return group;
    }

    private VotePlayerQuestion newQuestion(String id, String text, String type, String[] options, int[] correct) {
        VotePlayerQuestion question = new VotePlayerQuestion();
        question.setM_strId(id);
        question.setM_strText(text);
        question.setM_strType(type);
        Set<Integer> right = new HashSet<Integer>();
        if (correct != null) {
            for (int c : correct) {
                right.add(c);
            }
        }
        if (options != null && !VotePlayerQuestion.TYPE_TEXT.equals(type)) {
            for (int i = 0; i < options.length; i++) {
                VotePlayerAnswer answer = new VotePlayerAnswer();
                answer.setM_strId(id + "-" + (i + 1));
                answer.setM_strText(options[i]);
                answer.setM_bCorrect(right.contains(i));
                question.getM_answers().add(answer);
            }
        }
        return question;
    }

    private VotePlayerGroup publish(VotePlayerGroup group) {
        votes.put(group.getM_strId(), group);
        voteSubmitters.put(group.getM_strId(), new HashSet<Long>());
        final VotePlayerGroup sent = copy(group);
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onVotePublish(sent);
            }
        });
        return group;
    }

    private void publishResult(String id, String type) {
        VotePlayerGroup group = votes.get(id);
        if (group == null) {
            throw new IllegalArgumentException("no vote " + id);
        }
        group.setM_bPublishResult(true);
        final VotePlayerGroup sent = copy(group);
        sent.setVoteType(type);
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onVotePublishResult(sent);
            }
        });
    }

    /**
     * What reaches the student is a copy: answering it does not change the server's vote.
     */
    private static VotePlayerGroup copy(VotePlayerGroup group) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(group);
            out.close();
            return (VotePlayerGroup) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void post(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnNativeListener l = listener;
                if (l != null) {
                    event.on(l);
                }
            }
        });
    }

    private void ack(final OnTaskRet taskRet, final boolean ok, final String result) {
        if (taskRet == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                taskRet.onTaskRet(ok, 0, result);
            }
        });
    }

    /**
     * A request of the MedalPraise extension (praise, totals, ranking); the room's praise service
     * (stub PraiseService) answers through medalPraise.
     */
    public void sendMedalPraise(String request) {
        com.gensee.stub.PraiseService.of(this).onRequest(request);
    }

    /**
     * The teacher withdraws chat: type "msg" with a message id, or "user" with a user id.
     */
    public void censorChat(final String type, final String id) {
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onChatcensor(type, id);
            }
        });
    }

    /**
     * The room's notice that someone tipped the teacher (total in fen).
     */
    public void tipNotice(String name, long total) {
        final RewardResult result = new RewardResult("tip", name, total);
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                l.onRedBagTip(result);
            }
        });
    }

    /**
     * The teacher leaves the room (false) or comes back (true).
     */
    public void teacherPresent(final boolean present) {
        final UserInfo user = teacher;
        if (user == null) {
            return;
        }
        post(new Event() {
            @Override
            public void on(OnNativeListener l) {
                if (present) {
                    l.onUserJoin(user);
                } else {
                    l.onUserLeave(user);
                }
            }
        });
    }
}
