/*
 * Holds one participant's record for a live session: a numeric id, name, role code, privilege bit
 * set, status bit set, client type, stored user data, order, chat id, login time, result code and
 * group. The nested UserType codes are compared against clientType, the OtherType flags are tested
 * against status and the Privilege flags against pri, so almost every query method is a single
 * equality or mask test on one field. Role questions are forwarded to RoleType together with the
 * stored role. Equality and hashing depend only on the id, and update merges a fresh record into
 * an existing one only when the ids match.
 */
package com.gensee.routine;

import com.gensee.common.RoleType;
import com.gensee.utils.StringUtil;

import java.io.Serializable;

public class UserInfo implements Serializable {

	public static final long LOD_USER_ID = 9151314442816847872L;
	private static final long serialVersionUID = -5529950640501956365L;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * Set only through setResult or the six-argument constructor; neither update nor copyUser
	 * carries it over from another record.
	 */
	private int result;

	/**
	 * Client kind codes stored in clientType. The Is...Client helpers compare clientType against
	 * one or more of these codes, as do can_be_asker and can_be_rostrum, so each code must stay
	 * distinct.
	 */
	public static final class UserType {
		public static final int USER_CLIENT = 0; // PC Flash
		public static final int USER_WEB = 1; // PC Html
		public static final int USER_WEB_HTTP = 2; // PC WebHttp
		public static final int USER_IPAD_WEB = 3; // Ipad Html
		public static final int USER_IPHONE_WEB = 4; // Iphone Html
		public static final int USER_ANDRIODPAD_WEB = 5; // Android Html
		public static final int USER_ANDRIODPHONE_WEB = 6; // Android Html
		public static final int USER_CLIENT_IPAD = 7; // Ipad
		public static final int USER_CLIENT_IPHONE = 8; // Iphone
		public static final int USER_CLIENT_ANDRIOD_PAD = 9; // Android Pad
		public static final int USER_CLIENT_ANDRIOD_PHONE = 10; // Android
																// Phone
		public static final int USER_CLIENT_MAC = 11; // MAC PC
		public static final int USER_CLIENT_TEL = 12;// 电话用户
		public static final int USER_CLIENT_FLASH = 13; // flash客户端
		public static final int USER_CLIENT_MOBILE_SDK = 14; // Moble SDK
		public static final int USER_CLIENT_PC_SDK = 15; // PC SDK
		public static final int USER_IOS_PLAYERSDK = 16; // iOS PlayerSDK
		public static final int USER_ANDROID_PLAYERSDK = 17; // Android
																// PlayerSDK
		public static final int USER_WIN_PLAYERSDK = 18; // Win PlayerSDK
		public static final int USER_CLIENT_PEXIP = 19; // PexipGateway
		public static final int USER_ANDRIOD_PLAYSDK_TV = 20; // Android TV
		public static final int USER_IOS_PLAYSDK_TV = 21; // IOS TV
		public static final int USER_WEB_H5 = 22; // H5 web
		public static final int USER_MOBILE = 0xed; // h5
	}

	/**
	 * Single-bit flags packed into status, so several can be set at once. Each status helper tests
	 * one flag with (status & flag) == flag; for example, status 0x05 reports both a microphone
	 * (0x01) and open audio (0x04), while IsVideoOpen sees 0x05 & 0x08 = 0 and returns false.
	 */
	public static final class OtherType {
		public static final int RT_HAVE_AUDIO = 0x01; // 用户设备是否存在：麦克风
		public static final int RT_HAVE_VIDEO = 0x02; // 用户设备是否存在：摄像头
		public static final int RT_OPEN_AUDIO = 0x04; // 用户是否开启音频
		public static final int RT_OPEN_VIDEO = 0x08; // 用户是否开启视频
		public static final int RT_MUTE_AUDIO = 0x10; // 用户被主持人禁止音频
		public static final int RT_MUTE_VIDEO = 0x20; // 用户被主持人禁止视频
		public static final int RT_REQUEST_UPGRADE = 0x40; // 用户请求升级
		public static final int RT_MUTE_CHAT = 0x80; // 用户被禁止讨论
		public static final int RT_ATTENTION = 0x100; // 用户被抽屉
		public static final int RT_ROLLCALL1 = 0x200;
		public static final int RT_ROLLCALL2 = 0x400;
		public static final int RT_WEB_AUDIO_INVITING = 0x0800;
		public static final int RT_WEB_AUDIO = 0x1000;
		public static final int RT_ACTIVED_VIDEO = 0x2000;
		public static final int RT_HANDUP = 0x8000;
		public static final int RT_REQUEST_WEBVOICE = 0x4000;
		public static final int RT_WEB_VIDEO_INVITING = 0x10000;
		public static final int RT_WEB_VIDEO = 0x20000;
		public static final int RT_ANNOTATION = 0x40000;
		/**
		 * Covers the upper 16 bits of status, which include RT_WEB_VIDEO_INVITING, RT_WEB_VIDEO
		 * and RT_ANNOTATION.
		 */
		public static final int RT_APPLY_MASK = 0xffff0000;
	}

