/*
 * Runs the join handshake for a live room: an access request turns a room number into a webcast
 * id, then login requests try roles until the server accepts one. The parsed LoginResEntity goes
 * to the subclass through onLoginEnd, and each failure goes through onErr. initWithGensee checks
 * the InitParam, stores the fields that later requests read, and picks either a one-step login or
 * access followed by login. The AbsRtHandler built in the Context constructor parses every JSON
 * reply, while the request methods post form bodies through doPostRequest and send each reply to
 * it. The parser and the role fallback chain share bLoginErrReported, so a reply whose error was
 * already reported ends the chain.
 */
package com.gensee.net;

import android.content.Context;

import com.gensee.common.GenseeConfig;
import com.gensee.common.ServiceType;
import com.gensee.entity.AccessResEntity;
import com.gensee.entity.ClassGroup;
import com.gensee.entity.DyCheckParam;
import com.gensee.entity.DyCodeParam;
import com.gensee.entity.DyCodeRet;
import com.gensee.entity.InitParam;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.SubClass;
import com.gensee.report.ReportInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.utils.upload.LogProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply onLoginEnd and onErr. The Context constructor installs the reply parser below,
 * while the handler constructor uses one supplied by the caller.
 */
public abstract class AbsRoomSite extends AbsRtAction {
	/**
	 * Each template gets GenseeConfig.getScheme() prepended and is filled by String.format with
	 * the domain first and serviceType.getValue() second, so domain D and value V give scheme +
	 * "D/V/site/accessInfo".
	 */
	private String accessAddr = "%s/%s/site/accessInfo";
	private String loginAddr = "%s/%s/site/loginInfo";
	private String loginAddrEnhanced = "%s/%s/site/loginInfoEnhanced";
	private String smsAddr = "%s/%s/site/sms";
	private String loginInfoEnhancedByPhone = "%s/%s/site/loginInfoEnhancedByPhone";

	/**
	 * The fields from here to groupCode are login inputs stored by initWithGensee or accessInfo.
	 * login(AccessResEntity) reads them again once the access reply arrives.
	 */
	private String domain = "";
	private String number = "";
	/**
	 * Sent as the uid form field whenever it is not 0, so the initial -1 is sent too unless
	 * initWithGensee or accessInfo overwrites it.
	 */
	private long userId = -1;
	private ServiceType serviceType;
	private String userName = "";
	private String watchWord = "";
	private String password = "";
	private String nickName = "";
	private String userData = "";
	private String k = "";
	private String groupCode = "";
	/**
	 * When set, a failed attendee login is not followed by the host attempt, and the parser
	 * reports that failure itself.
	 */
	private boolean bAttendeeOnly = false;
	/**
	 * When set, login() skips the attendee step and starts with host (3); a failed host reply is
	 * then reported and panelist is not tried.
	 */
	private boolean bHostJoinOnly = false;
	/**
	 * Read only by checkDynamicCode and loginOneStep to send role 4; the fallback chain started by
	 * login() ignores it.
	 */
	private boolean isPannistOnly = false;
	// Set when the last login reply's error was already reported, so no other role is tried.
	private boolean bLoginErrReported = false;
	/**
	 * Prefixed to the live id or room number to form the key passed to AbsHandler.verifyUserId.
	 */
	private String uniDeviceId;

	public boolean isbAttendeeOnly() {
		return bAttendeeOnly;
	}

	public void setbAttendeeOnly(boolean bAttendeeOnly) {
		this.bAttendeeOnly = bAttendeeOnly;
	}

	public boolean isHostJoinOnly() {
		return bHostJoinOnly;
	}

	public void setHostJoinOnly(boolean bHostJoinOnly) {
		this.bHostJoinOnly = bHostJoinOnly;
	}

	public boolean isPannistOnly() {
		return isPannistOnly;
	}

	public void setPannistOnly(boolean pannistOnly) {
		isPannistOnly = pannistOnly;
	}

