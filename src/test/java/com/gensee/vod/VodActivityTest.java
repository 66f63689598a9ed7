/*
 * Tests VodActivity, the replay screen, against the local server, opened the two ways the app
 * opens it. One way is a portal page calling the GSEClassApi JavaScript bridge; the other is
 * GSLive.startLive with PlayParams of play type "vod". Both record a start intent, and openStarted
 * builds VodActivity from that intent. openReplay then waits until VodPlayer.current() leaves
 * STATE_OPENING and idles the looper, so each test begins on a settled screen. The tests cover the
 * tab panels, document full screen and back, the speed menu, and the more menu with its log upload
 * and customer service page.
 */
package com.gensee.vod;

import static com.gensee.TestSupport.freshApp;
import static com.gensee.TestSupport.idle;
import static com.gensee.TestSupport.nextStarted;
import static com.gensee.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.core.GSLive;
import com.gensee.entity.PlayParams;
import com.gensee.eschool.R;
import com.gensee.eschool.api.GSEClassApi;
import com.gensee.player.VodPlayer;
import com.gensee.stub.LocalServer;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.VodActivity;
import com.gensee.ui.webview.BaseWebViewActivity;
import com.gensee.utils.PreferUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The replay screen, opened the ways the app opens it, against the site login of the
 * local server (rooms of stubs/data/rooms.json).
 */
@RunWith(RobolectricTestRunner.class)
public class VodActivityTest {
    /**
     * Room number passed to openReplay by the panel and menu tests.
     */
    private static final String ROOM = "20240002";

    /**
     * Local server from freshApp; it serves the room data and records log uploads.
     */
    private LocalServer server;

    @Before
    public void setUp() {
        server = freshApp();
    }

