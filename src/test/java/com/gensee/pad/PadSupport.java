package com.gensee.pad;

import com.gensee.TestSupport;
import com.gensee.stub.LocalServer;
import com.gensee.ui.PadReceiverActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What the pad tests share: a fresh app with the local server, the tablet screen opened the way
 * GSLive.startLive opens it on a tablet, and waiting for the room's answers.
 */
final class PadSupport extends TestSupport {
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

    public static LocalServer freshApp() {
        LocalServer server = freshRoom();
        mountStorage();
        return server;
    }

    /** Opens the tablet screen for the live room and waits until the student is in it. */
    static ActivityController<PadReceiverActivity> join(LocalServer server) throws Exception {
        ActivityController<PadReceiverActivity> controller = Robolectric.buildActivity(PadReceiverActivity.class,
                startLive(server, LIVE_ROOM, LIVE_ROOM_PWD, PadReceiverActivity.class)).setup();
        opened = controller;
        waitFor("the join", joined());
        idle();
        return controller;
    }
}