	/**
	 * super(null) is followed by installing this anonymous handler, so its callbacks can read this
	 * instance's fields. The constructor also replaces the global GenseeLog.reportInfo.
	 */
	public AbsRoomSite(Context context) {
		super(null);
		GenseeLog.reportInfo = new ReportInfo(context);
		uniDeviceId = GenseeConfig.getUniDeviceId(context);
		mHttpHandler = new AbsRtHandler(context) {

			@Override
			protected void onError(int errCode, String erroReason) {
				onErr(errCode);
			}

			@Override
			protected LoginResEntity onLoginInfoRes(String json, boolean isOnlyLogin) {
				// Returns a full entity only for result 1, and a bare entity holding "10" for
				// result 10, which callers turn into -108; every other case returns null.
				// isOnlyLogin decides whether generic failures are reported here or left silent so
				// the caller can try the next role.
				JSONObject jsonObj = converToJson(json);
				LoginResEntity resEntity = null;
				// Cleared on every reply so the flag reflects only the reply being parsed, since
				// the fallback callbacks read it right after this returns.
				bLoginErrReported = false;
				if (jsonObj != null) {
					int result = getJsonInt(jsonObj, "result");
					if (1 == result) {
						resEntity = new LoginResEntity();
						int nScene = getJsonInt(jsonObj, "scene");
						int nConfType = getJsonInt(jsonObj, "confType");

						JSONArray array = getArray(jsonObj, "starClazzList");
						// A non-empty group list with no entry matching groupCode is a hard
						// failure: 30 is reported even when isOnlyLogin is false, and no other
						// field is read.
						if (!parseClassGroups(resEntity, array)) {
							bLoginErrReported = true;
							onErr(30);
							GenseeLog.w("AbsRoomSite", "DT Class room,need groupCode(groupId),but groupCode param is " + groupCode);
							return null;
						}
						resEntity.setResult("" + result);
						resEntity.setSiteId(getJsonLong(jsonObj, "siteId"));
						resEntity.setUserId(getJsonLong(jsonObj, "userId"));
						resEntity.setWebcastId(getJsonString(jsonObj, "webcastId"));
						resEntity.setWebcastSubject(getJsonString(jsonObj, "webcastSubject"));
						resEntity.setServicetype(getJsonString(jsonObj, "servicetype"));
						resEntity.setIpowner(getJsonString(jsonObj, "ipowner"));
						resEntity.setConfpassword(getJsonString(jsonObj, "confpassword"));
						resEntity.setResponsetype(getJsonString(jsonObj, "responsetype"));
						resEntity.setJoinType(getJsonString(jsonObj, "joinType"));
						resEntity.setNickName(getJsonString(jsonObj, "nickName"));
						resEntity.setMainIdcCode(getJsonString(jsonObj, "mainIdcCode"));
						resEntity.setAlbServer(getJsonString(jsonObj, "ablServer"));
						resEntity.setWebUrl(getJsonString(jsonObj, "webUrl"));
						if (jsonObj.has("clientApi")) {
							resEntity.setClientApi(getJsonString(jsonObj, "clientApi"));
						}
						resEntity.setIsNeedVisitALB(getJsonString(jsonObj, "isNeedVisitALB"));
						resEntity.setChoosePriorNetwork(getJsonString(jsonObj, "choosePriorNetwork"));
						resEntity.setIpLibEnabled(getJsonString(jsonObj, "ipLibEnabled"));
						resEntity.setGcDomain(getJsonString(jsonObj, "gcDomain"));
						resEntity.setGcPort(getJsonString(jsonObj, "gcPort"));
						resEntity.setPingArray(getPingArray(getArray(jsonObj, "array")));
						resEntity.setSiteId(getJsonLong(jsonObj, "siteId"));
						resEntity.setUserId(getJsonLong(jsonObj, "userId"));
						resEntity.setWebcastId(getJsonString(jsonObj, "webcastId"));
						resEntity.setWebcastSubject(getJsonString(jsonObj, "webcastSubject"));
						resEntity.setServicetype(getJsonString(jsonObj, "servicetype"));
						resEntity.setIpowner(getJsonString(jsonObj, "ipowner"));
						resEntity.setConfpassword(getJsonString(jsonObj, "confpassword"));
						resEntity.setResponsetype(getJsonString(jsonObj, "responsetype"));
						resEntity.setJoinType(getJsonString(jsonObj, "joinType"));
						resEntity.setNickName(getJsonString(jsonObj, "nickName"));
						resEntity.setMainIdcCode(getJsonString(jsonObj, "mainIdcCode"));
						resEntity.setAlbServer(getJsonString(jsonObj, "ablServer"));
						resEntity.setIsNeedVisitALB(getJsonString(jsonObj, "isNeedVisitALB"));
						resEntity.setIpLibEnabled(getJsonString(jsonObj, "ipLibEnabled"));
						resEntity.setGcDomain(getJsonString(jsonObj, "gcDomain"));
						resEntity.setGcPort(getJsonString(jsonObj, "gcPort"));
						resEntity.setPingArray(getPingArray(getArray(jsonObj, "array")));
						// The main IDC object is parsed by AbsHandler.parseMainIDC; onLoginFinish
						// later reads its diagnose upload URL.
						JSONObject mainIDC = getJSONObj(jsonObj, "mainIDC");
						AbsHandler.parseMainIDC(resEntity, mainIDC);
						resEntity.setHttpMode(getJsonBool(jsonObj, "httpMode"));
						resEntity.setRole(getJsonInt(jsonObj, "role"));
						resEntity.setPayNotifyUrl(getJsonString(jsonObj, "payNotifyUrl"));
						resEntity.setWxPaySupport(getJsonBool(jsonObj, "wxPaySupport"));
						resEntity.setAliPaySupport(getJsonBool(jsonObj, "aliPaySupport"));
						resEntity.setBarrageEnabled(getJsonBool(jsonObj, "barrageEnabled"));
						resEntity.setUploadCtrlServerUrl(getJsonString(jsonObj, "uploadCtrlServerUrl"));
						resEntity.setBhvUploadUrl(getJsonString(jsonObj, "bhvUploadUrl"));
						resEntity.setAudioCodec(getJsonString(jsonObj, "audioCoding"));
						resEntity.setScheduleInfo(getJsonString(jsonObj, "arrangement"));
						resEntity.setSpeakerInfo(getJsonString(jsonObj, "speaker"));
						resEntity.setDescription(getJsonString(jsonObj, "content"));
						resEntity.setRewardConfig(getJsonString(jsonObj, "rewardConfig"));
						resEntity.setSensitiveWordUrl(getJsonString(jsonObj, "sensitiveWordUrl"));
						resEntity.setMedalEnable(getJsonBool(jsonObj, "medalEnabled"));
						resEntity.setFavourEnable(getJsonBool(jsonObj, "praiseEnabled"));
						if (jsonObj.has("webPriChat")) {
							resEntity.setSiteSutChatEnable(getJsonBool(jsonObj, "webPriChat"));
						}
						resEntity.setRedPacketApi(getJsonString(jsonObj, "redPacketApi"));
						resEntity.setMasterRoomId(getJsonString(jsonObj, "masterRoomId"));
						resEntity.setScene(nScene);
						resEntity.setConfType(nConfType);
						resEntity.setExpireTime(getJsonInt(jsonObj, "expireTime"));

						resEntity.setRunStatus(getJsonInt(jsonObj, "runStatus"));
						resEntity.setMasterSubject(getJsonString(jsonObj, "mastersubject"));
						// An absent or empty roomList leaves the entity's sub-class list unset
						// rather than empty.
						parseSubClasses(resEntity, getArray(jsonObj, "roomList"));
						resEntity.setAntiRecordScreen(getJsonBool(jsonObj, "antiRecordScreen"));
						resEntity.setAntiRecordScreenLevel(getJsonInt(jsonObj, "antiRecordScreenLevel"));
						resEntity.setGliveSupportOnline(getJsonBool(jsonObj, "gliveSupportOnline"));
					} else {
						// Result 10 is not reported here; the role callers see "10" in the entity
						// and report -108 themselves.
						if (result == 10) {
							resEntity = new LoginResEntity();
							resEntity.setResult(String.valueOf(result));
						} else if (result == 16) {
						    int errCode = 17;
						    if (getJsonInt(jsonObj, "preJoinTip") == 1) {
						    	errCode = result;
							}
							bLoginErrReported = true;
							onErr(errCode);
						} else if (isOnlyLogin) {
							onErr(result);
						}
					}
				} else if (isOnlyLogin) {
					onErr(-1);
				}
				return resEntity;
			}

			@Override
			protected void onLoginFinish(Object obj) {
				LoginResEntity entity = (LoginResEntity)obj;
				if (GenseeLog.isInited() && GenseeLog.reportInfo != null) {
					String nickName = "";
					String webcastID = "";
					long userID = 0L;
					long siteID = 0;
					String loadAdderess = "";
					String diagnoseServerAddr = "";
					if (null != entity) {
						GenseeLog.reportInfo.setLoginEntityInfo(entity);
						nickName = entity.getNickName();
						webcastID = entity.getWebcastId();
						userID = entity.getUserId();
						siteID = entity.getSiteId();
						loadAdderess = entity.getWebUrl();
						if (null != entity.getMainIdc())
						diagnoseServerAddr = entity.getMainIdc().getDiagnoseUploadUrl();
						 }
					LogProperty.getIns().setProperty(context, nickName, webcastID,
							userID, siteID, null, domain)
							.setProperty(context, diagnoseServerAddr, loadAdderess);
				}
				if (entity != null) {
					entity.setUserData(userData);
					entity.setGroupCode(groupCode);
				}
				GenseeConfig.getIns().setLoginResEntity(entity);
				onLoginEnd(entity);
			}

			@Override
			protected AccessResEntity onAccessInfoRes(String json) {
				// Returns an entity only when result is 1, the ipad check passes and webonly is
				// not "1"; every other path reports an error and returns null, which stops the
				// access path. Result 0 reports 0, result 3 reports 8, any other result reports
				// itself, and unparsable JSON reports -1.
				JSONObject jsonObj = converToJson(json);
				if (jsonObj != null) {
					int result = getJsonInt(jsonObj, "result");
					if (1 == result) {
						// The check passes on a box device, when the key is absent, or when ipad
						// equals "true" ignoring case. For example, {"result":1,"ipad":"false"} on
						// a non-box device reports 18.
						if (isBox || !jsonObj.has("ipad") || "true".equalsIgnoreCase(getJsonString(jsonObj, "ipad"))) {
							AccessResEntity entity = new AccessResEntity();
							String webcastId = getJsonString(jsonObj, "webcastId");
							String loginTag = getJsonString(jsonObj, "login");
							entity.setLoginType(getJsonInt(jsonObj, "loginType"));
							String watchword = getJsonString(jsonObj, "watchword");
							String subject = getJsonString(jsonObj, "subject");
							String bWebOnly = "false";
							if (jsonObj.has("webonly")){
								bWebOnly = getJsonString(jsonObj, "webonly");
							}

							long startTime = getJsonLong(jsonObj,"startTime");

							// Stays false unless liveEnable is present and equals "true" ignoring
							// case.
							boolean liveEnable = false;
							if (jsonObj.has("liveEnable")){
								liveEnable = "true".equalsIgnoreCase(getJsonString(jsonObj, "liveEnable"));
							}

							entity.setConfType(getJsonInt(jsonObj, "confType"));
							entity.setWebcastId(webcastId);
							entity.setLoginTag(loginTag);
							entity.setWatchword(watchword);
							entity.setSubject(subject);
							entity.setResult(result + "");
							entity.setWebOnly(bWebOnly);
							entity.setStartTime(startTime);
							entity.setLiveEnable(liveEnable);
							// Only the exact string "1" blocks the join with 7; the default
							// "false" and any other value return the entity.
							if ("1".equals(bWebOnly)){
								onErr(7);
							}else {
								return entity;
							}
						} else {
							onErr(18);
						}
					} else {
						if (result == 0) {
							onErr(0);
						} else if (3 == result) {
							onErr(8);
						} else {
							onErr(result);
						}
					}
				} else {
					onErr(-1);
				}
				return null;
			}

			@Override
			protected AccessResEntity onAccessUrlInfoRes(String data) {
				return null;
			}

			// 有分组列表时，必须有与groupCode匹配的分组
			private boolean parseClassGroups(LoginResEntity resEntity, JSONArray array) {
				// Returns true when the list is null or empty. The group list is attached before
				// the loop, so it is kept even when nothing matches. A null groupCode never
				// matches, and with several matches the last one's group name wins: groupCode "A"
				// against codes "B","A" returns true with the second entry's name.
				boolean isSelectedCode = true;
				if (array != null) {
					int len = array.length();
					if (len > 0) {
						List<ClassGroup> classGroups = new ArrayList<>(len);
						resEntity.setClassGroups(classGroups);
						isSelectedCode = false;

						for (int i = 0; i < len; i++) {
							JSONObject itemObj = getJSONObj(array, i);
							if (itemObj != null) {
								ClassGroup classGroup = new ClassGroup();
								classGroups.add(classGroup);
								classGroup.setClassId(getJsonString(itemObj, "roomId"));
								classGroup.setClassName(getJsonString(itemObj, "clazzName"));
								classGroup.setGroupCode(getJsonString(itemObj, "groupCode"));
								classGroup.setGroupName(getJsonString(itemObj, "groupName"));
								classGroup.setSiteId(getJsonLong(itemObj, "siteId"));
								if (groupCode != null && groupCode.equals(classGroup.getGroupCode())) {
									isSelectedCode = true;
									resEntity.setGroupName(classGroup.getGroupName());
								}
							}
						}
					}
				}
				return isSelectedCode;
			}

			// Array entries that are not objects are skipped, so the list can be shorter than the
			// array.
			private void parseSubClasses(LoginResEntity resEntity, JSONArray array) {
				if (array != null) {
					int len = array.length();
					if (len > 0) {
						List<SubClass> subClasses = new ArrayList<>(len);
						resEntity.setSubClasses(subClasses);

						for (int i = 0; i < len; i++) {
							JSONObject itemObj = getJSONObj(array, i);
							if (itemObj != null) {
								SubClass subClass = new SubClass();
								subClasses.add(subClass);
								subClass.setCode(getJsonString(itemObj, "code"));
								subClass.setSubject(getJsonString(itemObj, "subject"));
								subClass.setId(getJsonString(itemObj, "id"));
							}
						}
					}
				}
			}

		};
	}

