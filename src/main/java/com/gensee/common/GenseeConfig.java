package com.gensee.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.gensee.entity.LoginResEntity;

/**
 * Global SDK configuration: switches set by the app, the URL scheme of the site API, the user
 * agent, and the login result of the current room.
 */
public class GenseeConfig {
	private static final String SDK_VERSION = "1.0.0";
	private static final String DEFAULT_SCHEME = "http://";

	/**
	 * true: always run the access step before login (two-step join).
	 */
	public static boolean isTwoStep = true;
	/**
	 * Hardware decoding for played video.
	 */
	public static boolean isPVHardDecode = false;
	/**
	 * Third-party certification: login goes to loginInfoEnhanced.
	 */
	public static boolean thirdCertificationAuth = false;
	/**
	 * Rewrites the style attributes of received rich chat text (see ChatMsg.fixRichText).
	 */
	public static boolean sysChatStyle = false;

	private static String scheme = DEFAULT_SCHEME;

	private static GenseeConfig ins;
	private LoginResEntity loginResEntity;

	public static synchronized GenseeConfig getIns() {
		if (ins == null) {
			ins = new GenseeConfig();
		}
		return ins;
	}

	/**
	 * Prefix of every site API address, "http://" unless set otherwise.
	 */
	public static String getScheme() {
		return scheme;
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	public static String getUA() {
		return "GenseeSDK/" + SDK_VERSION + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/**
	 * Device id used to derive a stable user id; empty when the platform gives none.
	 */
	public static String getUniDeviceId(Context context) {
		String id = null;
		if (context != null) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				id = null;
			}
		}
		return id == null ? "" : id;
	}

	public LoginResEntity getLoginResEntity() {
		return loginResEntity;
	}

	public void setLoginResEntity(LoginResEntity loginResEntity) {
		this.loginResEntity = loginResEntity;
	}
}