	/**
	 * Holds only constants: one flag per bit, from 0x1 up to bit 31, and each is tested against
	 * pri by the matching can_... helper further down.
	 */
	public interface Privilege {
		/**
		 * 创建文档：远程、上传 [默认主持人]
		 */
		public static final int CAN_DOC_CREATE = 0x1;
		/**
		 * 标注文档：标注、画笔、激光笔、红圈 [默认主持人]
		 */
		public static final int CAN_DOC_ANNO = 0x2;
		/**
		 * 文档同步控制、文档跳页 [默认主持人]
		 */
		public static final int CAN_DOC_SYNC_PAGE = 0x4;
		/**
		 * 视频开启自己 [默认主持人、嘉宾和助理]
		 */
		public static final int CAN_VIDEO_OPEN_SELF = 0x8;
		/**
		 * 视频设为主画面 [默认主持人、嘉宾和助理]
		 */
		public static final int CAN_VIDEO_SET_MAIN = 0x10;
		/**
		 * 音频开启自己[默认主持人、嘉宾和助理]
		 */
		public static final int CAN_AUDIO_OPEN_SELF = 0x20;
		/**
		 * 共享屏幕 [默认主持人、嘉宾和助理]
		 */
		public static final int CAN_AS_OPEN = 0x40;
		/**
		 * 讨论：公有资源 [默认主持人、嘉宾和助理]
		 */
		public static final int CAN_CHAT_PUBLIC = 0x80;
		/**
		 * 讨论：私有资源 [默认主持人、嘉宾和助理]
		 */
		public static final int CAN_CHAT_PRIVATE = 0x100;
		/**
		 * 投票：创建、修改、删除 [默认主持人、嘉宾和助理（协作）]
		 */
		public static final int CAN_VOTE_CREATE_DEL = 0x200;
		/**
		 * 投票：发布 [默认主持人、嘉宾和助理（协作）]
		 */
		public static final int CAN_VOTE_PUBLISH = 0x400;
		/**
		 * 投票：发布结果 [默认主持人、嘉宾和助理（协作）]
		 */
		public static final int CAN_VOTE_PUBLISH_RESULT = 0x800;
		/**
		 * 投票：自己投票 [默认旁听、主持人、嘉宾和助理]
		 */
		public static final int CAN_VOTE_VOTE = 0x1000;
		/**
		 * 投票：发布弹幕 [默认旁听、主持人、嘉宾和助理]
		 */
		public static final int CAN_VOTE_PUBLISH_POPUP = 0x2000;
		/**
		 * 问答：回答 [默认旁听、主持人、嘉宾和助理]
		 */
		public static final int CAN_QA_REPLY = 0x4000;
		/**
		 * 问答：发布 [默认旁听、主持人、嘉宾和助理]
		 */
		public static final int CAN_QA_PUBLISH = 0x8000;
		/**
		 * 点播：开启、结束 [默认主持人、嘉宾和助理（协作）]
		 */
		public static final int CAN_LVOD_BEGIN_END = 0x10000;
		/**
		 * 用户：观看数据统计 [默认主持人]
		 */
		public static final int CAN_USER_SHOW_OVERVIEW = 0x20000;
		/**
		 * 用户：控制音视频 [默认主持人、嘉宾和助理（协作）]
		 */
		public static final int CAN_USER_CTRL_OTHER_MEDIA = 0x40000;
		/**
		 * 用户：赋权 [默认为主持人]
		 */
		public static final int CAN_USER_GRANT_ROLE = 0x80000;