	/**
	 * Uses the caller's handler and leaves uniDeviceId and the global report info untouched.
	 */
	public AbsRoomSite(AbsRtHandler rtHandler) {
		super(rtHandler);
	}

	@Deprecated
	public void initWithGensee(String domain, String number, String loginAccount, String loginPwd, String nickName, String joinPwd, ServiceType serviceType) {
		accessInfo(domain, number, -1, loginAccount, loginPwd, nickName, joinPwd, serviceType);
	}

	public void initWithGensee(InitParam param) {
		// Logging is set up first, so even the validation failures below can be logged.
		initLog(mHttpHandler.context);
		GenseeLog.d("AbsHttpAction", "initWithGensee p = " + param);
		// Checks run in order and stop at the first failure, before any request: null param -107,
		// empty domain -100, null service type -106, no number and no live id 3, empty nickname
		// -107.
		if (param == null) {
			onErr(-107);
			return;
		}
		this.domain = param.getDomain();
		if (StringUtil.isEmpty(domain)) {
			onErr(-100);
			return;
		}
		this.serviceType = param.getServiceType();
		if (serviceType == null) {
			onErr(-106);
			return;
		}
		this.number = param.getNumber();
		String liveId = param.getLiveId();// 真实的liveID
		if (StringUtil.isEmpty(number) && StringUtil.isEmpty(liveId)) {
			onErr(3);
			return;
		}
		this.nickName = param.getNickName();
		if (StringUtil.isEmpty(nickName)) {
			onErr(-107);
			return;
		}
		this.userName = param.getLoginAccount();
		this.userName = userName == null ? "" : userName;
		this.password = param.getLoginPwd();
		nickName = nickName == null ? "" : nickName;
		this.watchWord = param.getJoinPwd();
		userData = param.getUserData();
		k = param.getK();
		groupCode = param.getGroupCode();
		// The key prefers the live id over the room number; with both set, uniDeviceId + liveId is
		// used.
		userId = AbsHandler.verifyUserId(uniDeviceId + (StringUtil.isEmpty(liveId) ? number : liveId), param.getUserId());
		// One-step login runs only when two-step mode is off and third-party auth is on. Otherwise
		// a room number goes through accessInfo first, and a live id alone logs in directly.
		if (!GenseeConfig.isTwoStep && GenseeConfig.thirdCertificationAuth) {
			loginOneStep(domain, number, userName, password, nickName, watchWord, liveId, param.getK(), param.getGroupCode());
		} else {
			if (!StringUtil.isEmpty(number)) {
				accessInfo(domain, number);
			} else {
				if (!StringUtil.isEmpty(liveId)) {
					login(domain, userName, password, nickName, watchWord, liveId, param.getK(), param.getGroupCode());
				}
			}
		}
	}

