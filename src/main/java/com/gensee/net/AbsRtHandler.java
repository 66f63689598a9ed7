package com.gensee.net;

import android.content.Context;

import com.gensee.entity.AccessResEntity;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.PingEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the replies of the room site API (access and login) and reports errors.
 */
public abstract class AbsRtHandler extends AbsHandler implements IHttpHandler {
	protected Context context;
	/**
	 * A box device joins whatever the access reply says about mobile ("ipad") support.
	 */
	protected boolean isBox = false;

	public AbsRtHandler(Context context) {
		this.context = context;
	}

	protected abstract void onError(int errCode, String erroReason);

	protected abstract LoginResEntity onLoginInfoRes(String json, boolean isOnlyLogin);

	protected abstract void onLoginFinish(Object obj);

	protected abstract AccessResEntity onAccessInfoRes(String json);

	protected abstract AccessResEntity onAccessUrlInfoRes(String data);

	public void setBox(boolean isBox) {
		this.isBox = isBox;
	}

	/**
	 * true when a network connection is up.
	 */
	public boolean is3GOrWifi() {
		return isNetConneced(context);
	}

	@Override
	public boolean isNetConneced() {
		return is3GOrWifi();
	}

	/**
	 * IDC list of a login reply: items {"idcId", "description"}; items without an object are skipped.
	 */
	public List<PingEntity> getPingArray(JSONArray array) {
		List<PingEntity> list = new ArrayList<PingEntity>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = getJSONObj(array, i);
			if (item != null) {
				list.add(new PingEntity(getJsonString(item, "idcId"), getJsonString(item, "description")));
			}
		}
		return list;
	}
}