		/** 用户：允许从Web升级到高清视音频 [default moderator] */
		public static final int CAN_USER_ALLOW_UPGRADE_FROM_WEB = 0x100000;

		/** 用户：允许踢人 [default moderator] */
		public static final int CAN_USER_KICKOUT = 0x200000;

		/** 广播：开播、关播、暂停 [默认主持人] */
		public static final int CAN_GLOBAL_CTRL_BROADCAST = 0x400000;

		/** 广播：录制控制 [默认主持人] */
		public static final int CAN_GLOBAL_CTRL_RECORD = 0x800000;

		/** 控制：在Flash/Web间切换画面布局(过是否支持自由拉伸) [default moderator、cohost、panelist] */
		public static final int CAN_GLOBAL_SWITCH_LAYOUT_ON_WEB = 0x1000000;

		/** 直播微文：评论、评论审核设置 [default moderator] */
		public static final int CAN_GLOBAL_LIVETEXT = 0x2000000;

		/** 消息：发布消息 [default moderator] */
		public static final int CAN_GLOBAL_MESSAGE = 0x4000000;

		/** 控制：抽奖 [default moderator] */
		public static final int CAN_GLOBAL_LOTTERY = 0x8000000;

		/** 视频：观看视频墙 [default moderator] */
		public static final int CAN_VIDEO_WATCH_WALL=0x10000000;

		/** 问答：转递提问 [default moderator] */
		public static final int CAN_QA_DISPATCH_QUESTION=0x20000000;

		/** 文档：主动改变当前页 [default moderator] */
		public static final int CAN_DOC_CHANGE_PAGE=0x40000000;

		/** 语音聊天 */
		public static final int CAN_VOICE_CHAT = 0x80000000;
	}

	private long id; // 用户ID
	private String name; // 用户名
	private int role; // 角色类型
	/**
	 * Held as a long while the flags are int. Flags up to 0x40000000 are positive and widen to the
	 * same bit, but CAN_VOICE_CHAT is negative as an int and needs the masking done in
	 * can_voice_chat.
	 */
	private long pri; // 权限
	/**
	 * Bit set made of OtherType flags; it starts at zero, so every status query is false until a
	 * value is stored.
	 */
	private int status; // 状态
	/**
	 * This initializer also applies to the two constructors that take arguments, so those objects
	 * report USER_CLIENT until setClientType or update changes it.
	 */
	private int clientType = UserType.USER_CLIENT; // 客户端类型
	/**
	 * Kept exactly as it was given. getStrUserData runs it through StringUtil.hexStr2Str on each
	 * read, while toString, update and copyUser work on the stored form.
	 */
	private String strUserData; // 用户辅助信息
	private long order; // 用户序号
	private int chatId; // 用户用于聊天的Id, 对应于ChatContent中的UserId字段.
	private int time; //登陆时间

	/**
	 * Leaves name, strUserData, groupId and groupName null. copyUser calls equals on this.name and
	 * this.strUserData, so both must be set before it is used on an object built this way.
	 */
	public UserInfo() {
		clientType = UserType.USER_CLIENT;
		role = 8;
		pri = 0;
		id = 0;
		status = 0;
		order = 0;
	}

	/**
	 * pri, status and order keep Java's zero default, and strUserData stays null.
	 */
	public UserInfo(long id, String name, int role, int chatId) {
		this.id = id;
		this.name = name;
		this.role = role;
		this.chatId = chatId;
	}

	/**
	 * Chains to the four-argument constructor with chatId 0, then fills in the user data, login
	 * time and result.
	 */
	public UserInfo(int result, long id, String name, int role, String userData, int time) {
		this(id, name, role, 0);
		this.strUserData = userData;
		this.time = time;
		this.result = result;
	}