	private void onVerifyUserId(LoginResEntity entity) {
	}

	long getUserId(Context context, String key) {
		return 0;
	}

	protected void accessInfo(String domain, String number, long userId, String loginAccount, String loginPwd, String nickName, String joinPwd,
	                          ServiceType serviceType) {
		this.userId = userId;
		userName = loginAccount;
		userName = userName == null ? "" : userName;
		password = loginPwd;
		this.nickName = nickName;
		this.watchWord = joinPwd;
		this.domain = domain;
		this.number = number;
		this.serviceType = serviceType;
		accessInfo(domain, number);
	}

	protected void accessInfo(String domain, String number) {
		// Every request method that checks is3GOrWifi reports -104 and sends nothing when it
		// returns false.
		if (!mHttpHandler.is3GOrWifi()) {
			onErr(-104);
			return;
		}

		// serviceType must already be set; initWithGensee rejects a null one before this point.
		String url = String.format(GenseeConfig.getScheme() + accessAddr, domain, serviceType.getValue());

		StringBuilder param = new StringBuilder();
		param.append("number=").append(number);
		// The room number is sent as given, and the domain field goes through getFirstSpitRet with
		// a colon, while the URL keeps the full domain.
		param.append("&").append("domain=").append(StringUtil.getFirstSpitRet(domain, ":"));

		doPostRequest(url, param.toString(), new StringRes() {
			@Override
			public void onRes(String json) {
				// A null entity means the parser already reported the error, so nothing more
				// happens. Otherwise onAccessResult continues into login.
				AccessResEntity res = mHttpHandler.onAccessInfoRes(json);
				if (res != null) {
					onAccessResult(res);
				}
			}

			@Override
			public void onConnectError(int arg0, String arg1) {
				mHttpHandler.onError(arg0, arg1);
			}
		});
	}

