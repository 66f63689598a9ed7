package com.gensee.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gensee.entity.LoginResEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers for server replies. A missing key, a wrong type or unparsable text gives the
 * empty value of the asked type ("" / 0 / false / null) instead of an exception.
 */
public class AbsHandler {

	/**
	 * Offset of user ids made up on the device, so they stay clear of small server ids.
	 */
	private static final long LOCAL_USER_ID_BASE = 1000000000L;

	public static JSONObject converToJson(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONArray getJsonArray(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * A present key gives its text (a JSON null gives "null"); a missing key gives "".
	 */
	public static String getJsonString(JSONObject obj, String key) {
		if (obj == null || key == null || !obj.has(key)) {
			return "";
		}
		return obj.optString(key, "");
	}

	public static int getJsonInt(JSONObject obj, String key) {
		if (obj == null || key == null) {
			return 0;
		}
		return obj.optInt(key, 0);
	}

	public static long getJsonLong(JSONObject obj, String key) {
		if (obj == null || key == null) {
			return 0L;
		}
		return obj.optLong(key, 0L);
	}

	/**
	 * true, "true" (any case), a non-zero number and "1" count as true.
	 */
	public static boolean getJsonBool(JSONObject obj, String key) {
		if (obj == null || key == null || !obj.has(key)) {
			return false;
		}
		Object value = obj.opt(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		if (value instanceof String) {
			return "true".equalsIgnoreCase((String) value) || "1".equals(value);
		}
		return false;
	}

	public static JSONObject getJSONObj(JSONObject obj, String key) {
		if (obj == null || key == null) {
			return null;
		}
		Object value = obj.opt(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		if (value instanceof String) {
			return converToJson((String) value);
		}
		return null;
	}

	public static JSONObject getJSONObj(JSONArray array, int index) {
		if (array == null) {
			return null;
		}
		return array.optJSONObject(index);
	}

	public static JSONArray getArray(JSONObject obj, String key) {
		if (obj == null || key == null) {
			return null;
		}
		Object value = obj.opt(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		if (value instanceof String) {
			return getJsonArray((String) value);
		}
		return null;
	}

	public static boolean isNetConneced(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Reads the main IDC object of a login reply (keys "idcCode", "name", "diagnoseUploadUrl")
	 * into the entity. A null object leaves the entity without a main IDC.
	 */
	public static void parseMainIDC(LoginResEntity entity, JSONObject mainIdc) {
		if (entity == null || mainIdc == null) {
			return;
		}
		LoginResEntity.MainIdc idc = new LoginResEntity.MainIdc();
		idc.setIdcCode(getJsonString(mainIdc, "idcCode"));
		idc.setName(getJsonString(mainIdc, "name"));
		idc.setDiagnoseUploadUrl(getJsonString(mainIdc, "diagnoseUploadUrl"));
		entity.setMainIdc(idc);
	}

	/**
	 * A positive userId is kept. Otherwise a positive id is derived from key (device id plus room),
	 * so the same device gets the same id in the same room; an empty key gives 0 (no id).
	 */
	public static long verifyUserId(String key, long userId) {
		if (userId > 0) {
			return userId;
		}
		if (key == null || key.length() == 0) {
			return 0;
		}
		return LOCAL_USER_ID_BASE + (key.hashCode() & 0x7fffffffL);
	}
}