    @Test
    public void portalReplayCommandOpensReplay() throws Exception {
        // A stored school code lets PagesActivity load that school's portal.
        PreferUtil.getIns().putString("KEY_SCHOOL_CODE", "10001");
        final PagesActivity pages = Robolectric.buildActivity(PagesActivity.class).setup().get();
        final WebView[] web = new WebView[1];
        waitFor("the portal web view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The portal web view is added as the first child of the webView1 container only
                // after loading, so it is polled for until it exists.
                web[0] = (WebView) ((ViewGroup) pages.findViewById(R.id.webView1)).getChildAt(0);
                return web[0] != null;
            }
        });
        // The shadow hands back the object registered under the name "GSEClassApi", so invoke is
        // called just as page script would call it.
        GSEClassApi api = (GSEClassApi) shadowOf(web[0]).getJavascriptInterface("GSEClassApi");
        // The JSON points the domain at the local server's port, so the replay data comes from
        // there; cmd 4 is the command this test treats as replay.
        api.invoke("{\"cmd\":4,\"serviceType\":\"training\",\"nickname\":\"lin\",\"domain\":\"127.0.0.1:"
                + server.getPort() + "\",\"number\":\"20240001\",\"password\":\"123456\"}");
        // Idling runs the main-looper work the bridge posted, so the VodActivity start is recorded
        // before openStarted reads it.
        shadowOf(Looper.getMainLooper()).idle();

        VodActivity vod = openStarted();
        // The title is filled only when the room's data arrives, so it is polled for.
        waitForTitle(vod, "初二数学：一次函数");
        assertEquals(vod.getString(R.string.vod_playing), text(vod, R.id.txtVodState));
        assertEquals(VodPlayer.STATE_PLAYING, VodPlayer.current().getState());
        assertEquals(View.VISIBLE, vod.findViewById(R.id.imgSwitchScreen).getVisibility());
    }

    @Test
    public void tabsShowTheirPanels() throws Exception {
        // An empty join password is passed for this room.
        VodActivity vod = openReplay(ROOM, "");
        View doc = vod.findViewById(R.id.docLayout);
        View chat = vod.findViewById(R.id.vodChatLayout);
        View qa = vod.findViewById(R.id.vodQaLayout);
        // Tab 1 is selected at start and its document panel is shown.
        assertTrue(vod.findViewById(R.id.lyTab1).isSelected());
        assertEquals(View.VISIBLE, doc.getVisibility());

        // Each tab click hides the panel shown before, shows its own and moves the selected state.
        vod.findViewById(R.id.lyTab2).performClick();
        assertEquals(View.GONE, doc.getVisibility());
        assertEquals(View.VISIBLE, chat.getVisibility());
        assertTrue(vod.findViewById(R.id.lyTab2).isSelected());
        assertFalse(vod.findViewById(R.id.lyTab1).isSelected());

        vod.findViewById(R.id.lyTab3).performClick();
        assertEquals(View.GONE, chat.getVisibility());
        assertEquals(View.VISIBLE, qa.getVisibility());

        // Going from tab 3 straight back to tab 1 must also hide the question panel, not only the
        // chat panel.
        vod.findViewById(R.id.lyTab1).performClick();
        assertEquals(View.VISIBLE, doc.getVisibility());
        assertEquals(View.GONE, qa.getVisibility());
    }

    @Test
    public void docFullScreenAndBack() throws Exception {
        VodActivity vod = openReplay(ROOM, "");
        View title = vod.findViewById(R.id.titleLayout);
        View bar = vod.findViewById(R.id.rightBar);
        // A tap on the document view shows the right bar.
        vod.findViewById(R.id.vodDocView).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Full screen hides the title, the video and the tabs, selects the switch icon and asks
        // for landscape.
        vod.findViewById(R.id.imgSwitchScreen).performClick();
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.GONE, vod.findViewById(R.id.videoLayout).getVisibility());
        assertEquals(View.GONE, vod.findViewById(R.id.midTabs).getVisibility());
        assertTrue(vod.findViewById(R.id.imgSwitchScreen).isSelected());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, vod.getRequestedOrientation());

        // the bar hides after 3 s; a tap brings it back with the title
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, bar.getVisibility());
        vod.findViewById(R.id.vodDocView).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, title.getVisibility());

        // The first back only leaves full screen and restores portrait; the second back finishes
        // the screen.
        vod.onBackPressed();
        assertFalse(vod.isFinishing());
        assertEquals(View.VISIBLE, vod.findViewById(R.id.videoLayout).getVisibility());
        assertEquals(View.VISIBLE, vod.findViewById(R.id.midTabs).getVisibility());
        assertFalse(vod.findViewById(R.id.imgSwitchScreen).isSelected());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, vod.getRequestedOrientation());

        vod.onBackPressed();
        assertTrue(vod.isFinishing());
    }

    @Test
    public void speedMenuTicksAndAppliesTheRate() throws Exception {
        VodActivity vod = openReplay(ROOM, "");
        // A tap on the video shows the video bar, which holds the speed label opened next.
        vod.findViewById(R.id.vodVideoView).performClick();
        assertEquals(View.VISIBLE, vod.findViewById(R.id.vodVideoBar).getVisibility());

        PopupWindow menu = openSpeedMenu(vod);
        // The 1.0x tick is selected by default.
        assertTrue(menu.getContentView().findViewById(R.id.speed_rate10_iv).isSelected());
        // Choosing 1.5x closes the menu, sets the player speed and relabels it "1.5X"; a delta of
        // 0 requires exactly 1.5f.
        menu.getContentView().findViewById(R.id.speed_rate15_ly).performClick();
        assertFalse(menu.isShowing());
        assertEquals(1.5f, VodPlayer.current().getSpeed(), 0f);
        assertEquals("1.5X", text(vod, R.id.txtVodSpeed));

        // On reopening, the tick has moved to 1.5x, so the menu follows the current rate.
        menu = openSpeedMenu(vod);
        assertTrue(menu.getContentView().findViewById(R.id.speed_rate15_iv).isSelected());
        assertFalse(menu.getContentView().findViewById(R.id.speed_rate10_iv).isSelected());
    }

    @Test
    public void moreMenuDiagnoseUploadsLogAndServiceOpensPage() throws Exception {
        VodActivity vod = openReplay(ROOM, "");
        // The count before the upload marks the index where the new upload will appear.
        final int logsBefore = server.getLogs().size();
        openMoreMenu(vod).findViewById(R.id.txtDiagnose).performClick();
        Dialog diagnose = ShadowDialog.getLatestDialog();
        assertTrue(diagnose.isShowing());
        // Two exit options are ticked before commit; the upload's desc must include the text of
        // the replay one.
        diagnose.findViewById(R.id.iv_diagnose_exit_app).performClick();
        diagnose.findViewById(R.id.iv_diagnose_exit_app_vod).performClick();
        diagnose.findViewById(R.id.gs_btn_diagnose_commit).performClick();
        // The upload goes over HTTP off the main thread, so the server's log list is polled until
        // it grows.
        waitFor("the log upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getLogs().size() > logsBefore;
            }
        });
        LocalServer.Upload upload = server.getLogs().get(logsBefore);
        assertTrue(upload.params.get("desc").contains(vod.getString(R.string.diagnose_exit_app_vod)));

        openMoreMenu(vod).findViewById(R.id.txtCustomService).performClick();
        // Customer service opens BaseWebViewActivity at the server's base URL plus
        // /customservice.html.
        Intent page = shadowOf(vod).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/customservice.html", page.getStringExtra(BaseWebViewActivity.KEY_URL));
    }

    // ------------------------------------------------------------------ helpers

    /** The screen GSLive.startLive opens (from a screen) for a replay of the given room, waited for. */
    private VodActivity openReplay(String number, String joinPwd) throws Exception {
        PlayParams params = new PlayParams();
        params.setDomain("127.0.0.1:" + server.getPort());
        params.setNumber(number);
        params.setServiceType(ServiceType.TRAINING);
        params.setNickName("lin");
        params.setJoinPwd(joinPwd);
        // The play type "vod" makes startLive open the replay screen.
        params.setPlay_type("vod");
        // startLive starts the next screen from an activity; a bare Activity built and set up here
        // serves as that caller.
        GSLive.getIns().startLive(Robolectric.buildActivity(Activity.class).setup().get(), params);
        VodActivity vod = openStarted();
        // Leaving STATE_OPENING covers both playing and failure, so a failed open does not hang
        // here; the tests' own checks catch it.
        waitFor("the replay to open or fail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return VodPlayer.current().getState() != VodPlayer.STATE_OPENING;
            }
        });
        // Idling runs UI updates posted when the state changed, before the test reads views.
        idle();
        return vod;
    }

    /**
     * The next start intent must be for VodActivity and is used to build it, so its extras reach
     * the screen.
     */
    private static VodActivity openStarted() {
        Intent intent = nextStarted();
        assertNotNull("no screen started", intent);
        assertEquals(VodActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VodActivity.class, intent).setup().get();
    }

    private static void waitForTitle(final VodActivity vod, final String title) throws Exception {
        waitFor("the title " + title, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.equals(text(vod, R.id.txtTitle));
            }
        });
    }

    private static PopupWindow openSpeedMenu(VodActivity vod) {
        vod.findViewById(R.id.txtVodSpeed).performClick();
        // The menu is found as the latest popup window the application recorded, and it must be
        // showing.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    private static View openMoreMenu(VodActivity vod) {
        vod.findViewById(R.id.imgMore).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }

    private static String text(VodActivity vod, int id) {
        return text((TextView) vod.findViewById(id));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