	/**
	 * Takes only the webcast id from the access reply; account, passwords, nickname, k and group
	 * code come from the InitParam.
	 */
	protected void login(AccessResEntity entity, InitParam info) {
		String loginNickname = info.getNickName();
		login(info.getDomain(), info.getLoginAccount(), info.getLoginPwd(), loginNickname, info.getJoinPwd(), entity.getWebcastId(), info.getK(),
				info.getGroupCode());
	}

	/**
	 * Reads the stored fields, so initWithGensee or accessInfo must have run before the access
	 * reply arrives.
	 */
	private void login(AccessResEntity entity) {
		login(domain, userName, password, nickName, watchWord, entity.getWebcastId(), k, groupCode);
	}

	protected void login(String domain, String loginAccount, String loginPwd, String nickName, String joinPwd, String liveId, String k, String groupCode) {
		if (!mHttpHandler.is3GOrWifi()) {
			onErr(-104);
			return;
		}
		// Third-party auth switches to the enhanced login path; the body is the same either way.
		String url = String.format(GenseeConfig.getScheme() + (GenseeConfig.thirdCertificationAuth ? loginAddrEnhanced : loginAddr), domain, serviceType
				.getValue());
		loginAccount = StringUtil.urlEncode(loginAccount);
		nickName = StringUtil.urlEncode(nickName);
		k = StringUtil.urlEncode(k);
		// The nickname falls back to the encoded account when empty. Password and watchword are
		// URL encoded as well.
		String loginNickname = StringUtil.isEmpty(nickName) ? loginAccount : nickName;
		// liveId is placed in webcastId without encoding, and the body ends in "&role=" so each
		// role step appends its own code.
		String param = "login=" + loginAccount + "&password=" + (loginPwd == null ? "" : StringUtil.urlEncode(loginPwd)) + "&isSupportTcp=false" + "&watchword=" + (joinPwd == null ? "" : StringUtil.urlEncode(joinPwd))
				+ "&webcastId=" + liveId + "&nickName=" + loginNickname + "&k=" + k;
		if (userId != 0) {
			param += "&uid=" + userId;
		}
		param += "&role=";

		// The order is attendee (7 or 8), then host (3), then panelist (4). Each step runs only
		// when the previous reply parsed to null, its error unreported, and the matching "only"
		// flag is off.
		if (bHostJoinOnly) {
			loginHost(url, param);
		} else {
			loginAttende(url, param);
		}
	}

