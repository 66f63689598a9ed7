package com.gensee.start;

import android.app.Dialog;
import android.content.Intent;

import com.gensee.TestSupport;

import java.util.concurrent.Callable;

/**
 * What the start tests share: a fresh app state per test, the local server, waiting for replies of
 * the HTTP threads, and finding views by their text (all in TestSupport), and waiting for the next
 * screen or a dialog's text.
 */
final class StartSupport extends TestSupport {

    private StartSupport() {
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
}
