/*
 * Mutable Serializable bundle of join settings, with one getter and one setter for each field. No
 * setter checks or normalises its value, so each String stays null and each number stays 0 until
 * it is set.
 */
package com.gensee.entity;

import com.gensee.common.ServiceType;
import java.io.Serializable;

/**
 * What a room join needs: site domain (host[:port]), room number or live id, service type,
 * login and nick names, passwords and the optional user id, group and user data. httpPort and
 * websocketPort (0 = default) go to the live engine.
 */
public class InitParam implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * domain is stored as given, including any :port suffix. Nothing here splits host from port.
	 */
	private String domain;
	/**
	 * number and liveId are separate fields. Nothing here requires that exactly one of them is set
	 * or keeps them consistent.
	 */
	private String number;
	private ServiceType serviceType;
	private String loginAccount;
	private String loginPwd;
	private String nickName;
	private String joinPwd;
	private String k;
	/**
	 * userId is a long and is 0 when never set.
	 */
	private long userId;
	private String groupCode;
	private String liveId;
	private String userData;
	/**
	 * httpPort and websocketPort are Java shorts, so only values up to 32767 keep their sign. For
	 * example, 443 is stored as is, but an int 40000 cast to short becomes -25536. The getters
	 * return the stored short unchanged.
	 */
	private short httpPort;
	private short websocketPort;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}

	public String getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getJoinPwd() {
		return joinPwd;
	}

	public void setJoinPwd(String joinPwd) {
		this.joinPwd = joinPwd;
	}

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public String getLiveId() {
		return liveId;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public short getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(short httpPort) {
		this.httpPort = httpPort;
	}

	public short getWebsocketPort() {
		return websocketPort;
	}

	public void setWebsocketPort(short websocketPort) {
		this.websocketPort = websocketPort;
	}

	/**
	 * The output leaves out loginPwd and joinPwd but includes every other field.
	 */
	@Override
	public String toString() {
		return "InitParam [domain=" + domain + ", number=" + number + ", serviceType=" + serviceType + ", loginAccount=" + loginAccount + ", nickName=" + nickName + ", k=" + k + ", userId=" + userId + ", groupCode=" + groupCode + ", liveId=" + liveId + ", userData=" + userData + ", httpPort=" + httpPort + ", websocketPort=" + websocketPort + "]";
	}
}
