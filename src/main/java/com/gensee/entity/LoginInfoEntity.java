/*
 * Mutable Serializable record of a portal login. cookies, msg and siteConfig have setters only,
 * while token, userId, extra and username can also be read back.
 */
package com.gensee.entity;

import java.io.Serializable;

/**
 * Login of the web portal, as its page reports it (GSEClassApi loginResp).
 */
public class LoginInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * cookies can be written but not read through this class, and toString does not print it.
	 */
	private String cookies;
	private String token;
	private String userId;
	private String extra;
	private String msg;
	private String siteConfig;
	private String username;

	public void setCookies(String cookies) {
		this.cookies = cookies;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setSiteConfig(String siteConfig) {
		this.siteConfig = siteConfig;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Prints userId, extra, msg, siteConfig and username. cookies and token are left out.
	 */
	@Override
	public String toString() {
		return "LoginInfoEntity [userId=" + userId + ", extra=" + extra + ", msg=" + msg + ", siteConfig=" + siteConfig + ", username=" + username + "]";
	}
}
