package com.gensee;

import static org.junit.Assert.assertEquals;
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
import com.gensee.receiver.ConnectionReceiver;
import com.gensee.stub.LocalServer;
import com.gensee.utils.PreferUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * What the tests of all areas share: a fresh app state per test (the app keeps its singletons in
 * statics, which live on between tests of one run), the local server, the network the device is
 * on, the live class started the way GSLive.startLive starts it, waiting for the answers of other
 * threads, and finding views by their text. The support class of an area extends this one, so
 * that its tests' static imports reach these helpers too.
 */
public class TestSupport {
    public static final String NICK = "小明";
    /** the live room of stubs/data/rooms.json */
    public static final String LIVE_ROOM = "20240001";
    public static final String LIVE_ROOM_PWD = "123456";

    protected TestSupport() {
    }

    /** A process as after a normal start: empty prefs and screen stack, the local server running. */
    public static LocalServer freshApp() {
        LocalServer server = LocalServer.start();
        PreferUtil.getIns().edit().clear().commit();
        ActivityManager.getIns().clear();
        APPAplication.appStatus = APPAplication.APP_NORMAL;
        ShadowDialog.reset();
        return server;
    }

    /**
     * A fresh app for a class in a room: also no toast of an earlier test, no player singleton a
     * screen of an earlier test left behind, and the device on Wi-Fi.
     */
    public static LocalServer freshRoom() {
        LocalServer server = freshApp();
        ShadowToast.reset();
        PlayerLive.getIns().release();
        network(ConnectivityManager.TYPE_WIFI);
        return server;
    }

    /** The device's storage is there: the live screens check it for free space. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
    }

    /** The device's active network: TYPE_WIFI, TYPE_MOBILE (4G), or -1 for none. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, type == ConnectivityManager.TYPE_MOBILE ? TelephonyManager.NETWORK_TYPE_LTE : 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * The system tells the network receivers the screen registered, with the screen as their
     * context, as on a device.
     */
    public static void networkChanged(Activity screen) {
        int told = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof ConnectionReceiver) {
                wrapper.getBroadcastReceiver().onReceive(screen, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                told++;
            }
        }
        assertEquals(1, told);
        idle();
    }

    /**
     * The intent GSLive.startLive builds for a live class, started from a screen as the app's join
     * form and web portal do; it has to open the given screen.
     */
    public static Intent startLive(LocalServer server, String number, String joinPwd,
            Class<? extends Activity> screen) {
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
        Activity portal = Robolectric.buildActivity(Activity.class).setup().get();
        GSLive.getIns().startLive(portal, params);
        Intent intent = shadowOf(portal).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            fail("startLive did not open " + screen.getSimpleName() + ": " + intent);
        }
        return intent;
    }

    /** The room engine of the screen, through which a test acts as the teacher. */
    public static NativePlayer room() {
        return NativePlayer.current();
    }

    public static Callable<Boolean> joined() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return room() != null && room().isJoined()
                        && PlayerLive.getIns().getLiveStatus() == PlayerLive.S_JOINED;
            }
        };
    }

    public static Callable<Boolean> dialogShown() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestDialog() != null && latestDialog().isShowing();
            }
        };
    }

    /** Lets the posted work run (room events, handler messages, view updates). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP replies and timers use other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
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

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String latestToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.gs_toast_tv)).getText().toString();
    }

    public static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** The visible text under a view (its TextViews, joined with "|"). */
    public static String textOf(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    /** The text a dialog shows. */
    public static String textOf(Dialog dialog) {
        return textOf(dialog.getWindow().getDecorView());
    }

    /** The visible view under root showing this text, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            fail("no view with text " + text + " in " + textOf(root));
        }
        view.performClick();
        idle();
    }

    public static void clickText(Dialog dialog, String text) {
        clickText(dialog.getWindow().getDecorView(), text);
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
