/*
 * Extends the code request, so one object carries both the phone data inherited from DyCodeParam
 * and the fields this login adds. All values are set and read through plain accessors.
 */
package com.gensee.entity;

/**
 * Login with a dynamic (SMS) code: the code request plus room, nick name and the code.
 */
public class DyCheckParam extends DyCodeParam {
	/**
	 * Every field starts null, and no setter checks its argument.
	 */
	private String nickName;
	private String k;
	private String liveId;
	private String number;
	private String joinPwd;
	private String dyCode;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}

	public String getLiveId() {
		return liveId;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getJoinPwd() {
		return joinPwd;
	}

	public void setJoinPwd(String joinPwd) {
		this.joinPwd = joinPwd;
	}

	public String getDyCode() {
		return dyCode;
	}

	public void setDyCode(String dyCode) {
		this.dyCode = dyCode;
	}

	/**
	 * Prints only this class's six fields. The inherited domain, serviceType and phoneNum do not
	 * appear, because super.toString is not called.
	 */
	@Override
	public String toString() {
		return "DyCheckParam [nickName=" + nickName + ", k=" + k + ", liveId=" + liveId + ", number=" + number + ", joinPwd=" + joinPwd + ", dyCode=" + dyCode + "]";
	}
}
