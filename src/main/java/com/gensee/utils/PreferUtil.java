/*
 * Wraps one private SharedPreferences file as a process-wide singleton holding first-run flags,
 * saved form text, raw key-value pairs and whole objects. initPref must run once with a Context
 * before getIns returns a usable instance, and every accessor then works on that same preferences
 * object. The put methods call commit, which blocks until the write is stored, and those returning
 * boolean pass on its result. Objects are kept either as Base64 text of their Java serialization
 * (putObject, getObject) or as JSON strings read back with Gson (getObjectData).
 */
package com.gensee.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PreferUtil {
    /**
     * Name of the preferences file; every key below lives in this one file, so changing it leaves
     * earlier saved values unreachable.
     */
    private static final String PREF_NAME = "gensee_eschool";
    /**
     * Singleton slot filled by initPref; it stays null until then.
     */
    private static PreferUtil eschoolSharePreferences;
    private SharedPreferences preferences;

    public static final String FIRST_VIDEO_UP = "gensee.eschool.video.up.first";
    public static final String FIRST_DOC_HOR = "gensee.eschool.video.hor.first";
    public static final String FIRST_DOC_SCROLL = "FIRST_DOC_SCROLL";
    public static final String FIRST_DOC_DOWN = "gensee.eschool.video.down.first";
    public static final String NUMBER_SAVE = "eschool.number";
    public static final String DOMAIN_SAVE = "eschool.domain";
    public static final String SUBJECT_SAVE = "eschool.subject";
    public static final String KEY_COOKIE = "KEY_COOKIE";
    public static final String KEY_LOGIN_INFO = "KEY_LOGIN_INFO";
    public static final String FIRST_GET_HONGBAO = "FIRST_GET_HONGBAO";
    public static final String VIDEO_SELF_ACTIVED = "VIDEO_SELF_ACTIVED";
    public static final String JOIN_PARAM = "eschool.join.param";
    public static final String SHARE_ADDR = "gensee.eschool.shareaddr";
    public static final String KEY_SCHOOL_CODE = "KEY_SCHOOL_CODE";
    public static final String KEY_SCHOOL_INFO = "KEY_SCHOOL_INFO";
    public static final String KEY_DANMAKU_IS_SHOW = "KEY_DANMAKU_IS_SHOW";

    public static final String KEY_IS_HARD_ENCODE_FOR_PURE_VIDEO = "is.hard.encode.for.pure.video";
    public static final String KEY_FIRST_HARD_CODE_GUIDE = "first.hard.code.guide";
    public static final String KEY_PIP_LEFT_MARGIN = "KEY_PIP_LEFT_MARGIN";
    public static final String KEY_PIP_TOP_MARGIN = "KEY_PIP_TOP_MARGIN";
    public static final String KEY_SAVED_CARD_COMMIT = "KEY_SAVED_CARD_COMMIT";
    public static final String KEY_SAVED_WEBVIEW_TYPE = "KEY_SAVED_WEBVIEW_TYPE";
    public static final String KEY_WEBVIEW_ERROR_TRY_TIMES = "KEY_WEBVIEW_ERROR_TRY_TIMES";
    public static final String ORIENTATION_PORTRAIT_UNCROP = "orientation.portrait.uncrop";
    /**
     * 美颜设置是否打开
     */
    public static final String KEY_BEAUTY_STATUS = "is.beauty.open";

    public static final String PUB_VIDEO_MODE = "eschool.pub.video.mode";
    public static final String PUB_VIDEO_QUALITY = "eschool.pub.video.quality";
    public static final String PUB_VIDEO_ENCODE_TYPE = "eschool.pub.video.encode.type";
    public static final String PUB_VIDEO_DECODE_TYPE = "eschool.pub.video.decode.type";

    public static final int VIDEO_HD = 1;
    public static final int VIDEO_SD = 2;

    public static final String CAMERA_STATUS = "CAMERA_STATUS";
    public static final String MIC_STATUS = "MIC_STATUS";
    public static final String HAND_STATUS = "HAND_STATUS";

    /**
     * Private so instances come only from initPref; MODE_PRIVATE keeps the file readable by this
     * app alone.
     */
    private PreferUtil(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Creates the singleton on the first call only; later calls, even with another Context, keep
     * the first instance. The class lock stops two threads from both creating one.
     */
    public static void initPref(Context appContext) {
        synchronized (PreferUtil.class) {
            if (null == eschoolSharePreferences) {
                eschoolSharePreferences = new PreferUtil(appContext);
            }
        }
    }

    /**
     * Returns null until initPref has run, and takes no lock, so callers must initialise first.
     */
    public static PreferUtil getIns() {
        return eschoolSharePreferences;
    }

    public synchronized boolean putFirstVideoUp(boolean isFirst) {
        return preferences.edit().putBoolean(FIRST_VIDEO_UP, isFirst).commit();
    }

    /**
     * Defaults to true, so a flag never written reads as a first time until putFirstVideoUp(false)
     * is stored; the other first-run getters work the same way.
     */
    public synchronized boolean getFirstVideoUp() {
        return preferences.getBoolean(FIRST_VIDEO_UP, true);
    }

    public synchronized boolean putFirstDocHor(boolean isFirst) {
        return preferences.edit().putBoolean(FIRST_DOC_HOR, isFirst).commit();
    }

    public synchronized boolean getFirstDocHor() {
        return preferences.getBoolean(FIRST_DOC_HOR, true);
    }

    public synchronized boolean putFirstDocDown(boolean isFirst) {
        return preferences.edit().putBoolean(FIRST_DOC_DOWN, isFirst).commit();
    }

    public synchronized boolean getFirstDocDown() {
        return preferences.getBoolean(FIRST_DOC_DOWN, true);
    }

    /**
     * A missing value comes back as an empty string rather than null, as with domain, number and
     * subject.
     */
    public String getShareAddr() {
        return preferences.getString(SHARE_ADDR, "");
    }

    public boolean putShareAddr(String shareAddr) {
        return preferences.edit().putString(SHARE_ADDR, shareAddr).commit();
    }

    public boolean putDomainSave(String text) {
        return preferences.edit().putString(DOMAIN_SAVE, text).commit();
    }

    public boolean putNumberSave(String text) {
        return preferences.edit().putString(NUMBER_SAVE, text).commit();
    }

    public String getDomainSave() {
        return preferences.getString(DOMAIN_SAVE, "");
    }

    public String getNumberSave() {
        return preferences.getString(NUMBER_SAVE, "");
    }

    /**
     * Unlike the boolean setters above, this drops the result of commit.
     */
    public void putSubject(String subject) {
        preferences.edit().putString(SUBJECT_SAVE, subject).commit();
    }

    public String getSubject() {
        return preferences.getString(SUBJECT_SAVE, "");
    }

    /**
     * Stores the object under key as Base64 text of its Java serialization, so it must be
     * Serializable; an IOException while writing is only printed and nothing is stored. A null
     * object stores a null string, which SharedPreferences treats as removing the key.
     */
    public void putObject(String key, Object object) {
        if (object == null) {
            preferences.edit().putString(key, null).commit();
            return;
        }
        ObjectOutputStream objectOutputStream = null;
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        try {
            objectOutputStream = new ObjectOutputStream(arrayOutputStream);
            objectOutputStream.writeObject(object);
            // Base64.DEFAULT here must match the flag getObject decodes with, or stored values
            // will not read back.
            String string = Base64.encodeToString(
                    arrayOutputStream.toByteArray(), Base64.DEFAULT);
            preferences.edit().putString(key, string).commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                objectOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Object getObject(String key) {
        Object object = null;
        // The empty default means a missing key and a stored empty string both make this return
        // null.
        String string = preferences.getString(key, "");
        if (TextUtils.isEmpty(string)) {
            return object;
        }
        byte[] bytes = Base64.decode(string, Base64.DEFAULT);
        ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream inputStream = null;
        // Any exception while reading, such as a stored class that no longer matches, is printed
        // and leaves object null, so callers see the same null as for a missing key.
        try {
            inputStream = new ObjectInputStream(arrayInputStream);
            object = inputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Hands out a raw editor; nothing is saved until the caller calls apply or commit on it.
     */
    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    /**
     * This overload takes the caller's default, while getInt(key) below falls back to -1.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean isFirstHardCodeGuide() {
        return preferences.getBoolean(KEY_FIRST_HARD_CODE_GUIDE, true);
    }

    public void setNotFirstHardCodeGuide() {
        preferences.edit().putBoolean(KEY_FIRST_HARD_CODE_GUIDE, false).commit();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * -1 marks an absent int, so a stored -1 cannot be told apart from a missing key.
     */
    public int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * A missing boolean reads as false here, unlike the first-run getters, which default to true.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultVlaue) {
        return preferences.getBoolean(key, defaultVlaue);
    }

    /**
     * Reads a JSON string saved under key, for example by putString, and maps it to type with
     * Gson; returns null when the key is missing or empty. Malformed JSON makes fromJson throw,
     * and nothing here catches it.
     */
    public <T> T getObjectData(Class<T> type, String key) {
        String object = getString(key, "");
        if (!TextUtils.isEmpty(object)) {
            Gson gson = new Gson();
            return gson.fromJson(object, type);
        }
        return null;
    }

    /**
     * Writes an empty string rather than removing the key, which getObjectData and the other
     * empty-checking readers treat the same as absent.
     */
    public void clearCardCommit() {
        putString(KEY_SAVED_CARD_COMMIT, "");
    }

}
