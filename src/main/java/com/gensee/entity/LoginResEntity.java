/*
 * Collects the parsed login reply in one Serializable object. On top of the inherited LiveInfo
 * texts, it adds the room identity, server addresses, payment and chat switches, and
 * double-teacher class data. Many fields have setters only, so they are stored but cannot be read
 * back through this class. The lists are kept as the references handed to their setters.
 * isGroupInfoValid combines groupCode with classGroups to decide whether group data is present.
 */
package com.gensee.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the room login (loginInfo): who the user is in which room, the servers to use and the
 * room's features. The site sets siteSutChatEnable (student private chat) only when it says so;
 * it is on otherwise.
 */
public class LoginResEntity extends LiveInfo {
	private static final long serialVersionUID = 1L;
	/**
	 * result is kept as the raw string and is not interpreted here.
	 */
	private String result;
	/**
	 * siteId and userId are longs that stay 0 until their setters run.
	 */
	private long siteId;
	private long userId;
	private String webcastId;
	private String webcastSubject;
	/**
	 * servicetype is a plain string here, unlike the ServiceType enum that InitParam and
	 * DyCodeParam use for the same idea.
	 */
	private String servicetype;
	private String ipowner;
	private String confpassword;
	private String responsetype;
	private String joinType;
	private String nickName;
	private String mainIdcCode;
	private String albServer;
	private String webUrl;
	/**
	 * clientApi starts as an empty string rather than null, so it is null only if
	 * setClientApi(null) is called.
	 */
	private String clientApi = "";
	/**
	 * isNeedVisitALB, choosePriorNetwork and ipLibEnabled arrive as strings, not booleans. Nothing
	 * here converts them, and each has a setter only.
	 */
	private String isNeedVisitALB;
	private String choosePriorNetwork;
	private String ipLibEnabled;
	private String gcDomain;
	/**
	 * gcPort is kept as a string, not a number, and gcDomain beside it is never split or checked.
	 */
	private String gcPort;
	/**
	 * pingArray holds PingEntity items and is null until set. The setter stores the list it is
	 * given, so later changes to that list show through the getter.
	 */
	private List<PingEntity> pingArray;
	/**
	 * mainIdc is the nested MainIdc object and stays null until setMainIdc runs.
	 */
	private MainIdc mainIdc;
	/**
	 * httpMode is false until set.
	 */
	private boolean httpMode;
	/**
	 * role is the raw integer received, with no mapping to a name here.
	 */
	private int role;
	/**
	 * payNotifyUrl, uploadCtrlServerUrl, sensitiveWordUrl and bhvUploadUrl are addresses held as
	 * plain strings. Each stays null until set, and only uploadCtrlServerUrl lacks a getter.
	 */
	private String payNotifyUrl;
	private boolean wxPaySupport;
	private boolean aliPaySupport;
	/**
	 * barrageEnabled, medalEnable and favourEnable have setters only, while the two payment flags
	 * above can also be read.
	 */
	private boolean barrageEnabled;
	private String uploadCtrlServerUrl;
	private String audioCodec;
	private String rewardConfig;
	private String sensitiveWordUrl;
	private boolean medalEnable;
	private boolean favourEnable;
	private boolean siteSutChatEnable = true;
	private String redPacketApi;
	private String masterRoomId;
	/**
	 * scene, confType and expireTime are ints with setters only. runStatus next to them is the one
	 * readable status value and defaults to 0.
	 */
	private int scene;
	private int confType;
	private int expireTime;
	private int runStatus;
	private String masterSubject;
	/**
	 * subClasses and classGroups are stored by reference and have setters only. classGroups is
	 * read inside this class by isGroupInfoValid.
	 */
	private List<SubClass> subClasses;
	private List<ClassGroup> classGroups;
	private String groupCode;
	private String groupName;
	private String userData;
	/**
	 * antiRecordScreen and antiRecordScreenLevel are write-only here. The level defaults to 0 and
	 * the flag to false.
	 */
	private boolean antiRecordScreen;
	private int antiRecordScreenLevel;
	private boolean gliveSupportOnline;
	private String bhvUploadUrl;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public long getSiteId() {
		return siteId;
	}

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getWebcastId() {
		return webcastId;
	}

