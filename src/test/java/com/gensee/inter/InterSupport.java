package com.gensee.inter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * What the class-interaction tests share: a fresh app on Wi-Fi with the local server, the live
 * screen opened with the intent GSLive.startLive builds and joined to the room of
 * stubs/data/rooms.json, the room engine as the teacher, and waiting for answers.
 */
final class InterSupport {
    static final String ROOM = "20240001";
    static final String ROOM_PWD = "123456";

    /** The screen the running test opened, closed again by leave(). */
    private static ActivityController<LiveActivity> opened;

    private InterSupport() {
    }

    static LocalServer freshApp() {
        LocalServer server = LocalServer.start();
        PreferUtil.getIns().edit().clear().commit();
        ActivityManager.getIns().clear();
        APPAplication.appStatus = APPAplication.APP_NORMAL;
        ShadowDialog.reset();
        ShadowToast.reset();
        PlayerLive.getIns().release();
        forgetFileProviderRoots();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return server;
    }

    /** FileProvider caches its roots statically; each Robolectric test has its own files dir. */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The live screen opened as GSLive.startLive opens it, once the student is in the room. */
    static ActivityController<LiveActivity> join(LocalServer server) throws Exception {
        PlayParams params = new PlayParams();
        params.setDomain("127.0.0.1:" + server.getPort());
        params.setNumber(ROOM);
        params.setPlay_type("live");
        params.setServiceType(ServiceType.TRAINING);
        params.setLoginAccount("");
        params.setLoginPwd("");
        params.setNickName("小明");
        params.setJoinPwd(ROOM_PWD);
        params.setK("");
        // the portal screen the class is started from
        Activity portal = Robolectric.buildActivity(Activity.class).setup().get();
        GSLive.getIns().startLive(portal, params);
        Intent intent = shadowOf(portal).getNextStartedActivity();
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        opened = controller;
        waitFor("the join", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return room() != null && room().isJoined()
                        && PlayerLive.getIns().getLiveStatus() == PlayerLive.S_JOINED
                        && PlayerLive.getIns().getSelf() != null;
            }
        });
        return controller;
    }

    /** Closes the screen the test opened (the student leaves the room). */
    static void leave() {
        if (opened != null) {
            opened.pause().stop().destroy();
            opened = null;
            idle();
        }
    }

    /** The room engine, through which a test acts as the teacher. */
    static NativePlayer room() {
        return NativePlayer.current();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP replies and timers use other threads). */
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

    static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String latestToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.gs_toast_tv)).getText().toString();
    }

    /** The visible text under a view (its TextViews, joined with "|"). */
    static String textOf(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    /** The visible view under root showing this text, or null. */
    static View find(View root, String text) {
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

    static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            fail("no view with text " + text + " in " + textOf(root));
        }
        view.performClick();
        idle();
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
