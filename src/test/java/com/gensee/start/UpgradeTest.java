/*
 * Checks the upgrade step of WelcomeActivity: it compares the version in the local server's
 * version file with the app's own and shows an offer dialog when the server's is newer. setUp
 * resets the app, stores consent so no privacy dialog interferes, and opens JoinSelectActivity so
 * a running screen exists for the offer. startFromLauncher launches the welcome screen, runs its
 * delayed start and confirms that it went to the join choice. The tests then wait for the offer,
 * which arrives from an HTTP thread, or check after a pause that none appears.
 */
package com.gensee.start;

import static com.gensee.start.StartSupport.clickText;
import static com.gensee.start.StartSupport.dialogShown;
import static com.gensee.start.StartSupport.freshApp;
import static com.gensee.start.StartSupport.latestDialog;
import static com.gensee.start.StartSupport.nextStarted;
import static com.gensee.start.StartSupport.textOf;
import static com.gensee.start.StartSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gensee.eschool.R;
import com.gensee.stub.LocalServer;
import com.gensee.ui.WelcomeActivity;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.utils.FileUtil;
import com.gensee.utils.PreferUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.zip.ZipFile;

/**
 * The start's upgrade check against the version file. The app runs already (the
 * join choice is open) when the launcher starts it again, so the offer has a screen to show on.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * freshApp returns this local server; each test sets the served version through its data
     * before launching.
     */
    private LocalServer server;
    /**
     * The already running join choice screen serves as the Context for string resources and for
     * the cache directory.
     */
    private JoinSelectActivity open;

    @Before
    public void setUp() {
        server = freshApp();
        PreferUtil.getIns().putBoolean("KEY_POLICY_AGREE", true);
        open = Robolectric.buildActivity(JoinSelectActivity.class).setup().get();
    }

    private void startFromLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        // Running the looper 500 ms ahead fires the delayed start; with consent stored and no
        // school code, the target is the join choice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(JoinSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void newerVersionIsOfferedAndItsApkDownloaded() throws Exception {
        server.getData().app.version = "2.1.9";
        startFromLauncher();
        // The version reply comes from an HTTP thread, so the dialog is polled for rather than
        // expected right after the launch.
        waitFor("the upgrade offer", dialogShown());
        assertTrue(textOf(latestDialog()).contains(open.getString(R.string.gs_upgrade_msg)));

        // Clicking the upgrade-now text starts the download; the installer intent is waited for
        // because it starts only after the file is written.
        clickText(latestDialog(), open.getString(R.string.gs_upgrade_now));
        Intent install = StartSupport.waitForStarted("the installer");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download lands as eschool.apk in the "upgrade" cache subdirectory; opening it as a
        // ZipFile fails unless it is a readable archive.
        File apk = new File(FileUtil.getCachDir(open, "upgrade"), "eschool.apk");
        ZipFile zip = new ZipFile(apk);
        // The entry's uncompressed size ties the file to the archive the server serves.
        assertEquals(5, zip.getEntry("version.txt").getSize());
        zip.close();
    }

    @Test
    public void versionPartsCompareAsNumbers() throws Exception {
        // Compared as strings, "10" sorts before "8"; an offer for 2.1.10 over 2.1.8 appears only
        // if each part is compared as a number, 10 > 8.
        server.getData().app.version = "2.1.10";
        startFromLauncher();
        waitFor("the upgrade offer", dialogShown());
        assertTrue(textOf(latestDialog()).contains(open.getString(R.string.gs_upgrade_msg)));
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        server.getData().app.version = "2.1.8";
        startFromLauncher();
        // the answer comes from another thread: give it time, then nothing may show
        Thread.sleep(1000);
        // Running the main looper shows any dialog the reply posted, so the null check below is
        // meaningful.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(latestDialog());
    }
}
