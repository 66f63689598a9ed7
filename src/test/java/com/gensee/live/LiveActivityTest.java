/*
 * Drives LiveActivity under Robolectric against a local stub server, one test per area of a
 * phone's live class: joining, leaving, audio, video and document display, tabs, gestures and full
 * screen, and network loss and screen lock. Each test starts from freshApp in setUp and ends with
 * LiveSupport.closeAll in tearDown, which destroys any screen left open and releases the player
 * singleton so the next test starts idle. Tests join through LiveSupport.join, take the stub room
 * from room(), push room events into it, and run the main looper with idle() before checking
 * views, because the room engine posts its callbacks there.
 */
package com.gensee.live;

import static com.gensee.live.LiveSupport.NICK;
import static com.gensee.live.LiveSupport.clickText;
import static com.gensee.live.LiveSupport.dialogShown;
import static com.gensee.live.LiveSupport.freshApp;
import static com.gensee.live.LiveSupport.idle;
import static com.gensee.live.LiveSupport.join;
import static com.gensee.live.LiveSupport.latestDialog;
import static com.gensee.live.LiveSupport.latestToast;
import static com.gensee.live.LiveSupport.network;
import static com.gensee.live.LiveSupport.networkChanged;
import static com.gensee.live.LiveSupport.room;
import static com.gensee.live.LiveSupport.textOf;
import static com.gensee.live.LiveSupport.visible;
import static com.gensee.live.LiveSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.player.NativePlayer;
import com.gensee.player.VideoRate;
import com.gensee.stub.LocalServer;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.LiveActivity;
import com.gensee.view.GSDocViewGx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Watching a live class on a phone, one test per job. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    /**
     * Set fresh for every test by freshApp and handed to join, so each test logs in against newly
     * prepared stub data.
     */
    private LocalServer server;

    @Before
    public void setUp() {
        server = freshApp();
    }

    @After
    public void tearDown() {
        LiveSupport.closeAll();
    }

    /** The bar buttons are looked up inside the bar that holds them. */
    private static View inBar(LiveActivity screen, int barId, int id) {
        // Scoping the lookup first to videoLayout and then to the bar returns the view inside that
        // bar; a plain findViewById on the screen returns the first match in the whole tree.
        return screen.findViewById(R.id.videoLayout).findViewById(barId).findViewById(id);
    }

    /**
     * The event is given straight to the view, so it passes through that view's own touch handling
     * and its children, not through the window.
     */
    private static void touch(View view, int action, float x, float y) {
        // Times come from SystemClock, which Robolectric's paused looper drives, so gesture
        // timeouts measured against it pass only when the test advances the looper.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled only after dispatch returns, so the view has finished handling it.
        event.recycle();
    }

    @Test
    public void joinLogsInEntersTheRoomAndShowsTitleAndClassState() throws Exception {
        LiveActivity screen = join(server).get();

        NativePlayer room = room();
        assertEquals(NICK, room.getNickName());
        assertEquals("6a0e1f2b3c4d5e01", room.getConfId());
        TextView title = (TextView) screen.findViewById(R.id.gs_tv_title);
        assertEquals("初二数学：一次函数", title.getText().toString());
        assertEquals(BaseWatchActivity.LIVE_STATUS_ING, screen.getLiveStatus());
        // Index 2 of getCompoundDrawables is the right-hand drawable; the shadow reports the
        // resource it was loaded from, which identifies the class-state icon.
        assertEquals(R.drawable.eschool_class_ing, shadowOf(title.getCompoundDrawables()[2]).getCreatedFromResId());
        // nothing of the class heard yet: the loading view covers the video
        assertTrue(visible(screen.findViewById(R.id.linLoadView)));

        // publish(false) makes the stub room report the broadcast as paused; idle delivers it
        // before the icon and pause view are checked.
        room.publish(false);
        idle();
        assertEquals(BaseWatchActivity.LIVE_STATUS_PAUSE, screen.getLiveStatus());
        assertEquals(R.drawable.eschool_class_pause, shadowOf(title.getCompoundDrawables()[2]).getCreatedFromResId());
        assertTrue(visible(screen.findViewById(R.id.live_pause_ly)));
    }

    @Test
    public void backAsksThenLeavesAndReleasesTheRoom() throws Exception {
        ActivityController<LiveActivity> controller = join(server);
        LiveActivity screen = controller.get();
        NativePlayer room = room();

        // Back does not leave at once: the exit question dialog appears and the activity is not
        // finishing until it is confirmed.
        screen.findViewById(R.id.imgBack).performClick();
        idle();
        assertTrue(textOf(latestDialog()).contains(screen.getString(R.string.gs_exit_webcast)));
        assertFalse(screen.isFinishing());

        clickText(latestDialog(), screen.getString(R.string.gs_exit));
        assertTrue(screen.isFinishing());
        assertTrue(visible(screen.findViewById(R.id.gs_exit_rel)));

        // The room is checked only after the lifecycle reaches destroy and the looper runs: not
        // joined, listener cleared and the player singleton back to S_IDLE.
        controller.pause().stop().destroy();
        idle();
        assertFalse(room.isJoined());
        assertNull(room.getListener());
        assertEquals(PlayerLive.S_IDLE, PlayerLive.getIns().getLiveStatus());
    }

    @Test
    public void watchVideoAudioDocumentVideoSwitchAndQuality() throws Exception {
        LiveActivity screen = join(server).get();
        NativePlayer room = room();

        // the teacher speaks: audio only
        room.audioLevel(40);
        idle();
        assertTrue(visible(screen.findViewById(R.id.relAudioDef)));
        assertFalse(visible(screen.findViewById(R.id.linLoadView)));

        // the teacher's camera starts
        room.videoBegin();
        // videoBegin alone is not enough here; a first 320 by 240 frame follows before the video
        // view is checked.
        room.videoFrame(320, 240);
        idle();
        assertFalse(visible(screen.findViewById(R.id.relAudioDef)));
        assertTrue(visible(screen.findViewById(R.id.rlVideoView)));
        View videoSwitch = inBar(screen, R.id.ll_float_bottom_bar, R.id.imgVideoSwitch);
        assertTrue(visible(videoSwitch));

        // a tap on the video shows its bottom bar (hand up, video off/on, full screen)
        View bottomBar = screen.findViewById(R.id.videoLayout).findViewById(R.id.ll_float_bottom_bar);
        assertFalse(visible(bottomBar));
        // A down and an up at the same point form a tap on the video view.
        touch(screen.findViewById(R.id.rlVideoView), MotionEvent.ACTION_DOWN, 100, 100);
        touch(screen.findViewById(R.id.rlVideoView), MotionEvent.ACTION_UP, 100, 100);
        // Advancing the looper past the double-tap timeout, plus a 50 ms margin, lets any pending
        // single-tap confirmation run before the bar is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        assertTrue(visible(bottomBar));

        // the student turns the video off
        videoSwitch.performClick();
        idle();
        assertTrue(room.isVideoClosed());
        assertTrue(videoSwitch.isSelected());
        assertTrue(visible(screen.findViewById(R.id.ll_have_no_video)));

        // standard quality
        screen.findViewById(R.id.imgQuality).performClick();
        // getLatestPopupWindow returns the popup the quality click just showed; high quality
        // starts selected.
        PopupWindow quality = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(quality.getContentView().findViewById(R.id.txtQualityHigh).isSelected());
        quality.getContentView().findViewById(R.id.txtQualityNormal).performClick();
        idle();
        // Choosing normal sets the room's rate to RATE_LOW's value and marks the quality button
        // selected.
        assertEquals(VideoRate.RATE_LOW.getValue(), room.getRate());
        assertTrue(screen.findViewById(R.id.imgQuality).isSelected());

        // the teacher opens a document
        assertTrue(visible(screen.findViewById(R.id.relDocDef)));
        // Document id 7 must end up as the doc view's page id, and the empty-document placeholder
        // goes away.
        room.docSwitch(7, "第一章.pdf", 800, 600);
        idle();
        assertFalse(visible(screen.findViewById(R.id.relDocDef)));
        assertEquals(7, ((GSDocViewGx) screen.findViewById(R.id.docView)).getDocPage().getDocId());
    }

    @Test
    public void tabsTipsGesturesFullScreenSmallWindowAndBack() throws Exception {
        ActivityController<LiveActivity> controller = join(server);
        LiveActivity screen = controller.get();
        View docLayout = screen.findViewById(R.id.docLayout);
        View videoLayout = screen.findViewById(R.id.videoLayout);
        assertTrue(visible(docLayout));

        // a system broadcast scrolls over the tabs
        room().broadcast("下课前交作业");
        idle();
        assertTrue(visible(screen.findViewById(R.id.sys_msg_tip_ly)));

        // an upward swipe on the left of the video brightens the screen
        View video = screen.findViewById(R.id.rlVideoView);
        // Starting at x 5 keeps the gesture on the left of the video; the finger rises from y 150
        // to 138 and then to 60, 90 px in all.
        touch(video, MotionEvent.ACTION_DOWN, 5, 150);
        touch(video, MotionEvent.ACTION_MOVE, 5, 138);
        touch(video, MotionEvent.ACTION_MOVE, 5, 60);
        assertTrue(visible(screen.findViewById(R.id.bright_ly)));
        touch(video, MotionEvent.ACTION_UP, 5, 60);
        // After the up event the shared volume and brightness panel is hidden again.
        assertFalse(visible(screen.findViewById(R.id.volume_bright_ly)));

        // the video is on top, so the first tab holds the document
        screen.findViewById(R.id.lyTab2).performClick();
        idle();
        assertTrue(screen.findViewById(R.id.lyTab2).isSelected());
        assertFalse(visible(docLayout));
        screen.findViewById(R.id.lyTab1).performClick();
        idle();
        assertTrue(visible(docLayout));

        // full screen from the video's bar, then the phone turns
        inBar(screen, R.id.ll_float_bottom_bar, R.id.imgSwitchFull).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // The test switches the qualifiers to landscape and delivers the configuration change
        // through the controller, so the activity lays out for landscape.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(screen.getResources().getConfiguration()));
        idle();
        // After the rotation both low bits of getUIMode are set (3 & 3 equals 3).
        assertEquals(3, screen.getUIMode() & 3);
        assertFalse(visible(screen.findViewById(R.id.midTabs)));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, videoLayout.getLayoutParams().height);
        assertFalse(visible(docLayout));

        // the document as a small window over the video
        videoLayout.findViewById(R.id.openSmall).performClick();
        idle();
        // Opening the small window sets bit 8; the document shows narrower than the display.
        assertEquals(8, screen.getUIMode() & 8);
        assertTrue(visible(docLayout));
        assertTrue(docLayout.getLayoutParams().width < screen.getResources().getDisplayMetrics().widthPixels);

        // back leaves the full screen first
        screen.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(screen.getResources().getConfiguration()));
        idle();
        // Mask 9 covers bit 1 and bit 8, so 0 means both bits set earlier are now clear.
        assertEquals(0, screen.getUIMode() & 9);
        assertTrue(visible(screen.findViewById(R.id.midTabs)));
        assertEquals(screen.getResources().getDimensionPixelSize(R.dimen.live_top_height),
                videoLayout.getLayoutParams().height);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void reconnectNetworkSwitchAndScreenLock() throws Exception {
        LiveActivity screen = join(server).get();
        NativePlayer room = room();
        // Audio first hides the loading view, so its return after the drop shows the reconnect.
        room.audioLevel(40);
        idle();

        // the connection drops: loading until the room is back
        room.dropConnection();
        idle();
        assertTrue(PlayerLive.getIns().isReconnecting());
        assertTrue(visible(screen.findViewById(R.id.linLoadView)));
        assertTrue(visible(screen.findViewById(R.id.linloadPb)));
        room.restoreConnection();
        // waitFor polls until joined() holds, since the rejoin's answers are not delivered by idle
        // alone.
        waitFor("the rejoin", LiveSupport.joined());

        // mobile data: the student is told
        network(ConnectivityManager.TYPE_MOBILE);
        // network sets the connection type; networkChanged delivers the change to the screen's
        // receiver.
        networkChanged(screen);
        waitFor("the mobile data dialog", dialogShown());
        // The dialog text is the assertion message, so a failure shows which dialog appeared.
        assertTrue(textOf(latestDialog()), textOf(latestDialog()).contains(screen.getString(R.string.gs_net_4g)));
        latestDialog().dismiss();

        // no network at all
        network(-1);
        networkChanged(screen);
        idle();
        assertTrue(screen.isNoNet());
        assertTrue(visible(screen.findViewById(R.id.linLoadNetDisconnected)));

        // the teacher locks the screens: back only reminds
        room.roomData("screenlock", "1");
        idle();
        assertEquals(screen.getString(R.string.gs_error_screen_locked), latestToast());
        // Clearing the recorded dialogs lets the null check below prove that back under the lock
        // opened no dialog.
        ShadowDialog.reset();
        screen.onBackPressed();
        idle();
        assertEquals(screen.getString(R.string.gs_error_screen_locked), latestToast());
        assertNull(latestDialog());
        assertFalse(screen.isFinishing());
        // "0" lifts the lock, and the toast changes to the unlocked text.
        room.roomData("screenlock", "0");
        idle();
        assertEquals(screen.getString(R.string.gs_error_screen_unlocked), latestToast());
    }
}