	private void loginHost(final String strUrl, final String param) {
		// A reply holding "10" reports -108. Otherwise role 7 is stored locally for the host,
		// whatever role the reply parsed.
		doPostRequest(strUrl, param + "3", new StringRes() {
			@Override
			public void onRes(String json) {
				// With bHostJoinOnly set this is the final attempt, so the parser reports failures
				// itself.
				LoginResEntity resEntity = mHttpHandler.onLoginInfoRes(json, bHostJoinOnly);
				if (resEntity != null) {
					String result = resEntity.getResult();
					if ("10".equals(result)) {
						onErr(-108);
						return;
					}
					resEntity.setRole(7);
					onVerifyUserId(resEntity);
					mHttpHandler.onLoginFinish(resEntity);
				} else {
					// Host is reached here only from the attendee fallback, where bHostJoinOnly is
					// false, so its failures stay silent until panelist, unless already reported.
					if (!bHostJoinOnly && !bLoginErrReported) {
						loginPanist(strUrl, param);
					}
				}
			}

			@Override
			public void onConnectError(int arg0, String arg1) {
				mHttpHandler.onError(arg0, arg1);
			}
		});
	}

	private void loginPanist(final String strUrl, final String param) {
		// Panelist is the last step, so the reply is parsed as final and any failure is reported.
		// No further fallback exists.
		doPostRequest(strUrl, param + "4", new StringRes() {
			@Override
			public void onRes(String json) {
				LoginResEntity resEntity = mHttpHandler.onLoginInfoRes(json, true);
				if (resEntity != null) {
					String result = resEntity.getResult();
					if ("10".equals(result)) {
						onErr(-108);
						return;
					}
					resEntity.setRole(4);
					onVerifyUserId(resEntity);
					mHttpHandler.onLoginFinish(resEntity);
				}
			}

			@Override
			public void onConnectError(int arg0, String arg1) {
				mHttpHandler.onError(arg0, arg1);
			}
		});
	}

