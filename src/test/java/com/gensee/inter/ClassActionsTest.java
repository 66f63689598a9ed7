/*
 * Drives the live classroom screen under Robolectric through roll call, hand raising, mic and
 * camera invitations, line switching and the problem report, with room() acting as the teacher's
 * side. Each test gets a fresh app and local server in setUp and joins the room through join. It
 * then acts on the screen's views and checks both the UI and what room() or the server recorded.
 * tearDown closes the opened screen with leave. The helpers more and tap cover the popup menu and
 * raw touches, where a plain performClick on a view is not enough.
 */
package com.gensee.inter;

import static com.gensee.inter.InterSupport.clickText;
import static com.gensee.inter.InterSupport.freshApp;
import static com.gensee.inter.InterSupport.idle;
import static com.gensee.inter.InterSupport.join;
import static com.gensee.inter.InterSupport.leave;
import static com.gensee.inter.InterSupport.latestDialog;
import static com.gensee.inter.InterSupport.latestToast;
import static com.gensee.inter.InterSupport.room;
import static com.gensee.inter.InterSupport.textOf;
import static com.gensee.inter.InterSupport.visible;
import static com.gensee.inter.InterSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.eschool.R;
import com.gensee.player.NativePlayer;
import com.gensee.stub.LocalServer;
import com.gensee.ui.LiveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Roll call, hand up, mic and camera invites, line switch and the
 * problem report.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassActionsTest {
    /**
     * The server freshApp returned; the problem report test counts its logs to see the upload
     * arrive.
     */
    private LocalServer server;

    @Before
    public void setUp() {
        server = freshApp();
    }

    @After
    public void tearDown() {
        // leave does nothing when no screen was opened, so a test that fails before join still
        // tears down.
        leave();
    }

    /** Opens the title bar's "more" menu and taps one of its rows. */
    private static void more(LiveActivity screen, int row) {
        // The popup has to be shown before its row exists, so imgMore is clicked first;
        // getLatestPopupWindow then yields that menu.
        screen.findViewById(R.id.imgMore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        idle();
    }

    /**
     * Sends a down and then an up at one point through dispatchTouchEvent, both stamped with the
     * same time, for views that react to touches on their own area rather than to a child's click.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            // Each obtained event is recycled after dispatch, so the two events are not shared.
            event.recycle();
        }
    }

    @Test
    public void rollCallIsSignedInAndAMissedOneIsReportedAsAbsent() throws Exception {
        // join returns only after room() and the player both report the student as joined, so the
        // screen is ready when get returns it.
        LiveActivity screen = join(server).get();
        final View rollcall = screen.findViewById(R.id.rollcall_ly);
        // A 30-second roll call; the countdown label shows it as "00 : 30".
        room().rollCall(30);
        idle();
        assertTrue(visible(rollcall));
        assertEquals("00 : 30", ((TextView) rollcall.findViewById(R.id.rollcall_goint_time_tv)).getText().toString());
        rollcall.findViewById(R.id.rollcall_poging_roll_btn).performClick();
        idle();
        // TRUE means the student signed in, and answering hides the panel.
        assertEquals(Boolean.TRUE, room().getRollCallAck());
        assertFalse(visible(rollcall));

        // the countdown runs out: answered "absent", the panel shows the end
        room().rollCall(1);
        // A 1-second roll call left unanswered runs out on its own timer, after which the recorded
        // ack is FALSE, so the test polls for it instead of asserting at once.
        waitFor("the roll call's end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Boolean.FALSE.equals(room().getRollCallAck());
            }
        });
        // After a missed roll call the panel stays up, showing its finish layout and the finished
        // title.
        assertTrue(visible(rollcall.findViewById(R.id.rollcall_finish_ly)));
        assertEquals(screen.getString(R.string.rollcall_finish),
                ((TextView) rollcall.findViewById(R.id.rollcall_title_tv)).getText().toString());
    }

    @Test
    public void raisedHandCountsDownAndIsLoweredAfterSixtySeconds() throws Exception {
        LiveActivity screen = join(server).get();
        // The hand button sits inside the video layout's floating bottom bar, so it is reached
        // through those containers.
        View hand = screen.findViewById(R.id.videoLayout).findViewById(R.id.ll_float_bottom_bar).findViewById(R.id.linHand);
        assertTrue(visible(hand));
        hand.performClick();
        idle();
        assertTrue(room().isHandUp());
        TextView time = (TextView) hand.findViewById(R.id.txtHandTime);
        // A raised hand starts counting down from 60.
        assertEquals("60", time.getText().toString());

        // Advancing the main looper by 30 seconds runs the countdown's ticks: 60 - 30 leaves "30".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30", time.getText().toString());
        // Another 31 seconds makes 61 in all, past the 60-second limit, so the hand is lowered and
        // its counter hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(room().isHandUp());
        assertFalse(visible(time));
    }

    @Test
    public void micInviteAcceptedOpensTheMic() throws Exception {
        // The permission is granted before the screen opens, so accepting the invitation finds it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LiveActivity screen = join(server).get();
        room().inviteMic(true);
        idle();
        // The invitation appears as a dialog; its decor view is searched for both the prompt text
        // and the accept button.
        View dialog = latestDialog().getWindow().getDecorView();
        assertTrue(textOf(dialog).contains(screen.getString(R.string.gs_reminder_open_mic_normal)));
        clickText(dialog, screen.getString(R.string.gs_accept_mic_open));
        // The answer room() stored for the mic invitation, keyed by INVITE_MIC.
        assertEquals(Boolean.TRUE, room().getInviteAnswer(NativePlayer.INVITE_MIC));
        assertTrue(room().isMicOpen());
        assertEquals(screen.getString(R.string.gs_audio_opened), latestToast());
        assertTrue(visible(screen.findViewById(R.id.pad_mic_rel)));
    }

    @Test
    public void cameraInviteAcceptedOpensTheCameraAndItsPreview() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LiveActivity screen = join(server).get();
        room().inviteCamera(true);
        idle();
        View dialog = latestDialog().getWindow().getDecorView();
        assertTrue(textOf(dialog).contains(screen.getString(R.string.gs_reminder_open_camera_normal)));
        // The camera invitation's accept button carries the same gs_accept_mic_open label as the
        // mic one.
        clickText(dialog, screen.getString(R.string.gs_accept_mic_open));
        assertEquals(Boolean.TRUE, room().getInviteAnswer(NativePlayer.INVITE_CAMERA));
        assertTrue(room().isCameraOpen());
        View preview = screen.findViewById(R.id.receiver_mode_localvideo_rl);
        assertTrue(visible(preview));
        assertTrue(preview.getLayoutParams().width != 1);

        // a tap on the preview's close mark turns the camera off
        int[] close = new int[2];
        // The close mark's position is read, and the tap goes to the preview itself rather than to
        // a click on the mark.
        preview.findViewById(R.id.receiverLocalVideoCloseIv).getLocationOnScreen(close);
        tap(preview, close[0], close[1]);
        idle();
        assertFalse(room().isCameraOpen());
    }

    @Test
    public void lineSwitchFromTheMoreMenu() throws Exception {
        LiveActivity screen = join(server).get();
        // The join lands on line bj01; the row labelled 广州线路 moves it to gz01 and hides the line
        // list.
        assertEquals("bj01", room().getIdcId());
        more(screen, R.id.txtNetSwitch);
        View lines = screen.findViewById(R.id.gs_ly_idc);
        assertTrue(visible(lines));
        clickText(lines, "广州线路");
        assertEquals("gz01", room().getIdcId());
        assertFalse(visible(lines));
    }

    @Test
    public void problemReportNeedsAChoiceAndIsUploaded() throws Exception {
        LiveActivity screen = join(server).get();
        more(screen, R.id.txtDiagnose);
        final Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        View form = dialog.getWindow().getDecorView();
        View commit = form.findViewById(R.id.gs_btn_diagnose_commit);
        // Commit starts disabled and stays so until a problem is chosen.
        assertFalse(commit.isEnabled());

        // "other" with a blank note is still no choice
        clickText(form, screen.getString(R.string.diagnose_others));
        ((EditText) form.findViewById(R.id.et_diagnose_other_txt)).setText("   ");
        // A note of spaces only counts as blank, so "other" alone does not enable commit.
        assertFalse(commit.isEnabled());

        clickText(form, screen.getString(R.string.diagnose_black_screen));
        assertTrue(commit.isEnabled());
        // The log count is taken before commit, so the new entry is found at index before.
        int before = server.getLogs().size();
        commit.performClick();
        // The upload does not finish at once; the dialog closing marks its end.
        waitFor("the report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        // Exactly one log is added, and its desc param carries the app tag and then the chosen
        // problem, each in square brackets.
        assertEquals(before + 1, server.getLogs().size());
        assertTrue(server.getLogs().get(before).params.get("desc")
                .contains("[e学堂Android][" + screen.getString(R.string.diagnose_black_screen) + "]"));
    }
}
