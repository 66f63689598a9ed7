/*
 * Bridges calls from a web page into the hosting activity. invoke parses the incoming JSON, reads
 * its integer "cmd" field and dispatches to one handler. A successful login is turned into a
 * LoginInfoEntity, persisted and passed to the activity. Play commands are turned into PlayParams
 * and start playback through GSLive on the UI thread. Most handlers cast the stored context to
 * PagesActivity or Activity, so the instance must be built with such an activity.
 */
package com.gensee.eschool.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.gensee.common.ServiceType;
import com.gensee.core.GSLive;
import com.gensee.entity.LoginInfoEntity;
import com.gensee.entity.PlayParams;
import com.gensee.net.AbsHandler;
import com.gensee.ui.PagesActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GSEClassApi implements IGSEClassApi {

    /**
     * Handlers cast this to PagesActivity or Activity, so any other Context makes those calls
     * throw ClassCastException.
     */
    private Context context;
    /**
     * Cached version name, filled on the first cmd 9 request by getVersion.
     */
    private String version;
    private static final String TAG = "GSEClassApi";

    /**
     * The "result" field must equal this text for loginResp to treat the login as successful.
     */
    private static final String RESULT_SUCCUESS = "1";

    public GSEClassApi(Context context) {
        this.context = context;
    }


    /**
     * Acts only when "result" is exactly "1": it builds the entity, stores it and notifies the
     * activity; any other result does nothing. Malformed JSON is logged and swallowed, and the
     * method returns 0 in every completed case.
     */
    public int loginResp(String jsonParam) {

        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String result = AbsHandler.getJsonString(jsonObject,
                    "result");
            if (!TextUtils.isEmpty(result) && result.equals(RESULT_SUCCUESS)) {

                String cookies = AbsHandler.getJsonString(jsonObject,
                        "cookies");
                String token = AbsHandler.getJsonString(jsonObject,
                        "token");
                String userId = AbsHandler.getJsonString(jsonObject,
                        "userId");
                // Missing, empty or literal "null" user ids become "", so the entity never holds
                // the text "null".
                userId = replaceNull(userId);
                String extra = AbsHandler.getJsonString(jsonObject,
                        "extra");

                String msg = AbsHandler.getJsonString(jsonObject,
                        "msg");

                String siteConfig = AbsHandler.getJsonString(jsonObject,
                        "siteConfig");
                String username = AbsHandler.getJsonString(jsonObject,
                        "username");

                LoginInfoEntity entity = new LoginInfoEntity();
                entity.setCookies(cookies);
                entity.setToken(token);
                entity.setUserId(userId);
                entity.setExtra(extra);
                entity.setMsg(msg);
                entity.setSiteConfig(siteConfig);
                entity.setUsername(username);
                // Persisted before onLoginSuccess runs, so code that reads this preference from
                // that callback sees the new login.
                PreferUtil.getIns().putObject("KEY_LOGIN_INFO", entity);
                ((PagesActivity)context).onLoginSuccess(entity);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            GenseeLog.e(TAG,"loginResp JSONException:"+e);
        }
        return 0;
    }

    /**
     * Maps null, "" and the four-character text "null" to ""; any other value passes through
     * unchanged, e.g. "1024" stays "1024".
     */
    private String replaceNull(String value){
        if(TextUtils.isEmpty(value)){
            return "";
        }else{
            if(value.equals("null")){
                return "";
            }
            return value;
        }
    }


    /**
     * Forwards the "exitTo" value, possibly null, to onLogoutResp; a parse failure is logged and 0
     * is still returned.
     */
    public int logoutResp(String jsonParam) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String exitTo = AbsHandler.getJsonString(jsonObject,
                    "exitTo");
            ((PagesActivity)context).onLogoutResp(exitTo);
        } catch (JSONException e) {
            e.printStackTrace();
            GenseeLog.e(TAG,"loginResp JSONException:"+e);
        }
        return 0;
    }


    /**
     * Returns 1 only if an exception escapes parsing or scheduling; malformed JSON yields null
     * params, which skips playback and returns 0.
     */
    public int playLive(String jsonParam) {
        GenseeLog.i(TAG, "playLive");
        System.err.println("GSEClassApi,playLive");
        try {
            final PlayParams params = parsePlayParam(jsonParam);
            if (null != params) {
                params.setPlay_type("live");
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GSLive.getIns().startLive(context, params);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }

        return 0;
    }

    /**
     * Fallback order: the given nickname, then the logged-in username, then "eSchool_" plus six
     * random digits, e.g. draws 3,0,7,1,9,4 give "eSchool_307194".
     */
    private String generateNickName(String nickName) {
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        LoginInfoEntity loginInfoEntity = ((PagesActivity)context).getLoginInfoEntity();
        if(loginInfoEntity != null && !TextUtils.isEmpty(loginInfoEntity.getUsername())){
            return loginInfoEntity.getUsername();
        }
        StringBuilder nickNameSb = new StringBuilder();
        Random random = new Random();
        for (int idx = 0; idx < 6; ++idx) {
            nickNameSb.append(random.nextInt(10));
        }
        return "eSchool_" + nickNameSb;
    }


    /**
     * Same flow as playLive with play type "vod", but without its own catch block, so a runtime
     * exception here propagates to invoke.
     */
    public int playVod(String jsonParam) {
        GenseeLog.i(TAG, "playVod");
        System.err.println("GSEClassApi,playVod");
        final PlayParams params = parsePlayParam(jsonParam);
        if (null != params) {
            params.setPlay_type("vod");
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GSLive.getIns().startLive(context, params);
                }
            });
        }
        return 0;
    }

    /**
     * Runs GSLive.onGotoPay on a new thread with the raw invoke JSON, so invoke returns before
     * payment handling finishes.
     */
    private void onPay(final String param) {
        GenseeLog.i(TAG, "onPay() called with: param = [" + param + "]");
        new Thread(new Runnable() {
            @Override
            public void run() {
                GSLive.getIns().onGotoPay(context,param);
            }
        }).start();
    }

    private void onSendErrorMsg() {
        GenseeLog.i(TAG, "onSendErrorMsg() called");
        ((PagesActivity)context).onSendErrorMsg();
    }

    public String getExtra() {
        String extra = "test";
        GenseeLog.d(TAG, "getExtra " + extra);
        return extra;
    }

    /**
     * Non-JSON input returns "0" without dispatching; every cmd other than 9 also returns "0"
     * whatever its handler did, and cmd 9 returns the app version name.
     */
    @Override
    @JavascriptInterface
    public String invoke(String param) {
        GenseeLog.i(TAG, "invoke methed");
        JSONObject jsonObject = AbsHandler.converToJson(param);
        if (jsonObject == null) {
            GenseeLog.e(TAG,"invoke param is not json");
            return "0";
        }
        String ret = "0";
        int cmd = AbsHandler.getJsonInt(jsonObject, "cmd");
        switch (cmd) {
            case 1:
                // Each handler re-parses the whole param string instead of reusing jsonObject.
                loginResp(param);
                break;
            case 2:
                logoutResp(param);
                break;
            case 3:
                playLive(param);
                break;
            case 4:
                playVod(param);
                break;
            case 5:
                onPay(param);
                break;
            case 6:
                onSendErrorMsg();
                break;
            case 7:
                tabChangeEvent(param);
                break;
            case 8:
                changeSchoolClick();
                break;
            case 9:
                ret = getVersion();
                break;
            default:
                GenseeLog.w(TAG, "cmd is invoke cmd:" + cmd);
                break;
        }
        GenseeLog.e(TAG, "invoke cmd:" + cmd + " ret = " + ret);
        return ret;
    }

    /**
     * Reads the version name once and then serves the cached value; if the lookup yields null, the
     * next call reads it again.
     */
    private String getVersion(){
        if(version==null){
            version = GenseeUtils.getVersionName(context);
        }
        return version;
    }

    private void changeSchoolClick() {
        GenseeLog.i(TAG, "changeSchool() called");
        ((PagesActivity)context).changeSchoolClick();
    }

    /**
     * Forwards the integer "tab" field to the activity; a JSON parse error is only printed.
     */
    private void tabChangeEvent(String jsonParam){
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            int tab = AbsHandler.getJsonInt(jsonObject, "tab");
            ((PagesActivity)context).onTabChangeEvent(tab);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 通过反射方式调用PagesActivity中的方法
    private String ivokeWithParam(String method, String param){
        final String SUCCESS_CODE = "1";
        final String FAIL_CODE = "0";
        String code = FAIL_CODE;
        try{
            // The class is resolved by this fully qualified name and the method must take one
            // String; any of the four caught exceptions leaves the result at "0".
            Class cls = Class.forName("com.gensee.eclass.PagesActivity");
            final Method m = cls.getDeclaredMethod(method, String.class);
            m.setAccessible(true);
            m.invoke(context, param);
            code = SUCCESS_CODE;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns null only when the JSON cannot be parsed; otherwise every field is copied, with a
     * missing nickname filled in by generateNickName.
     */
    private PlayParams parsePlayParam(String jsonParam) {
        PlayParams params = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            String serviceType = AbsHandler.getJsonString(jsonObject, "serviceType");
            String nickName = AbsHandler.getJsonString(jsonObject, "nickname");
            nickName = generateNickName(nickName);
            String domain = AbsHandler.getJsonString(jsonObject, "domain");
            String accounts = AbsHandler.getJsonString(jsonObject, "number");
            String joinPwd = AbsHandler.getJsonString(jsonObject, "password");
            String k = AbsHandler.getJsonString(jsonObject, "k");

            long userId = AbsHandler.getJsonLong(jsonObject, "userId");
            // The page must send the login account under the key "loginAccout", spelled exactly as
            // here.
            String loginAccount = AbsHandler.getJsonString(jsonObject, "loginAccout");
            String loginPwd = AbsHandler.getJsonString(jsonObject, "loginPwd");
            String groupCode = AbsHandler.getJsonString(jsonObject,"groupId");

            params = new PlayParams();
            params.setDomain(domain);
            params.setNumber(accounts);
            // Only the exact text "webcast" selects WEBCAST; a missing value or anything else,
            // e.g. "training" or "Webcast", selects TRAINING.
            params.setServiceType(!TextUtils.isEmpty(serviceType) && serviceType.equals("webcast")?ServiceType.WEBCAST:ServiceType.TRAINING);
            params.setNickName(nickName);
            // A missing password becomes "", so PlayParams never carries a null join password.
            params.setJoinPwd(null == joinPwd ? "" : joinPwd);
            params.setK(k);
            params.setUserId(userId);
            params.setLoginAccount(loginAccount);
            params.setLoginPwd(loginPwd);
            params.setGroupCode(groupCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
