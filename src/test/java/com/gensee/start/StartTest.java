/*
 * Tests the launcher start through WelcomeActivity. On a first start it shows PrivacyPolicyDialog:
 * agreeing stores KEY_POLICY_AGREE and opens JoinSelectActivity, while declining finishes through
 * TmpActivity with a cleared task. When consent and a school code are already stored, the dialog
 * is skipped and PagesActivity opens after a delay. Other tests open the terms and privacy links
 * in the dialog, load BaseWebViewActivity with and without a URL, and use the join choice buttons.
 * setUp gives each test a fresh app, sets the served version to 2.1.8 and marks the process as
 * force killed, so each test starts as a new launch.
 */
package com.gensee.start;

import static com.gensee.start.StartSupport.freshApp;
import static com.gensee.start.StartSupport.latestDialog;
import static com.gensee.start.StartSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.gensee.app.APPAplication;
import com.gensee.eschool.R;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.TmpActivity;
import com.gensee.ui.WelcomeActivity;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.ui.join.NumberJoinActivity;
import com.gensee.ui.join.ScanActivity;
import com.gensee.ui.view.dialog.PrivacyPolicyDialog;
import com.gensee.ui.webview.BaseWebViewActivity;
import com.gensee.utils.PreferUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start from the launcher (privacy consent, join choice), and the exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // the version file names this version: the start's upgrade check offers nothing
        freshApp().getData().app.version = "2.1.8";
        // a new process: WelcomeActivity is the one that marks the app as normally started
        APPAplication.appStatus = APPAplication.APP_FORCE_KILLED;
    }

    /**
     * A MAIN intent with the LAUNCHER category makes the start look like a tap on the app icon;
     * setup() runs the activity through resume.
     */
    private static WelcomeActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
    }

    @Test
    public void firstStartShowsPrivacyDialogAndAgreeingOpensJoinChoice() {
        WelcomeActivity welcome = launch();
        // The version label shows the version with a "v" prefix.
        assertEquals("v2.1.8", ((TextView) welcome.findViewById(R.id.tvVersionName)).getText().toString());
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof PrivacyPolicyDialog);
        assertTrue(dialog.isShowing());

        // The agree button must dismiss the dialog, store consent, start the join choice and
        // finish the welcome screen, all within this one click.
        dialog.findViewById(R.id.privacy_sure).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(PreferUtil.getIns().getBoolean("KEY_POLICY_AGREE"));
        // nextStarted gives the next recorded start intent, so the join choice must be the first
        // screen started after the click.
        assertEquals(JoinSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void nextStartSkipsDialogAndOpensStoredSchoolsPortal() {
        PreferUtil.getIns().putBoolean("KEY_POLICY_AGREE", true);
        PreferUtil.getIns().putString("KEY_SCHOOL_CODE", "10001");

        WelcomeActivity welcome = launch();
        assertNull(latestDialog());
        // Nothing is started yet right after launch, so the portal start is posted with a delay
        // rather than run during setup.
        assertNull(nextStarted());

        // Moving the main looper clock on by 500 ms runs the delayed start; this only shows the
        // delay is at most 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(PagesActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void decliningExitsThroughTmpActivity() {
        WelcomeActivity welcome = launch();
        latestDialog().findViewById(R.id.privacy_cancel).performClick();

        assertTrue(welcome.isFinishing());
        assertFalse(PreferUtil.getIns().getBoolean("KEY_POLICY_AGREE"));
        Intent tmp = nextStarted();
        assertEquals(TmpActivity.class.getName(), tmp.getComponent().getClassName());
        // The flags must be exactly NEW_TASK | CLEAR_TASK, so the whole task is wiped on the way
        // out.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tmp.getFlags());
        // TmpActivity finishes already during setup, so declining leaves no screen open.
        assertTrue(Robolectric.buildActivity(TmpActivity.class, tmp).setup().get().isFinishing());
    }

    @Test
    public void policyLinksOpenTermsAndPrivacyPages() {
        launch();
        TextView policy = latestDialog().findViewById(R.id.privacy_policy_tv);
        Spanned text = (Spanned) policy.getText();
        // Exactly two clickable spans are expected; the first must cover the terms text, and the
        // second is taken as the privacy link and checked by its intent.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("服务协议", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // Each click starts one screen, so the two intents are read back in click order.
        links[0].onClick(policy);
        Intent terms = nextStarted();
        links[1].onClick(policy);
        Intent privacy = nextStarted();

        // The status is set to normal before building a screen directly, as it would be after the
        // welcome screen ran.
        APPAplication.appStatus = APPAplication.APP_NORMAL;
        BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class, terms).setup().get();
        assertEquals("服务协议", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        // The terms intent is actually opened: the title comes from the intent, and the web view
        // loads the intent's URL, checked through the shadow's last loaded URL.
        assertEquals("http://www.vendor.example/terms.html",
                shadowOf((WebView) page.findViewById(R.id.baseWebView)).getLastLoadedUrl());
        // The privacy intent is checked only by its title and URL extras and is not opened.
        assertEquals("隐私政策", privacy.getStringExtra(BaseWebViewActivity.KEY_TITLE));
        assertEquals("http://www.vendor.example/product_privacy.html#school", privacy.getStringExtra(BaseWebViewActivity.KEY_URL));
    }

    @Test
    public void webPageWithoutUrlStaysUnloaded() {
        APPAplication.appStatus = APPAplication.APP_NORMAL;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class);
        BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        // With no URL extra the page never calls loadUrl, so the shadow's last loaded URL stays
        // null.
        assertNull(shadowOf((WebView) page.findViewById(R.id.baseWebView)).getLastLoadedUrl());

        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void joinChoiceOpensScanOrCodeEntry() {
        APPAplication.appStatus = APPAplication.APP_NORMAL;
        JoinSelectActivity select = Robolectric.buildActivity(JoinSelectActivity.class).setup().get();

        select.findViewById(R.id.iv_qr).performClick();
        assertEquals(ScanActivity.class.getName(), nextStarted().getComponent().getClassName());
        select.findViewById(R.id.tv_input_code).performClick();
        assertEquals(NumberJoinActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The join choice stays open after starting either screen, so back returns to it.
        assertFalse(select.isFinishing());
    }
}
