package com.gensee.live;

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
import com.gensee.eschool.R;
import com.gensee.player.NativePlayer;
import com.gensee.stub.LocalServer;
import com.gensee.ui.LiveActivity;
import com.gensee.utils.PreferUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the live tests share: a fresh app with the local server, the network the phone is on, the
 * live screen opened the way GSLive.startLive opens it, and waiting for the room's answers (the
 * site login replies on HTTP threads, the room engine posts to the main looper).
 */
final class LiveSupport {
    static final String NICK = "小明";
    /** rooms of stubs/data/rooms.json */
    static final String LIVE_ROOM = "20240001";
    static final String LIVE_ROOM_PWD = "123456";
    static final String EARLY_ROOM = "20240003";

    private static final List<ActivityController<LiveActivity>> opened = new ArrayList<ActivityController<LiveActivity>>();

    private LiveSupport() {
    }

    static LocalServer freshApp() {
        LocalServer server = LocalServer.start();
        PreferUtil.getIns().edit().clear().commit();
        ActivityManager.getIns().clear();
        APPAplication.appStatus = APPAplication.APP_NORMAL;
        ShadowDialog.reset();
        ShadowToast.reset();
        // a screen of an earlier test may have left the player's singleton behind
        PlayerLive.getIns().release();
        network(ConnectivityManager.TYPE_WIFI);
        // the phone's storage is there: the live screen checks it for free space
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        return server;
    }

    /** The phone's active network: TYPE_WIFI, TYPE_MOBILE (4G), or -1 for none. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, type == ConnectivityManager.TYPE_MOBILE ? TelephonyManager.NETWORK_TYPE_LTE : 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** The intent GSLive.startLive builds for a live class on a phone. */
    static Intent startLiveIntent(LocalServer server, String number, String joinPwd) {
        PlayParams params = new PlayParams();
        params.setDomain("127.0.0.1:" + server.getPort());
        params.setNumber(number);
        params.setPlay_type("live");
        params.setServiceType(ServiceType.TRAINING);
        params.setLoginAccount("");
        params.setLoginPwd("");
        params.setNickName(NICK);
        params.setJoinPwd(joinPwd);
        params.setK("");
        // the portal screen the class is started from
        Activity portal = Robolectric.buildActivity(Activity.class).setup().get();
        GSLive.getIns().startLive(portal, params);
        Intent intent = shadowOf(portal).getNextStartedActivity();
        if (intent == null || !LiveActivity.class.getName().equals(intent.getComponent().getClassName())) {
            fail("startLive did not open LiveActivity: " + intent);
        }
        return intent;
    }

    static ActivityController<LiveActivity> open(LocalServer server, String number, String joinPwd) {
        ActivityController<LiveActivity> controller =
                Robolectric.buildActivity(LiveActivity.class, startLiveIntent(server, number, joinPwd)).setup();
        opened.add(controller);
        return controller;
    }

    /**
     * Closes the screens a test left open, so that the player's singleton is idle again for the
     * next test (of any area) in this process.
     */
    static void closeAll() {
        for (ActivityController<LiveActivity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
        PlayerLive.getIns().release();
        idle();
    }

    /** Opens the live room and waits until the student is in it. */
    static ActivityController<LiveActivity> join(LocalServer server) throws Exception {
        ActivityController<LiveActivity> controller = open(server, LIVE_ROOM, LIVE_ROOM_PWD);
        waitFor("the join", joined());
        return controller;
    }

    static Callable<Boolean> joined() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return room() != null && room().isJoined()
                        && PlayerLive.getIns().getLiveStatus() == PlayerLive.S_JOINED;
            }
        };
    }

    static Callable<Boolean> dialogShown() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestDialog() != null && latestDialog().isShowing();
            }
        };
    }

    /** The room engine of the screen, through which a test acts as the teacher. */
    static NativePlayer room() {
        return NativePlayer.current();
    }

    /** Lets the posted work run (room events, handler messages, view updates). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds. */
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

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text a dialog shows (all its visible TextViews, joined). */
    static String textOf(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void clickText(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no view with text " + text + " in " + textOf(dialog));
        }
        view.performClick();
        idle();
    }

    static String latestToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.gs_toast_tv)).getText().toString();
    }

    static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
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
}
