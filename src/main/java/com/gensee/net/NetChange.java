/*
 * Keeps one process-wide watcher for connectivity changes. setUp registers a single broadcast
 * receiver on the application context and seeds the connected flag. The receiver notifies
 * registered listeners only when that flag flips, and release unregisters it and resets the state.
 * Calling setUp again before release does nothing, and listener add, remove and dispatch all lock
 * the same list.
 */
package com.gensee.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.gensee.utils.GenseeLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络监听
 */
public class NetChange {
    /**
     * 本类实例
     */
    private static NetChange ins = new NetChange();
    /**
     * Set once setUp has registered a receiver and used by setUp as its already-set-up guard;
     * release sets it back to null.
     */
    private SoftReference<BroadcastReceiver> srReceiver = null;
    private SoftReference<Context> app;
    private List<OnNetChangeListener> changeListeners;
    /**
     * Last known state, compared with each broadcast so that only real transitions reach
     * listeners.
     */
    private boolean isConnected = false;

    private WifiManager wifiManager;
    private SignalStrength gsm;
    private TelephonyManager gsmMgr;

    private NetChange() {
    }

    /**
     * 获取本类实例
     */
    public static NetChange getIns() {
        return ins;
    }

    /**
     * 设置上下文
     *
     * @param context
     */
    public void setUp(Context context) {
        if (null == context) {
            return;
        }

        // Registration uses the application context, so the receiver is not tied to the lifetime
        // of the context passed in.
        Context app = context.getApplicationContext();

        // The null-context check runs first, so a null context is ignored whether or not setup has
        // happened.
        if (null != srReceiver) {
            return;
        }

        // Seeds the state so a broadcast that merely repeats the current connectivity notifies no
        // one.
        isConnected = AbsHandler.isNetConneced(context);

        BroadcastReceiver receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isNetConnect = AbsHandler.isNetConneced(context);
                // XOR is true only when the state flips between connected and disconnected. The
                // stored state is updated on every flip, whether or not listeners exist.
                if (isConnected ^ isNetConnect) {//有效位代表是否联网
                    isConnected = isNetConnect;
                    if (null != changeListeners) {
                        synchronized (changeListeners) {
                            for (OnNetChangeListener changeListener : new ArrayList<OnNetChangeListener>(changeListeners)) {
                                // Listeners run while the lock is held, over a copy of the list.
                                // Adding or removing a listener from inside onNetChange changes
                                // the list, not the copy being iterated.
                                changeListener.onNetChange(context);
                            }
                        }
                    }
                }
            }
        };

        // The third argument is a permission the sender must hold for delivery; the null handler
        // makes onReceive, and so every listener, run on the main thread.
        app.registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                "gensee", null);
        srReceiver = new SoftReference<BroadcastReceiver>(receiver);

        this.app = new SoftReference<Context>(app);
    }

    /**
     * 释放
     */
    public void release() {
        // Any failure while unregistering, such as a receiver that is no longer registered, is
        // printed and swallowed; finally resets all state either way, so a later setUp registers
        // afresh.
        try {
            if (null != changeListeners) {
                synchronized (changeListeners) {
                    // The list object is kept and only emptied.
                    changeListeners.clear();
                }
            }

            if (null != app) {
                Context app = this.app.get();
                this.app.clear();
                BroadcastReceiver receiver = srReceiver.get();
                srReceiver.clear();
                app.unregisterReceiver(receiver);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            srReceiver = null;
            app = null;
            isConnected = false;
        }
    }

    /**
     * 添加网络变化监听
     *
     * @param changeListener
     */
    public void addOnNetChangeListener(OnNetChangeListener changeListener) {
        if (null == changeListener) {
            return;
        }

        if (null == changeListeners) {
            changeListeners = new ArrayList<OnNetChangeListener>(1);
        }

        synchronized (changeListeners) {
            // Caps the list at six entries: at size five a new listener is simply added, giving
            // six; at six the element at index 5, the one added last, is removed before the add.
            // The first five stay and each later listener replaces the sixth slot.
            if (changeListeners.size() > MAXSIZE) {
                changeListeners.remove(MAXSIZE);
            }

            // Duplicates are not checked, so a listener added twice is notified twice.
            changeListeners.add(changeListener);
        }
    }

    /**
     * 移除网络变化监听
     *
     * @param changeListener
     */
    public void removeNetChangeListener(OnNetChangeListener changeListener) {
        if (null == changeListeners || null == changeListener) {
            return;
        }
        synchronized (changeListeners) {
            // Removes only the first matching entry.
            changeListeners.remove(changeListener);
        }
    }

    public void printSigalLevel() {
        int level = 0;
        int signal = 0;

        WifiInfo wifiInfo = null;
        if (null != wifiManager && null != (wifiInfo = wifiManager.getConnectionInfo())) {
            signal = wifiInfo.getRssi();
            // Buckets the RSSI into levels 0 to 5; both values stay 0 when no Wi-Fi info is
            // available.
            level = WifiManager.calculateSignalLevel(signal, 6);
        }

        int gsmOrCdma = 0;
        if (null != gsm) {
            if (gsm.isGsm()) {
                // GSM信号强度换算为dBm
                gsmOrCdma = 2 * gsm.getGsmSignalStrength() - 113;
            } else {
                gsmOrCdma = gsm.getCdmaDbm();
            }
        }

        GenseeLog.d("NetChange", String.format(
                "NetChange printSigalLevel wifiSignal = %d level = %d gsmOrCdma signal = %d",
                signal, level, gsmOrCdma));
    }

    /**
     * Index of the slot that addOnNetChangeListener overwrites once the list holds more than this
     * many listeners.
     */
    private static final int MAXSIZE = 5;
}
