package com.gensee.live;

import com.gensee.TestSupport;
import com.gensee.core.PlayerLive;
import com.gensee.stub.LocalServer;
import com.gensee.ui.LiveActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * What the live tests share: a fresh app with the local server, the network the phone is on, the
 * live screen opened the way GSLive.startLive opens it, and waiting for the room's answers (the
 * site login replies on HTTP threads, the room engine posts to the main looper).
 */
final class LiveSupport extends TestSupport {
    /** a room of stubs/data/rooms.json whose class has not started yet */
    static final String EARLY_ROOM = "20240003";

    private static final List<ActivityController<LiveActivity>> opened = new ArrayList<ActivityController<LiveActivity>>();

    private LiveSupport() {
    }

    public static LocalServer freshApp() {
        LocalServer server = freshRoom();
        mountStorage();
        return server;
    }

    static ActivityController<LiveActivity> open(LocalServer server, String number, String joinPwd) {
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class,
                startLive(server, number, joinPwd, LiveActivity.class)).setup();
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
}