	private void loginAttende(final String strUrl, final String param) {
		// Role 7 is sent for the TRAINING service type and 8 for any other. On success the stored
		// role is 8 in both cases.
		doPostRequest(strUrl, param + (ServiceType.TRAINING.getValue().equals(serviceType.getValue()) ? 7 : 8), new StringRes() {
			@Override
			public void onRes(String json) {
				LoginResEntity resEntity = mHttpHandler.onLoginInfoRes(json, bAttendeeOnly);
				if (resEntity != null) {
					String result = resEntity.getResult();
					if ("10".equals(result)) {
						onErr(-108);
						return;
					}
					resEntity.setRole(8);
					onVerifyUserId(resEntity);
					mHttpHandler.onLoginFinish(resEntity);
				} else {
					// With bAttendeeOnly set, or a reply whose error onLoginInfoRes reported
					// anyway, no fallback follows.
					if (!bAttendeeOnly && !bLoginErrReported) {
						loginHost(strUrl, param);
					}
				}
			}

			@Override
			public void onConnectError(int arg0, String arg1) {
				mHttpHandler.onError(arg0, arg1);
			}
		});
	}

	/**
	 * Receives the entity after it is stored in GenseeConfig and enriched with userData and
	 * groupCode.
	 */
	protected abstract void onLoginEnd(LoginResEntity entity);

	/**
	 * Receives both the negative local codes from parameter and network checks and the codes
	 * derived from server replies.
	 */
	protected abstract void onErr(int errCode);

	/**
	 * 接入信息解析完成回调接口，结果非空时继续走登录流程
	 */
	protected boolean onAccessResult(AccessResEntity res) {
		if (res != null) {
			login(res);
		}
		return false;
	}

	/**
	 * The phone number is sent without encoding and no network check runs. onDynamicCode is called
	 * once per request: with the reply's code and message, with -1 and an empty message for
	 * unparsable JSON, or with the connection error's id and text.
	 */
	public void sendDynamicCode(DyCodeParam p) {
		String url = String.format(GenseeConfig.getScheme() + smsAddr, p.getDomain(), p.getServiceType().getValue());
		StringBuilder param = new StringBuilder();
		param.append("phoneNumber=").append(p.getPhoneNum());
		doPostRequest(url, param.toString(), new StringRes() {
			@Override
			public void onRes(String json) {
				JSONObject jsonObject = AbsHandler.converToJson(json);
				DyCodeRet dyCodeRet;
				int succrt = -1;
				String msg = "";
				if (null != jsonObject){
					succrt = AbsHandler.getJsonInt(jsonObject, "code");
					msg = AbsHandler.getJsonString(jsonObject, "message");
				}
				dyCodeRet = new DyCodeRet(succrt, msg);
				onDynamicCode(dyCodeRet);
			}

			@Override
			public void onConnectError(int resultId, String resultMsg) {
				DyCodeRet dyCodeRet = new DyCodeRet(resultId, resultMsg);
				onDynamicCode(dyCodeRet);
			}
		});
	}

	/**
	 * Domain and service type come from p, but uid comes from this instance's userId. Without a
	 * live id the room number goes in webcastId and entryByCode becomes true. The nickname falls
	 * back to the raw phone number.
	 */
	public void checkDynamicCode(DyCheckParam p) {
		String url = String.format(GenseeConfig.getScheme() + loginInfoEnhancedByPhone, p.getDomain(), p.getServiceType().getValue());
		final ServiceType serviceType = p.getServiceType();
		String loginAccount = p.getPhoneNum();
		String nickName = p.getNickName();
		String k = p.getK();
		nickName = StringUtil.urlEncode(nickName);
		k = StringUtil.urlEncode(k);
		String loginNickname = StringUtil.isEmpty(nickName) ? loginAccount : nickName;
		String liveId = p.getLiveId();
		boolean bNumber = false;
		if (StringUtil.isEmpty(liveId)) {
			liveId = p.getNumber();
			bNumber = true;
		}
		String joinPwd = p.getJoinPwd();
		String userId = "";
		if (this.userId != 0) {
			userId = "&uid=" + this.userId;
		}
		String param = "login=&password=&watchword=" + (joinPwd == null ? "" : StringUtil.urlEncode(joinPwd)) + "&webcastId=" + liveId + "&nickName=" + loginNickname + "&k=" + k
				+ "&entryByCode=" + bNumber + userId + "&phoneNumber=" + p.getPhoneNum() + "&passcode=" + p.getDyCode() + "&role=";

		// Only the first set flag picks the role, attendee before host before panelist. With none
		// set the role field is sent empty.
		if (isbAttendeeOnly()) {
			param += ServiceType.TRAINING.getValue().equals(serviceType.getValue()) ? "7" : "8";
		} else if (isHostJoinOnly()) {
			param += "3";
		} else if (isPannistOnly()) {
			param += "4";
		}
		doPostRequest(url, param, new StringRes() {
			@Override
			public void onRes(String json) {
				LoginResEntity resEntity = mHttpHandler.onLoginInfoRes(json, true);
				if (resEntity != null) {
					String result = resEntity.getResult();
					if ("10".equals(result)) {
						onErr(-108);
						return;
					}
					// The server's role is mapped: 3 becomes 7, 4 stays 4, 7 becomes 8, and 8
					// becomes 8 except under TRAINING, which reports -108. Any other role is kept
					// unchanged.
					switch (resEntity.getRole()) {
						case 3:
							resEntity.setRole(7);
							break;
						case 4:
							resEntity.setRole(4);
							break;
						case 7:
							resEntity.setRole(8);
							break;
						case 8:
							if (ServiceType.TRAINING.getValue().equals(serviceType.getValue())) {
								onErr(-108);
								return;
							}
							resEntity.setRole(8);
							break;
					}
					mHttpHandler.onLoginFinish(resEntity);
				}
			}

			@Override
			public void onConnectError(int arg0, String arg1) {
				mHttpHandler.onError(arg0, arg1);
			}
		});
	}

