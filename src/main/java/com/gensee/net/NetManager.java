/*
 * Holds the app's school and login details in a lazily created singleton and fetches the school
 * details from the server. getServerSchoolInfo appends the encoded school code to the lookup URL
 * and issues a GET through HttpProxy. It parses the JSON reply into a SchoolInfoEntity and hands
 * it to the caller's callback on HttpProxy's worker thread. Only a fully parsed 200 reply replaces
 * the cached entity and is written to preferences, and release clears just the in-memory copies.
 */
package com.gensee.net;

import com.gensee.entity.BaseEntity;
import com.gensee.entity.LoginInfoEntity;
import com.gensee.entity.SchoolInfoEntity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.StringUtil;

import org.json.JSONObject;

/**
 * 服务器交互管理
 */
public class NetManager {
    private static final String TAG = "NetManager";
    /**
     * Ends with an empty query value; getServerSchoolInfo appends the URL-encoded school code to
     * it.
     */
    public static final String GET_SCHOOL_INFO_URL = "https://school-service.example/eschool-service/mobile/api/v1/site?protocolType=https&sid=";

    private SchoolInfoEntity schoolInfoEntity;

    private LoginInfoEntity loginInfoEntity;

    private NetManager() {
    }

    public LoginInfoEntity getLoginInfoEntity() {
        return loginInfoEntity;
    }

    public SchoolInfoEntity getSchoolInfoEntity() {
        return schoolInfoEntity;
    }

    public interface IHttpCallback {
        void onHttpCallback(BaseEntity baseEntity);

        void onConnectErr(int error);

    }

    private static NetManager netManager;

    /**
     * Checks, locks on the class and checks again before creating, so callers that lose the race
     * for the lock reuse the instance just created.
     */
    public static NetManager getIns() {
        if (null == netManager) {
            synchronized (NetManager.class) {
                if (null == netManager) {
                    netManager = new NetManager();
                }
            }
        }
        return netManager;
    }

    /**
     * Drops only the in-memory entities; values saved to preferences by getServerSchoolInfo
     * remain.
     */
    public void release() {
        schoolInfoEntity = null;
        loginInfoEntity = null;
    }

    /**
     * 获取服务器学校信息
     *
     * @param schoolCode
     */
    public void getServerSchoolInfo(final String schoolCode, final IHttpCallback iHttpCallback) {
        // The base URL goes through ServerAddress.of before the encoded code is appended.
        String url = ServerAddress.of(GET_SCHOOL_INFO_URL) + StringUtil.urlEncode(schoolCode);
        GenseeLog.i(TAG, "start getServerSchoolInfo url:" + url + ",schoolCode:" + schoolCode);
        HttpProxy.httpGet(url, new HttpProxy.IHttpResp() {
            @Override
            public void onResp(HttpResult httpResult) {
                GenseeLog.i(TAG, "getServerSchoolInfo onResp,httpResult " + httpResult);
                SchoolInfoEntity schoolInfoEntity = new SchoolInfoEntity();
                // Stored first so the caller sees the HTTP code even when parsing fails.
                schoolInfoEntity.setHttpResultcode(httpResult.getResultCode());
                // Every key read below is required; a missing key or a non-JSON body throws, and
                // the catch replaces the code with 4000.
                if (httpResult.getResultCode() == HttpProxy.IHttpResp.CONNECT_OK) {
                    try {
                        JSONObject jsonObject = new JSONObject(httpResult.getResultValue());
                        schoolInfoEntity.setCode(jsonObject.getInt("code"));
                        schoolInfoEntity.setMessage(jsonObject.getString("message"));
                        // Switches to the nested data object, from which the id, name and link
                        // fields are read.
                        jsonObject = jsonObject.getJSONObject("data");
                        schoolInfoEntity.setId(jsonObject.getInt("id"));
                        schoolInfoEntity.setName(jsonObject.getString("name"));
                        schoolInfoEntity.setLink(jsonObject.getString("link"));
                        schoolInfoEntity.setLogin(jsonObject.getString("login"));
                        schoolInfoEntity.setCenter(jsonObject.getString("center"));
                        schoolInfoEntity.setUpdateTime(System.currentTimeMillis());
                        // Cache and preferences are updated only after every field parsed; on
                        // failure the earlier cached entity stays, while fields already set remain
                        // on the entity given to the callback.
                        NetManager.this.schoolInfoEntity = schoolInfoEntity;
                        PreferUtil.getIns().putString("KEY_SCHOOL_CODE", schoolCode);
                        PreferUtil.getIns().putObject("KEY_SCHOOL_INFO", NetManager.this.schoolInfoEntity);
                    } catch (Exception e) {
                        GenseeLog.e(TAG, e.getMessage());
                        e.printStackTrace();
                        schoolInfoEntity.setHttpResultcode(4000);
                        schoolInfoEntity.setMessage("获取学校信息失败");
                    }
                } else {
                    try {
                        // A non-200 reply is read from the error body, with message read before
                        // code, so a body with only a message still carries it; the HTTP code set
                        // above is kept.
                        JSONObject jsonObject = new JSONObject(httpResult.getResultValue());
                        schoolInfoEntity.setMessage(jsonObject.getString("message"));
                        schoolInfoEntity.setCode(jsonObject.getInt("code"));
                    } catch (Exception e) {
                        // A body that is not JSON or lacks message gets a fixed retry prompt
                        // instead.
                        schoolInfoEntity.setMessage("连接失败，请重试");
                        GenseeLog.e(TAG, e.getMessage());
                        e.printStackTrace();
                    }
                }
                // Called for every HTTP reply, success or not, so the caller must check the HTTP
                // code and the code field.
                iHttpCallback.onHttpCallback(schoolInfoEntity);
            }

            @Override
            public void onConnectErr(int i) {
                // Forwarded unchanged, so the caller receives HttpProxy's string resource id.
                iHttpCallback.onConnectErr(i);
            }
        });
    }
}
