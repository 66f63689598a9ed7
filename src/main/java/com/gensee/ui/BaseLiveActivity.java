/*
 * Base for live screens, built on BaseActivity. On creation it keeps the screen on. If free
 * storage reads below 300, it stops after showing an error dialog. Otherwise it deletes the chat
 * and Q&A database files and gives fresh database managers to the singleton message queues.
 * Subclasses call registerAppReceiver to listen for connectivity and phone-state broadcasts, and
 * onDestroy unregisters both and releases the chat implementation. Permission results are sent,
 * one permission at a time, to the camera, record or general callback held by BaseActivity.
 */
package com.gensee.ui;

import android.Manifest;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import com.gensee.db.PlayerChatDataBaseManager;
import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.eschool.R;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.permission.PermissionsHelper;
import com.gensee.receiver.ConnectionReceiver;
import com.gensee.receiver.PhoneStateReceiver;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.ui.view.Danmaku;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;

/**
 * 直播 activity 界面基类
 */
public class BaseLiveActivity extends BaseActivity {

    /**
     * Each receiver is non-null only while registered. registerAppReceiver checks for null so a
     * second call does not register it twice.
     */
    private ConnectionReceiver connectionReceiver;
    private PhoneStateReceiver phoneStateReceiver;

    public AbsChatImpl getChatImpl() {
        return chatImpl;
    }

    /**
     * Never assigned in this class, yet addDanmakuShowListener dereferences it, so it must be set
     * before that call.
     */
    protected Danmaku mDanmaku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The threshold 300 is in whatever unit getSDFreeSize reports. On low space the error
        // dialog's button finishes the activity, and the databases are left untouched.
        if (GenseeUtils.getSDFreeSize() < 300) {
            showErrDialog(
                    getString(R.string.gs_storage_space_full),
                    getString(R.string.gs_i_known));
            return;
        }

        try {
            // Removing the previous database files means each live session starts with empty chat
            // and Q&A stores. Failures are only logged.
            deleteDatabase("GsPlayerChat.db");
            deleteDatabase("GsPlayerQa.db");
        } catch (Throwable throwable) {
            GenseeLog.i("try catch removeCache deleteDataBase "
                    + throwable.getMessage());
        }

        // The managers get the application context, so the singleton queues do not hold a
        // reference to this activity.
        PlayerChatDataBaseManager mgr = new PlayerChatDataBaseManager(
                getApplicationContext());
        MsgQueue.getIns().initMsgDbHelper(mgr);

        PlayerQaDataBaseManager qaDataBaseManager = new PlayerQaDataBaseManager(
                getApplicationContext());
        QaMsgQueue.getIns().initMsgDbHelper(qaDataBaseManager);
    }

    @Override
    protected void onDestroy() {
        // Receivers are unregistered and the chat is released only after the superclass teardown
        // runs.
        super.onDestroy();
        unRegisterReceiver();
        if (null != chatImpl) {
            chatImpl.release();
        }
    }

    protected void registerAppReceiver() {
        // 监听网络状态变化
        final String APP_RECV = "android.net.conn.CONNECTIVITY_CHANGE";
        if (null == connectionReceiver) {
            connectionReceiver = new ConnectionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(APP_RECV);
            registerReceiver(connectionReceiver, filter);
        }

        // 监听电话状态
        final String PHONE_STATE_RECV = "android.intent.action.PHONE_STATE";
        if (null == phoneStateReceiver) {
            phoneStateReceiver = new PhoneStateReceiver();
            IntentFilter filterPhone = new IntentFilter();
            filterPhone.addAction(PHONE_STATE_RECV);
            registerReceiver(phoneStateReceiver, filterPhone);
        }
    }

    protected void unRegisterReceiver() {
        // Can be called more than once: each receiver is unregistered only while held, then
        // cleared so registerAppReceiver can register a new one.
        if (null != connectionReceiver) {
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
        if (null != phoneStateReceiver) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
    }

    /**
     * 增加danmaku信息列表显示监听
     */
    public void addDanmakuShowListener(Danmaku.OnShowDanmakuListener l) {
        // Fails if a subclass has not assigned mDanmaku yet.
        mDanmaku.addOnShowDanmakuListener(l);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each permission in the result is passed on separately with the same requestCode.
        // grantResults is not read here, and a callback that was never set is passed as null.
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.CAMERA.equals(permissions[i])) {
                PermissionsHelper.requestPermissionResult(BaseLiveActivity.this, requestCode, getCameraPermissionCallback(), permissions[i]);
            } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                PermissionsHelper.requestPermissionResult(BaseLiveActivity.this, requestCode, getRecordPermissionCallback(), permissions[i]);
            } else {
                PermissionsHelper.requestPermissionResult(BaseLiveActivity.this, requestCode, getPermissionResultCallback(), permissions[i]);
            }
        }

    }
}
