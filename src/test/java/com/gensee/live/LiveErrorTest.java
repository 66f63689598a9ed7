/*
 * Opens the live screen with a join the site or room rejects, and checks the error dialog's text
 * with its bracketed code, the class-state icon, and that the stub room was not joined; it also
 * checks that each server-side leave reason shows its own text and closes the screen. Each test
 * starts from freshApp and ends with LiveSupport.closeAll.
 */
package com.gensee.live;

import static com.gensee.live.LiveSupport.EARLY_ROOM;
import static com.gensee.live.LiveSupport.LIVE_ROOM;
import static com.gensee.live.LiveSupport.LIVE_ROOM_PWD;
import static com.gensee.live.LiveSupport.clickText;
import static com.gensee.live.LiveSupport.dialogShown;
import static com.gensee.live.LiveSupport.freshApp;
import static com.gensee.live.LiveSupport.idle;
import static com.gensee.live.LiveSupport.join;
import static com.gensee.live.LiveSupport.joined;
import static com.gensee.live.LiveSupport.latestDialog;
import static com.gensee.live.LiveSupport.network;
import static com.gensee.live.LiveSupport.open;
import static com.gensee.live.LiveSupport.room;
import static com.gensee.live.LiveSupport.textOf;
import static com.gensee.live.LiveSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.gensee.eschool.R;
import com.gensee.player.NativePlayer;
import com.gensee.stub.LocalServer;
import com.gensee.stub.Rooms;
import com.gensee.ui.LiveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The site or the room refusing the student, and the room ending the student's stay. */
@RunWith(RobolectricTestRunner.class)
public class LiveErrorTest {
    private LocalServer server;
    /**
     * Set by each test that opens a screen, so assertions can resolve expected strings from it.
     */
    private LiveActivity screen;

    @Before
    public void setUp() {
        server = freshApp();
    }

    @After
    public void tearDown() {
        LiveSupport.closeAll();
    }

    /**
     * Opens without waiting for a join, polls until some dialog is shown and returns its text;
     * screen is set as a side effect.
     */
    private String errorDialogFor(String number, String joinPwd) throws Exception {
        screen = open(server, number, joinPwd).get();
        waitFor("the error dialog", dialogShown());
        return textOf(latestDialog());
    }

    @Test
    public void wrongJoinPasswordShowsTheLoginErrorWithItsCode() throws Exception {
        String text = errorDialogFor(LIVE_ROOM, "000000");
        // The expected text is the message for code 4 followed by "[4]".
        assertTrue(text, text.contains(screen.getErrStr(4) + "[4]"));
        assertFalse(room().isJoined());
    }

    @Test
    public void joinPasswordWithFormCharactersIsSentWhole() throws Exception {
        Rooms.Room data = Rooms.byNumber("training", LIVE_ROOM);
        String pwd = data.attendeePwd;
        // The site's stub password takes a plus and an ampersand, which in a form-encoded body
        // would turn into a space or split the field; the join succeeds only if the password
        // arrives whole.
        data.attendeePwd = "1+2&3";
        try {
            open(server, LIVE_ROOM, "1+2&3");
            waitFor("the join", joined());
        } finally {
            // Restored in finally so later tests see the stub room's original password even if the
            // join fails.
            data.attendeePwd = pwd;
        }
    }

    @Test
    public void unknownRoomNumberShowsNumberUnknownWithItsCode() throws Exception {
        String text = errorDialogFor("99999999", "");
        assertTrue(text, text.contains(screen.getErrStr(0) + "[0]"));
        assertFalse(room().isJoined());
    }

    @Test
    public void roomBeforeItsStartShowsTooEarlyAndNotStarted() throws Exception {
        String text = errorDialogFor(EARLY_ROOM, "");
        assertTrue(text, text.contains(screen.getString(R.string.gs_join_webcast_err_too_early) + "[11]"));
        TextView title = (TextView) screen.findViewById(R.id.gs_tv_title);
        assertEquals(R.drawable.eschool_class_unstart, shadowOf(title.getCompoundDrawables()[2]).getCreatedFromResId());
        clickText(latestDialog(), screen.getString(R.string.gs_i_known));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noNetworkShowsNoNetworkAndDoesNotLogIn() throws Exception {
        network(-1);
        screen = open(server, LIVE_ROOM, LIVE_ROOM_PWD).get();
        idle();
        assertTrue(textOf(latestDialog()).contains(screen.getString(R.string.gs_net_no_network)));
        // A real 300 ms sleep and a further idle give any login work on other threads time to run
        // before the room is checked as not joined.
        Thread.sleep(300);
        idle();
        assertFalse(room().isJoined());
    }

    @Test
    public void serverLeaveShowsItsReasonAndCloses() throws Exception {
        // codes and texts are paired by index.
        int[] codes = {NativePlayer.LEAVE_KICKED, NativePlayer.LEAVE_OTHER_PLACE, NativePlayer.LEAVE_CLOSED};
        int[] texts = {R.string.gs_leave_err_eject_tip, R.string.gs_leave_other_place_login, R.string.gs_leave_err_close_tip};
        for (int i = 0; i < codes.length; i++) {
            // Reset so latestDialog returns this round's dialog, not the previous round's.
            ShadowDialog.reset();
            ActivityController<LiveActivity> controller = join(server);
            screen = controller.get();
            room().serverLeave(codes[i]);
            idle();
            assertTrue(textOf(latestDialog()).contains(screen.getString(texts[i])));
            // Only the closed reason switches the title icon to the ended state.
            if (codes[i] == NativePlayer.LEAVE_CLOSED) {
                TextView title = (TextView) screen.findViewById(R.id.gs_tv_title);
                assertEquals(R.drawable.eschool_class_end, shadowOf(title.getCompoundDrawables()[2]).getCreatedFromResId());
            }
            clickText(latestDialog(), screen.getString(R.string.gs_i_known));
            assertTrue(screen.isFinishing());
            // Each screen is destroyed before the next round joins again.
            controller.pause().stop().destroy();
        }
    }
}
