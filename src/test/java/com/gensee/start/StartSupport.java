package com.gensee.start;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.app.APPAplication;
import com.gensee.app.ActivityManager;
import com.gensee.stub.LocalServer;
import com.gensee.utils.PreferUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * What the start tests share: a fresh app state per test (the app keeps its singletons in statics,
 * which live on between tests of one run), the local server, waiting for replies of the HTTP
 * threads, and finding views by their text.
 */
final class StartSupport {

    private StartSupport() {
    }

    /** A process as after a normal start: empty prefs and screen stack, the local server running. */
    static LocalServer freshApp() {
        LocalServer server = LocalServer.start();
        PreferUtil.getIns().edit().clear().commit();
        ActivityManager.getIns().clear();
        APPAplication.appStatus = APPAplication.APP_NORMAL;
        ShadowDialog.reset();
        return server;
    }

    /** Runs the main looper until the condition holds (HTTP replies come from other threads). */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next started screen, waited for. */
    static Intent waitForStarted(String what) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = nextStarted();
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Waits until the latest dialog shows the text. */
    static void waitForDialogText(final String text) throws Exception {
        waitFor("a dialog showing " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = latestDialog();
                return dialog != null && dialog.isShowing() && textOf(dialog).contains(text);
            }
        });
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text a dialog shows (all its TextViews, joined). */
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
        shadowOf(Looper.getMainLooper()).idle();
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
