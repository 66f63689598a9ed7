package com.gensee.inter;

import com.gensee.TestSupport;
import com.gensee.core.PlayerLive;
import com.gensee.stub.LocalServer;
import com.gensee.ui.LiveActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * What the class-interaction tests share: a fresh app on Wi-Fi with the local server, the live
 * screen opened with the intent GSLive.startLive builds and joined to the room of
 * stubs/data/rooms.json, the room engine as the teacher, and waiting for answers.
 */
final class InterSupport extends TestSupport {
    /** The screen the running test opened, closed again by leave(). */
    private static ActivityController<LiveActivity> opened;

    private InterSupport() {
    }

    public static LocalServer freshApp() {
        LocalServer server = freshRoom();
        forgetFileProviderRoots();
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
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class,
                startLive(server, LIVE_ROOM, LIVE_ROOM_PWD, LiveActivity.class)).setup();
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
}