	/**
	 * Merges a newer record for the same user. A null argument or a different id leaves this
	 * object untouched, so a caller can pass any record without first checking it. The id, time
	 * and result are never overwritten.
	 */
	public void update(UserInfo userInfo) {
		if(null == userInfo || userInfo.getId() != this.id){
			return;
		}
		name = userInfo.getName();
		role = userInfo.getRole();
		chatId = userInfo.getChatId();
		status = userInfo.getStatus();
		// Reads the field directly instead of calling getStrUserData, so the stored form is copied
		// as is and not converted by hexStr2Str.
		strUserData = userInfo.strUserData;
		this.clientType = userInfo.getClientType();
		this.order = userInfo.getOrder();
		this.pri = userInfo.getPri();
		this.groupId = userInfo.groupId;
		this.groupName = userInfo.groupName;
	}

	public long getUserId() {
		return getId();
	}

	public long getId() {
		return id;
	}

	/**
	 * The int argument widens to long, so ids outside the int range can only be set through setId.
	 */
	public void setUserId(int id) {
		setId(id);
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public long getPri() {
		return pri;
	}

	public void setPri(long pri) {
		this.pri = pri;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	/**
	 * Returns "" when StringUtil.isEmpty reports the stored value empty, and otherwise returns the
	 * result of StringUtil.hexStr2Str. The conversion runs again on every call, because the
	 * converted value is not cached.
	 */
	public String getStrUserData() {
		if(StringUtil.isEmpty(strUserData)){
			return "";
		}
		return StringUtil.hexStr2Str(strUserData);
	}

	public String getUserData(){
		return getStrUserData();
	}

	public void setStrUserData(String userData) {
		this.strUserData = userData;
	}

	public long getOrder() {
		return order;
	}

	public void setOrder(long order) {
		this.order = order;
	}

	public int getChatId() {
		return chatId;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	@Override
	public String toString() {
		// Prints the stored strUserData unconverted; chatId, time, result and the group fields are
		// not included.
		return "UserInfo [id=" + id + ", name=" + name + ", role=" + role + ", pri=" + pri + ", status=" + status
				+ ", clientType=" + clientType + ", strUserData=" + strUserData + ", order=" + order + "]";
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XOR-ing its high and low halves; for id 5 the result
		// is 31 * 1 + 5 = 36. Because only the id is used, this stays consistent with equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so an instance of a subclass never equals a plain
		// UserInfo, even when the ids match.
		if (getClass() != obj.getClass())
			return false;
		UserInfo other = (UserInfo) obj;
		// Only the id decides equality, so two records for the same user with different names,
		// roles or status are equal; collections keyed on UserInfo therefore treat them as one
		// entry.
		if (id != other.id)
			return false;
		return true;
	}

	public boolean IsPcClient() {
		return clientType == UserType.USER_CLIENT;
	}

	public boolean IsMacClient() {
		return clientType == UserType.USER_CLIENT_MAC;
	}

	/**
	 * Besides USER_WEB, the iOS and Android PlayerSDK codes (16 and 17) also count as web clients
	 * here, whereas the Win PlayerSDK code does not.
	 */
	public boolean IsWebClient() {
		return clientType == UserType.USER_WEB || clientType == UserType.USER_IOS_PLAYERSDK || clientType == UserType.USER_ANDROID_PLAYERSDK;
	}
	public boolean IsWebHttpClient() {
		return clientType == UserType.USER_WEB_HTTP;
	}
	public boolean IsIPadWebClient() {
		return clientType == UserType.USER_IPAD_WEB;
	}

	public boolean IsIPhoneWebClient() {
		return clientType == UserType.USER_IPHONE_WEB;
	}

	public boolean IsAndroidPadWebClient() {
		return clientType == UserType.USER_ANDRIODPAD_WEB;
	}

	public boolean IsAndroidPhoneWebClient() {
		return clientType == UserType.USER_ANDRIODPHONE_WEB;
	}

	public boolean IsIPadClient() {
		return clientType == UserType.USER_CLIENT_IPAD;
	}

	public boolean IsAndroidPadClient() {
		return clientType == UserType.USER_CLIENT_ANDRIOD_PAD;
	}

	public boolean IsAndroidPhoneClient() {
		return clientType == UserType.USER_CLIENT_ANDRIOD_PHONE;
	}

	public boolean IsMobileClient() {
		return clientType == UserType.USER_MOBILE;
	}

	public boolean IsIPhoneClient() {
		return clientType == UserType.USER_CLIENT_IPHONE;
	}

	/**
	 * Passes compRole first and this user's role second; the meaning of the comparison is defined
	 * by RoleType.isRoleGreater.
	 */
	public boolean IsRoleGreater(int compRole) {
		return RoleType.isRoleGreater(compRole, role);
	}

	@Deprecated
	public boolean IsHost() {
		return isHost();
	}

	public boolean isHost() {
		return RoleType.isHost(role);
	}

	public boolean isPresenter(){
		return RoleType.isPresentor(role);
	}
	@Deprecated
	public boolean IsPresentor() {
		return isPresenter();
	}

	public boolean IsPanelist() {
		return isAssistant();
	}

	public boolean isAssistant(){
		return RoleType.isPanelist(role);
	}

	public boolean isAttendee(){
		return RoleType.isAttendee(role);
	}
	public boolean IsAttendee() {
		return isAttendee();
	}

	public boolean isAttendeeWeb(){
		return RoleType.isAttendeeWeb(role);
	}
	/* Attendee 网页观看 */
	public boolean IsAttendeeWeb() {
		return isAttendeeWeb();
	}

	public boolean isMiniClassTeacher() {
		return RoleType.isMiniClassTeacher(role);
	}

	public boolean IsLodUser() {
		return RoleType.isLodUser(role);
	}

	/**
	 * 是否有音视频设备
	 * @return
	 */
	public boolean hasAVDevice() {
		// True when either device flag, RT_HAVE_AUDIO or RT_HAVE_VIDEO, is set in status.
		return hasAudioDevice() || hasVideoDevice();
	}

	/**
	 * 是否开启了音或者视频
	 * @return
	 */
	public boolean isAVOpen() {
		// True when RT_OPEN_AUDIO or RT_OPEN_VIDEO is set in status; the mute flags are not
		// considered.
		return IsAudioOpen() || IsVideoOpen();
	}

	/**
	 * 是否有音频设备
	 * 
	 * @return
	 */
	public boolean hasAudioDevice() {
		return (status & OtherType.RT_HAVE_AUDIO) == OtherType.RT_HAVE_AUDIO;
	}

	/**
	 * 是否具有视频设备
	 * 
	 * @return
	 */
	public boolean hasVideoDevice() {
		return (status & OtherType.RT_HAVE_VIDEO) == OtherType.RT_HAVE_VIDEO;
	}

	/**
	 * 是否开启了麦克风
	 * 
	 * @return
	 */
	public boolean IsAudioOpen() {
		return (status & OtherType.RT_OPEN_AUDIO) == OtherType.RT_OPEN_AUDIO;
	}

	/**
	 * 用户的音频权限是否被主持人禁用（不给发言），并非静音
	 */
	public boolean IsAudioMute() {
		return (status & OtherType.RT_MUTE_AUDIO) == OtherType.RT_MUTE_AUDIO;
	}

	/**
	 * 是否开启了视频
	 * 
	 * @return
	 */
	public boolean IsVideoOpen() {
		return (status & OtherType.RT_OPEN_VIDEO) == OtherType.RT_OPEN_VIDEO;
	}
	
	/**
	 * 是否视频已激活
	 * @return
	 */
	public boolean IsVideoActived() {
		return (status & OtherType.RT_ACTIVED_VIDEO) == OtherType.RT_ACTIVED_VIDEO;
	}
	
	/**
	 * 是否请求升级
	 * @return
	 */
	public boolean IsRequestUpgrade() {
		return (status & OtherType.RT_REQUEST_UPGRADE) == OtherType.RT_REQUEST_UPGRADE;
	}

	public boolean IsChatMute() {
		return (status & OtherType.RT_MUTE_CHAT) == OtherType.RT_MUTE_CHAT;
	}

	public boolean IsHandup() {
		return (status & OtherType.RT_HANDUP) == OtherType.RT_HANDUP;
	}

	public boolean IsRollcall_1() {
		return (status & OtherType.RT_ROLLCALL1) == OtherType.RT_ROLLCALL1;
	}

	public boolean IsRollcall_2() {
		return (status & OtherType.RT_ROLLCALL2) == OtherType.RT_ROLLCALL2;
	}

	public boolean IsWebAudioInvite() {
		return (status & OtherType.RT_WEB_AUDIO_INVITING) == OtherType.RT_WEB_AUDIO_INVITING;
	}

	public boolean IsWebAudio() {
		return (status & OtherType.RT_WEB_AUDIO) == OtherType.RT_WEB_AUDIO;
	}

	public boolean IsRequestVoice() {
		return (status & OtherType.RT_REQUEST_WEBVOICE) == OtherType.RT_REQUEST_WEBVOICE;
	}

	public boolean isWebVideoInvite(){
		return (status & OtherType.RT_WEB_VIDEO_INVITING) == OtherType.RT_WEB_VIDEO_INVITING;
	}

	public boolean isWebVideo(){
		return (status & OtherType.RT_WEB_VIDEO) == OtherType.RT_WEB_VIDEO;
	}

	public boolean isAnnotation(){
		return (status & OtherType.RT_ANNOTATION) == OtherType.RT_ANNOTATION;
	}

	/**
	 * True for seven client codes: USER_CLIENT, USER_WEB, the native iPad, iPhone, Android pad and
	 * Android phone clients, and the Mac client. Every other code, including the HTML, SDK and
	 * telephone codes, returns false.
	 */
	public boolean can_be_asker() {
		return
				clientType == UserType.USER_CLIENT || clientType == UserType.USER_WEB || clientType == UserType.USER_CLIENT_IPAD || clientType == UserType.USER_CLIENT_IPHONE
						|| clientType == UserType.USER_CLIENT_ANDRIOD_PAD || clientType == UserType.USER_CLIENT_ANDRIOD_PHONE || clientType == UserType.USER_CLIENT_MAC;
	}

	/**
	 * Accepts the same codes as can_be_asker except USER_WEB, so a PC Html user may ask but is
	 * refused here.
	 */
	public boolean can_be_rostrum() {
		return (
				clientType == UserType.USER_CLIENT 
                || clientType == UserType.USER_CLIENT_IPAD || clientType == UserType.USER_CLIENT_IPHONE 
                || clientType == UserType.USER_CLIENT_ANDRIOD_PAD	|| clientType == UserType.USER_CLIENT_ANDRIOD_PHONE 
                || clientType == UserType.USER_CLIENT_MAC);
	}

	/**
	 * 文档 -- 创建、删除文档
	 * 
	 * @return
	 */
	public boolean can_doc_create() {
		// Each can_... helper below tests one Privilege bit against pri with (pri & flag) == flag.
		// For example, pri 0x3 grants document creation and annotation, but can_doc_sync_page sees
		// 0x3 & 0x4 = 0 and returns false.
		return (pri & Privilege.CAN_DOC_CREATE) == Privilege.CAN_DOC_CREATE;
	}

	/** 文档 -- 讲解、批注 */
	public boolean can_doc_anno() {
		return (pri & Privilege.CAN_DOC_ANNO) == Privilege.CAN_DOC_ANNO;
	}

	/** 文档 -- 跟随讲师翻页 */
	public boolean can_doc_sync_page() {
		return (pri & Privilege.CAN_DOC_SYNC_PAGE) == Privilege.CAN_DOC_SYNC_PAGE;
	}

	/** 视频 -- 打开视频 */
	public boolean can_video_open_self() {
		return (pri & Privilege.CAN_VIDEO_OPEN_SELF) == Privilege.CAN_VIDEO_OPEN_SELF;
	}

	/** 视频 -- 设置主画面 */
	public boolean can_video_set_main() {
		return (pri & Privilege.CAN_VIDEO_SET_MAIN) == Privilege.CAN_VIDEO_SET_MAIN;
	}

	/** 音频 -- 打开自己麦克风 */
	public boolean can_audio_open_self() {
		return (pri & Privilege.CAN_AUDIO_OPEN_SELF) == Privilege.CAN_AUDIO_OPEN_SELF;
	}

	/** 应用共享 -- 开关 */
	public boolean can_as_open() {
		return (pri & Privilege.CAN_AS_OPEN) == Privilege.CAN_AS_OPEN;
	}

	/** 聊天 -- 公共聊天 */
	public boolean can_chat_public() {
		return (pri & Privilege.CAN_CHAT_PUBLIC) == Privilege.CAN_CHAT_PUBLIC;
	}

	/** 聊天 -- 私聊 */
	public boolean can_chat_private() {
		return (pri & Privilege.CAN_CHAT_PRIVATE) == Privilege.CAN_CHAT_PRIVATE;
	}

	/** 投票  -- 创建 */
	public boolean can_vote_create_del() {
		return (pri & Privilege.CAN_VOTE_CREATE_DEL) == Privilege.CAN_VOTE_CREATE_DEL;
	}

	/** 投票  -- 发布投票 */
	public boolean can_vote_publish() {
		return (pri & Privilege.CAN_VOTE_PUBLISH) == Privilege.CAN_VOTE_PUBLISH;
	}

	/** 投票  -- 发布投票结果 */
	public boolean can_vote_publish_result() {
		return (pri & Privilege.CAN_VOTE_PUBLISH_RESULT) == Privilege.CAN_VOTE_PUBLISH_RESULT;
	}

	/** 投票  -- 自己投票 */
	public boolean can_vote_vote() {
		return (pri & Privilege.CAN_VOTE_VOTE) == Privilege.CAN_VOTE_VOTE;
	}

	/** 投票  -- 发布弹幕 */
	public boolean can_vote_publish_popup() {
		return (pri & Privilege.CAN_VOTE_PUBLISH_POPUP) == Privilege.CAN_VOTE_PUBLISH_POPUP;
	}

	/** 问答 - 可以回答问题 */
	public boolean can_qa_reply() {
		return (pri & Privilege.CAN_QA_REPLY) == Privilege.CAN_QA_REPLY;
	}

	/** 问答 - 可以发布问题 */
	public boolean can_qa_publish() {
		return (pri & Privilege.CAN_QA_PUBLISH) == Privilege.CAN_QA_PUBLISH;
	}

	/** 点播 - 开启、结束 */
	public boolean can_lvod_begin_end() {
		return (pri & Privilege.CAN_LVOD_BEGIN_END) == Privilege.CAN_LVOD_BEGIN_END;
	}

	/** 用户 - 观看数据统计 */
	public boolean can_user_show_overview() {
		return (pri & Privilege.CAN_USER_SHOW_OVERVIEW) == Privilege.CAN_USER_SHOW_OVERVIEW;
	}

	/** 用户 - 控制音视频 */
	public boolean can_user_ctrl_other_media() {
		return (pri & Privilege.CAN_USER_CTRL_OTHER_MEDIA) == Privilege.CAN_USER_CTRL_OTHER_MEDIA;
	}

	/**
	 * 用户 - 添加、删除角色
	 * 
	 * @return
	 */
	public boolean can_user_grant_role() {
		return (pri & Privilege.CAN_USER_GRANT_ROLE) == Privilege.CAN_USER_GRANT_ROLE;
	}

	/** 用户 - 允许从web升级到高清 */
	public boolean can_user_allow_upgrade_from_web() {
		return (pri & Privilege.CAN_USER_ALLOW_UPGRADE_FROM_WEB) == Privilege.CAN_USER_ALLOW_UPGRADE_FROM_WEB;
	}

	/** 用户 - 允许踢人 */
	public boolean can_user_kickout() {
		return (pri & Privilege.CAN_USER_KICKOUT) == Privilege.CAN_USER_KICKOUT;
	}

	/** 广播 - 开播、关播、暂停 */
	public boolean can_global_ctrl_broadcast() {
		return (pri & Privilege.CAN_GLOBAL_CTRL_BROADCAST) == Privilege.CAN_GLOBAL_CTRL_BROADCAST;
	}

	/** 广播 - 录制控制 */
	public boolean can_global_ctrl_record() {
		return (pri & Privilege.CAN_GLOBAL_CTRL_RECORD) == Privilege.CAN_GLOBAL_CTRL_RECORD;
	}

	/** 控制 - 在Flash/Web间切换画面布局(过是否支持自由拉伸) */
	public boolean can_global_switch_layout_on_web() {
		return (pri & Privilege.CAN_GLOBAL_SWITCH_LAYOUT_ON_WEB) == Privilege.CAN_GLOBAL_SWITCH_LAYOUT_ON_WEB;
	}

	/** 直播微文 - 评论、评论审核设置 */
	public boolean can_global_livetext() {
		return (pri & Privilege.CAN_GLOBAL_LIVETEXT) == Privilege.CAN_GLOBAL_LIVETEXT;
	}

	/** 消息 - 发布消息 */
	public boolean can_global_message() {
		return (pri & Privilege.CAN_GLOBAL_MESSAGE) == Privilege.CAN_GLOBAL_MESSAGE;
	}

	/** 控制 - 抽奖 */
	public boolean can_global_lottery() {
		return (pri & Privilege.CAN_GLOBAL_LOTTERY) == Privilege.CAN_GLOBAL_LOTTERY;
	}

	/** 视频 - 观看视频墙 */
	public boolean can_video_watch_wall() {
		return (pri & Privilege.CAN_VIDEO_WATCH_WALL) == Privilege.CAN_VIDEO_WATCH_WALL;
	}

	/** 问答 - 转递提问 */
	public boolean can_qa_dispatch_question() {
		return (pri & Privilege.CAN_QA_DISPATCH_QUESTION) == Privilege.CAN_QA_DISPATCH_QUESTION;
	}

	/** 文档 - 改变当前页 */
	public boolean can_doc_change_page() {
		return (pri & Privilege.CAN_DOC_CHANGE_PAGE) == Privilege.CAN_DOC_CHANGE_PAGE;
	}

	/** 语音聊天 */
	public boolean can_voice_chat() {
		// CAN_VOICE_CHAT is 0x80000000, which is negative as an int, and widening it to long would
		// give 0xFFFFFFFF80000000, a mask that also covers bits 32 to 63. AND-ing with 0xffffffffL
		// first leaves only bit 31, so pri 0x80000000 returns true while higher bits of pri have
		// no effect.
		return (pri & (Privilege.CAN_VOICE_CHAT & 0xffffffffL)) == (Privilege.CAN_VOICE_CHAT & 0xffffffffL);
	}

	/**
	 * Copies name, role, pri, status, clientType, strUserData and order without any id check.
	 * chatId, id, time, result, groupId and groupName are left unchanged. user must be non-null,
	 * and this.name and this.strUserData must be non-null, because equals is called on them; the
	 * compare-then-assign pairs end with the same values as plain assignment.
	 */
	public void copyUser(UserInfo user) {
		if (!this.name.equals(user.name))
			this.name = user.name;

		if (this.role != user.role)
			this.role = user.role;

		if (this.pri != user.pri)
			this.pri = user.pri;

		if (this.status != user.status)
			this.status = user.status;

		if (this.clientType != user.clientType)
			this.clientType = user.clientType;

		if (!this.strUserData.equals(user.strUserData))
			this.strUserData = user.strUserData;

		if (this.order != user.order)
			this.order = user.order;
	}

	/**
	 * 是否学员角色
	 * @return
	 */
	public boolean isStudentRole() {
		// True for any role that RoleType reports neither as host nor as panelist. This goes
		// through the deprecated IsHost and through IsPanelist, which maps to isAssistant.
		return !IsHost() && !IsPanelist();
	}

	/**
	 * Set through the setters or carried over by update; copyUser and all three constructors leave
	 * both group fields unchanged.
	 */
	private String groupId;
	private String groupName;

	/**
	 * 获取分组id
	 *
	 * @return
	 */
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * 获取分组名称
	 *
	 * @return
	 */
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