	public void setWebcastId(String webcastId) {
		this.webcastId = webcastId;
	}

	public String getWebcastSubject() {
		return webcastSubject;
	}

	public void setWebcastSubject(String webcastSubject) {
		this.webcastSubject = webcastSubject;
	}

	public String getServicetype() {
		return servicetype;
	}

	public void setServicetype(String servicetype) {
		this.servicetype = servicetype;
	}

	public void setIpowner(String ipowner) {
		this.ipowner = ipowner;
	}

	public void setConfpassword(String confpassword) {
		this.confpassword = confpassword;
	}

	public void setResponsetype(String responsetype) {
		this.responsetype = responsetype;
	}

	public void setJoinType(String joinType) {
		this.joinType = joinType;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setMainIdcCode(String mainIdcCode) {
		this.mainIdcCode = mainIdcCode;
	}

	public String getAlbServer() {
		return albServer;
	}

	public void setAlbServer(String albServer) {
		this.albServer = albServer;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public void setClientApi(String clientApi) {
		this.clientApi = clientApi;
	}

	public void setIsNeedVisitALB(String isNeedVisitALB) {
		this.isNeedVisitALB = isNeedVisitALB;
	}

	public void setChoosePriorNetwork(String choosePriorNetwork) {
		this.choosePriorNetwork = choosePriorNetwork;
	}

	public void setIpLibEnabled(String ipLibEnabled) {
		this.ipLibEnabled = ipLibEnabled;
	}

	public void setGcDomain(String gcDomain) {
		this.gcDomain = gcDomain;
	}

	public void setGcPort(String gcPort) {
		this.gcPort = gcPort;
	}

	public List<PingEntity> getPingArray() {
		return pingArray;
	}

	public void setPingArray(List<PingEntity> pingArray) {
		this.pingArray = pingArray;
	}

	public MainIdc getMainIdc() {
		return mainIdc;
	}

	public void setMainIdc(MainIdc mainIdc) {
		this.mainIdc = mainIdc;
	}

	public boolean isHttpMode() {
		return httpMode;
	}

	public void setHttpMode(boolean httpMode) {
		this.httpMode = httpMode;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getPayNotifyUrl() {
		return payNotifyUrl;
	}

	public void setPayNotifyUrl(String payNotifyUrl) {
		this.payNotifyUrl = payNotifyUrl;
	}

	public boolean isWxPaySupport() {
		return wxPaySupport;
	}

	public void setWxPaySupport(boolean wxPaySupport) {
		this.wxPaySupport = wxPaySupport;
	}

	public boolean isAliPaySupport() {
		return aliPaySupport;
	}

	public void setAliPaySupport(boolean aliPaySupport) {
		this.aliPaySupport = aliPaySupport;
	}

	public void setBarrageEnabled(boolean barrageEnabled) {
		this.barrageEnabled = barrageEnabled;
	}

	public void setUploadCtrlServerUrl(String uploadCtrlServerUrl) {
		this.uploadCtrlServerUrl = uploadCtrlServerUrl;
	}

	public String getAudioCodec() {
		return audioCodec;
	}

	public void setAudioCodec(String audioCodec) {
		this.audioCodec = audioCodec;
	}

	public void setRewardConfig(String rewardConfig) {
		this.rewardConfig = rewardConfig;
	}

	public String getSensitiveWordUrl() {
		return sensitiveWordUrl;
	}

	public void setSensitiveWordUrl(String sensitiveWordUrl) {
		this.sensitiveWordUrl = sensitiveWordUrl;
	}

	public void setMedalEnable(boolean medalEnable) {
		this.medalEnable = medalEnable;
	}

	public void setFavourEnable(boolean favourEnable) {
		this.favourEnable = favourEnable;
	}

	public boolean isSiteSutChatEnable() {
		return siteSutChatEnable;
	}

	public void setSiteSutChatEnable(boolean siteSutChatEnable) {
		this.siteSutChatEnable = siteSutChatEnable;
	}

	public String getRedPacketApi() {
		return redPacketApi;
	}

	public void setRedPacketApi(String redPacketApi) {
		this.redPacketApi = redPacketApi;
	}

	public void setMasterRoomId(String masterRoomId) {
		this.masterRoomId = masterRoomId;
	}

	public void setScene(int scene) {
		this.scene = scene;
	}

	public void setConfType(int confType) {
		this.confType = confType;
	}

	public void setExpireTime(int expireTime) {
		this.expireTime = expireTime;
	}

	public int getRunStatus() {
		return runStatus;
	}

	public void setRunStatus(int runStatus) {
		this.runStatus = runStatus;
	}

	public String getMasterSubject() {
		return masterSubject;
	}

	public void setMasterSubject(String masterSubject) {
		this.masterSubject = masterSubject;
	}

	public void setSubClasses(List<SubClass> subClasses) {
		this.subClasses = subClasses;
	}

	public void setClassGroups(List<ClassGroup> classGroups) {
		this.classGroups = classGroups;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public void setAntiRecordScreen(boolean antiRecordScreen) {
		this.antiRecordScreen = antiRecordScreen;
	}

	public void setAntiRecordScreenLevel(int antiRecordScreenLevel) {
		this.antiRecordScreenLevel = antiRecordScreenLevel;
	}

	public boolean isGliveSupportOnline() {
		return gliveSupportOnline;
	}

	public void setGliveSupportOnline(boolean gliveSupportOnline) {
		this.gliveSupportOnline = gliveSupportOnline;
	}

	public String getBhvUploadUrl() {
		return bhvUploadUrl;
	}

	public void setBhvUploadUrl(String bhvUploadUrl) {
		this.bhvUploadUrl = bhvUploadUrl;
	}

	/**
	 * true when the room has class groups and the user joined with a group code.
	 */
	public boolean isGroupInfoValid() {
		// All four checks must hold. A null or empty groupCode gives false, and so does a null or
		// empty classGroups. For example, groupCode "A1" with one ClassGroup gives true. The null
		// checks come first, so length() and isEmpty() never run on null.
		return groupCode != null && groupCode.length() > 0 && classGroups != null && !classGroups.isEmpty();
	}

	/**
	 * Prints only result, siteId, userId, webcastId, servicetype, nickName, role, albServer,
	 * httpMode and groupCode. The subject, lists, server switches and inherited LiveInfo texts are
	 * not included.
	 */
	@Override
	public String toString() {
		return "LoginResEntity [result=" + result + ", siteId=" + siteId + ", userId=" + userId + ", webcastId=" + webcastId
				+ ", servicetype=" + servicetype + ", nickName=" + nickName + ", role=" + role + ", albServer=" + albServer
				+ ", httpMode=" + httpMode + ", groupCode=" + groupCode + "]";
	}

	/**
	 * The main IDC of the login reply ("mainIDC").
	 */
	public static class MainIdc implements Serializable {
		/**
		 * Static nested, so a MainIdc is built and serialized without a LoginResEntity instance.
		 * idcCode and name have setters only, and diagnoseUploadUrl is its one readable value.
		 */
		private static final long serialVersionUID = 1L;
		private String idcCode;
		private String name;
		private String diagnoseUploadUrl;

		public void setIdcCode(String idcCode) {
			this.idcCode = idcCode;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDiagnoseUploadUrl() {
			return diagnoseUploadUrl;
		}

		public void setDiagnoseUploadUrl(String diagnoseUploadUrl) {
			this.diagnoseUploadUrl = diagnoseUploadUrl;
		}
	}
}
