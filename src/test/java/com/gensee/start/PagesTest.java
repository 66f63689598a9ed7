/*
 * Tests the portal screen and the commands its page sends through the GSEClassApi bridge. Each
 * test opens PagesActivity for the school code stored in setUp, waits until the web view records a
 * loaded URL, and then calls invoke with the JSON a page would send. Answers to the page arrive as
 * javascript: URLs, so the tests read ShadowWebView's last loaded URL. They also check started
 * intents, PreferUtil and the logs the local server received. The pages, web and api fields are
 * set by openPortal and always refer to the most recent portal opened.
 */
package com.gensee.start;

import static com.gensee.start.StartSupport.clickText;
import static com.gensee.start.StartSupport.freshApp;
import static com.gensee.start.StartSupport.latestDialog;
import static com.gensee.start.StartSupport.nextStarted;
import static com.gensee.start.StartSupport.waitFor;
import static com.gensee.start.StartSupport.waitForDialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.core.GSLive;
import com.gensee.entity.LoginInfoEntity;
import com.gensee.entity.PlayParams;
import com.gensee.eschool.R;
import com.gensee.eschool.api.GSEClassApi;
import com.gensee.eschool.wxapi.WXPayEntryActivity;
import com.gensee.stub.LocalServer;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.VodActivity;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.ui.join.NumberJoinActivity;
import com.gensee.ui.view.DiagnoseDialog;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.upload.LogProperty;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The school's portal and the page's bridge commands. No page runs in the
 * web view here, so each test sends the JSON the page would send through GSEClassApi.invoke.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private LocalServer server;
    private PagesActivity pages;
    private ShadowWebView web;
    private GSEClassApi api;

    @Before
    public void setUp() {
        server = freshApp();
        // PagesActivity builds its portal URL from this stored code, which gives the
        // /portal/10001/ path asserted below.
        PreferUtil.getIns().putString("KEY_SCHOOL_CODE", "10001");
    }

    /** Opens the portal of the stored school and waits until its page loads. */
    private void openPortal() throws Exception {
        pages = Robolectric.buildActivity(PagesActivity.class).setup().get();
        // The web view is looked for as the first child of the webView1 container. The wait keeps
        // polling until that child exists and has loaded a URL.
        waitFor("the portal page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = ((ViewGroup) pages.findViewById(R.id.webView1)).getChildAt(0);
                web = view == null ? null : shadowOf((WebView) view);
                return web != null && web.getLastLoadedUrl() != null;
            }
        });
        // The bridge is fetched under the same name the page would use, so api is the very object
        // a page would call.
        api = (GSEClassApi) web.getJavascriptInterface("GSEClassApi");
    }

    /**
     * Pay answers are only awaited, never read right after the call, so this polls until the last
     * loaded URL is a javascript: call to onPayResp that contains the given text.
     */
    private void waitForPageCall(final String part) throws Exception {
        waitFor("the page call " + part, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = web.getLastLoadedUrl();
                return url.startsWith("javascript:onPayResp(") && url.contains(part);
            }
        });
    }

    @Test
    public void portalLoadsStoredSchoolsPage() throws Exception {
        openPortal();
        // The loaded URL is the school's portal page with appversion appended. Command 9 returns
        // the same version string, and the footer shows it with a v prefix.
        assertEquals(server.getBaseUrl() + "/portal/10001/index.html?appversion=2.1.8", web.getLastLoadedUrl());
        assertEquals(View.GONE, pages.findViewById(R.id.ll_main_loading).getVisibility());
        assertEquals(View.GONE, pages.findViewById(R.id.loadErrView).getVisibility());
        assertNotNull(api);
        assertEquals("2.1.8", api.invoke("{\"cmd\":9}"));
        assertEquals("v2.1.8", ((TextView) pages.findViewById(R.id.tvVersionName)).getText().toString());
    }

    @Test
    public void unknownStoredSchoolLeadsBackToCodeEntry() throws Exception {
        PreferUtil.getIns().putString("KEY_SCHOOL_CODE", "closed-school");
        pages = Robolectric.buildActivity(PagesActivity.class).setup().get();
        // the school service's own message
        waitForDialogText("closed-school");

        // Confirming the school service's error returns the user to code entry and finishes the
        // portal.
        clickText(latestDialog(), pages.getString(R.string.gs_sure_1));
        assertEquals(NumberJoinActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(pages.isFinishing());
    }

    @Test
    public void loadRetryReloadsAndShowsErrorViewWhenPageNeverFinishes() throws Exception {
        openPortal();
        // A retry click reloads exactly once and disables the retry view. No page ever reports
        // finishing, and 15 seconds of main-looper time brings the error view back, visible and
        // enabled.
        pages.findViewById(R.id.loadErrView).performClick();
        assertEquals(1, web.getReloadInvocations());
        assertFalse(pages.findViewById(R.id.loadErrView).isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(View.VISIBLE, pages.findViewById(R.id.loadErrView).getVisibility());
        assertTrue(pages.findViewById(R.id.loadErrView).isEnabled());
    }

    @Test
    public void loginIsStoredAndLogoutReturnsToJoinChoice() throws Exception {
        openPortal();
        // Command 1 with result 1 stores the token and user id under KEY_LOGIN_INFO and also sets
        // the screen's username.
        api.invoke("{\"cmd\":1,\"result\":\"1\",\"token\":\"tk\",\"userId\":\"42\",\"extra\":\"e\",\"username\":\"lin\"}");
        LoginInfoEntity login = (LoginInfoEntity) PreferUtil.getIns().getObject("KEY_LOGIN_INFO");
        assertEquals("tk", login.getToken());
        assertEquals("42", login.getUserId());
        assertEquals("lin", pages.getLoginInfoEntity().getUsername());
        // the next start hands the login to the page
        openPortal();
        // Reopening appends the stored login after appversion, as token, userId and extra in that
        // order.
        assertEquals(server.getBaseUrl() + "/portal/10001/index.html?appversion=2.1.8&token=tk&userId=42&extra=e",
                web.getLastLoadedUrl());

        // exitTo 2 clears the stored login and hides the bottom bar while keeping the portal open.
        // The idle lets the posted work run before the checks.
        api.invoke("{\"cmd\":2,\"exitTo\":\"2\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PreferUtil.getIns().getObject("KEY_LOGIN_INFO"));
        assertEquals(View.GONE, pages.findViewById(R.id.bottom_ly).getVisibility());

        // exitTo 1 goes further: it opens the join choice screen and finishes the portal.
        api.invoke("{\"cmd\":2,\"exitTo\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JoinSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(pages.isFinishing());
    }

    @Test
    public void playCommandsOpenLiveAndReplayScreens() throws Exception {
        openPortal();
        // Command 3 answers "0" and starts LiveActivity. The value webcast maps to
        // ServiceType.WEBCAST, the numeric userId 7 arrives as a long, and loginAccout is the key
        // read for the login account.
        assertEquals("0", api.invoke("{\"cmd\":3,\"serviceType\":\"webcast\",\"nickname\":\"lin\",\"domain\":\"127.0.0.1:8080\","
                + "\"number\":\"2001\",\"password\":\"jp\",\"userId\":7,\"loginAccout\":\"acc\",\"loginPwd\":\"pw\"}"));
        Intent live = nextStarted();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        PlayParams params = (PlayParams) live.getSerializableExtra("GS_INIT_PARAM");
        assertEquals("live", params.getPlay_type());
        assertEquals("127.0.0.1:8080", params.getDomain());
        assertEquals("2001", params.getNumber());
        assertEquals(ServiceType.WEBCAST, params.getServiceType());
        assertEquals("acc", params.getLoginAccount());
        assertEquals(7L, params.getUserId());

        // Command 4 opens the replay screen. With no nickname from the page and no stored login,
        // the nickname is generated with the eSchool_ prefix.
        api.invoke("{\"cmd\":4,\"serviceType\":\"training\",\"domain\":\"127.0.0.1:8080\",\"number\":\"3001\"}");
        Intent vod = nextStarted();
        assertEquals(VodActivity.class.getName(), vod.getComponent().getClassName());
        params = (PlayParams) vod.getSerializableExtra("GS_INIT_PARAM");
        assertEquals("vod", params.getPlay_type());
        assertEquals(ServiceType.TRAINING, params.getServiceType());
        // no nickname from the page and no login: a generated one
        assertTrue(params.getNickName().startsWith("eSchool_"));
    }

    @Test
    public void payResultsReachThePage() throws Exception {
        openPortal();
        // Alipay (billing stand-in): unpaid
        api.invoke("{\"cmd\":5,\"id\":\"order-1\",\"payType\":\"1\",\"orderInfo\":\"app_id=1&biz_content=x\"}");
        // An order with payType 1 is answered to the page with code 6001, together with its
        // payType and the order id it was sent with.
        waitForPageCall("6001");
        assertTrue(web.getLastLoadedUrl().contains("\"payType\":\"1\""));
        assertTrue(web.getLastLoadedUrl().contains("\"orderId\":\"order-1\""));

        // WeChat's answer arrives at WXPayEntryActivity
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // A payment response handed to the entry screen reaches the open portal as an onPayResp
        // call, with payType 2 and the response's errCode as resultCode.
        PayResp resp = new PayResp();
        resp.errCode = -2;
        entry.onResp(resp);
        waitForPageCall("\"resultCode\":\"-2\"");
        assertTrue(web.getLastLoadedUrl().contains("\"payType\":\"2\""));

        // an order the app can't read
        GSLive.getIns().onGotoPay(pages, "{not json");
        // An order string that is not JSON still gets an answer, with code 9999.
        waitForPageCall("9999");
    }

    @Test
    public void errorReportIsUploadedToDiagnoseServer() throws Exception {
        openPortal();
        // the diagnose address comes with a room login
        LogProperty.getIns().setProperty(pages, server.getBaseUrl() + "/log/upload", null);
        // The count taken beforehand lets the wait below notice the new upload even if earlier
        // ones already reached the server.
        final int before = server.getLogs().size();

        // Command 6 opens DiagnoseDialog. Picking an option and committing sends the report to the
        // address set above.
        api.invoke("{\"cmd\":6}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(latestDialog() instanceof DiagnoseDialog);
        latestDialog().findViewById(R.id.iv_diagnose_others).performClick();
        latestDialog().findViewById(R.id.gs_btn_diagnose_commit).performClick();
        waitFor("the uploaded report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getLogs().size() > before;
            }
        });
    }

    @Test
    public void tabChangeChangeSchoolAndBadCommands() throws Exception {
        openPortal();
        View version = pages.findViewById(R.id.tvVersionName);
        // Tab 6 shows the version label and tab 1 hides it. Malformed JSON and the unknown command
        // 42 both return "0" and start nothing.
        api.invoke("{\"cmd\":7,\"tab\":6}");
        assertEquals(View.VISIBLE, version.getVisibility());
        api.invoke("{\"cmd\":7,\"tab\":1}");
        assertEquals(View.GONE, version.getVisibility());
        assertEquals("0", api.invoke("{not json"));
        assertEquals("0", api.invoke("{\"cmd\":42}"));
        assertNull(nextStarted());

        // Command 8 asks for confirmation. Confirming opens the join choice screen, finishes the
        // portal and clears the web view's cache.
        api.invoke("{\"cmd\":8}");
        shadowOf(Looper.getMainLooper()).idle();
        clickText(latestDialog(), pages.getString(R.string.gs_sure_1));
        assertEquals(JoinSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(pages.isFinishing());
        assertTrue(web.wasClearCacheCalled());
    }
}