	/**
	 * Does nothing by default; subclasses override it to receive SMS results.
	 */
	protected void onDynamicCode(DyCodeRet result) {

	}

	protected void initLog(Context context) {
		GenseeLog.initLog(context);
	}

	/**
	 * When a live id is given it overwrites the stored number field and entryByCode becomes false;
	 * otherwise the room number is sent with entryByCode true.
	 */
	private void loginOneStep(String domain, String number, String loginAccount, String loginPwd, String nickName, String joinPwd, String liveId, String k,
	                          String groupCode) {
		if (!mHttpHandler.is3GOrWifi()) {
			onErr(-104);
			return;
		}

		String url = String.format(GenseeConfig.getScheme() + (GenseeConfig.thirdCertificationAuth ? loginAddrEnhanced : loginAddr), domain, serviceType
				.getValue());
		loginAccount = StringUtil.urlEncode(loginAccount);
		nickName = StringUtil.urlEncode(nickName);
		k = StringUtil.urlEncode(k);
		String loginNickname = StringUtil.isEmpty(nickName) ? loginAccount : nickName;
		boolean bNumber = true;
		if (!StringUtil.isEmpty(liveId)) {
			number = liveId;
			bNumber = false;
		}
		String param = "login=" + loginAccount + "&password=" + (loginPwd == null ? "" : StringUtil.urlEncode(loginPwd)) + "&isSupportTcp=false" + "&watchword=" + (joinPwd == null ? "" : StringUtil.urlEncode(joinPwd)) + "&webcastId=" + number + "&nickName=" + loginNickname + "&k=" + k + "&entryByCode=" + bNumber;
		if (userId != 0) {
			param += "&uid=" + userId;
		}
		param += "&role=";

		// Role selection matches checkDynamicCode: the first set flag wins, and with none set the
		// role is empty.
		if (isbAttendeeOnly()) {
			param += ServiceType.TRAINING.getValue().equals(serviceType.getValue()) ? "7" : "8";
		} else if (isHostJoinOnly()) {
			param += "3";
		} else if (isPannistOnly()) {
			param += "4";
		}
		doPostRequest(url, param, new StringRes() {
			@Override
			public void onRes(String json) {
				LoginResEntity resEntity = mHttpHandler.onLoginInfoRes(json, true);
				if (resEntity != null) {
					String result = resEntity.getResult();
					if ("10".equals(result)) {
						onErr(-108);
						return;
					}
					// Same mapping as checkDynamicCode: 8 stays 8 unless TRAINING, which reports
					// -108; 7 becomes 8; 4 stays 4; 3 becomes 7.
					switch (resEntity.getRole()) {
						case 8:
							if (ServiceType.TRAINING.getValue().equals(serviceType.getValue())) {
								onErr(-108);
								return;
							}
							resEntity.setRole(8);
							break;
						case 7:
							resEntity.setRole(8);
							break;
						case 4:
							resEntity.setRole(4);
							break;
						case 3:
							resEntity.setRole(7);
							break;
					}
					onVerifyUserId(resEntity);
					mHttpHandler.onLoginFinish(resEntity);
				}
			}

			@Override
			public void onConnectError(int arg0, String arg1) {
				mHttpHandler.onError(arg0, arg1);
			}
		});
	}

	/**
	 * When true, onAccessInfoRes skips the ipad check, so it must be set before the access reply
	 * is parsed.
	 */
	public void setBox(boolean isBox) {
		mHttpHandler.setBox(isBox);
	}

}
