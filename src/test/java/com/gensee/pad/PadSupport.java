package com.gensee.pad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.app.APPAplication;
import com.gensee.app.ActivityManager;
import com.gensee.common.ServiceType;
import com.gensee.core.GSLive;
import com.gensee.core.PlayerLive;
import com.gensee.entity.PlayParams;
import com.gensee.player.NativePlayer;
import com.gensee.stub.LocalServer;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.utils.PreferUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * What the pad tests share: a fresh app with the local server, the tablet screen opened the way
 * GSLive.startLive opens it on a tablet, and waiting for the room's answers.
 */
final class PadSupport {
    static final String NICK = "小明";
    /** the live room of stubs/data/rooms.json */
    static final String LIVE_ROOM = "20240001";
    static final String LIVE_ROOM_PWD = "123456";

    private static ActivityController<PadReceiverActivity> opened;

    private PadSupport() {
    }

    /** Leaves the screen a test opened, as the system would when it goes away. */
    static void close() {
        if (opened != null && !opened.get().isDestroyed()) {
            opened.pause().stop().destroy();
            idle();
        }
        opened = null;
    }

    static LocalServer freshApp() {
        LocalServer server = LocalServer.start();
        PreferUtil.getIns().edit().clear().commit();
        ActivityManager.getIns().clear();
        APPAplication.appStatus = APPAplication.APP_NORMAL;
        ShadowDialog.reset();
        ShadowToast.reset();
        PlayerLive.getIns().release();
        network(ConnectivityManager.TYPE_WIFI);
        // the tablet's storage is there: the live screen checks it for free space
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        return server;
    }

    /** The device's active network: TYPE_WIFI, TYPE_MOBILE (4G), or -1 for none. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, type == ConnectivityManager.TYPE_MOBILE ? TelephonyManager.NETWORK_TYPE_LTE : 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** The intent GSLive.startLive builds for a live class. */
    static Intent startLive(LocalServer server) {
        PlayParams params = new PlayParams();
        params.setDomain("127.0.0.1:" + server.getPort());
        params.setNumber(LIVE_ROOM);
        params.setPlay_type("live");
        params.setServiceType(ServiceType.TRAINING);
        params.setLoginAccount("");
        params.setLoginPwd("");
        params.setNickName(NICK);
        params.setJoinPwd(LIVE_ROOM_PWD);
        params.setK("");
        // started from a screen, as the app's join form and web portal do
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GSLive.getIns().startLive(from, params);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the tablet screen for the live room and waits until the student is in it. */
    static ActivityController<PadReceiverActivity> join(LocalServer server) throws Exception {
        Intent intent = startLive(server);
        if (intent == null || !PadReceiverActivity.class.getName().equals(intent.getComponent().getClassName())) {
            fail("startLive did not open PadReceiverActivity: " + intent);
        }
        ActivityController<PadReceiverActivity> controller =
                Robolectric.buildActivity(PadReceiverActivity.class, intent).setup();
        opened = controller;
        waitFor("the join", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return room() != null && room().isJoined()
                        && PlayerLive.getIns().getLiveStatus() == PlayerLive.S_JOINED;
            }
        });
        idle();
        return controller;
    }

    /** The room engine of the screen, through which a test acts as the teacher. */
    static NativePlayer room() {
        return NativePlayer.current();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static void clickText(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no view with text " + text);
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
