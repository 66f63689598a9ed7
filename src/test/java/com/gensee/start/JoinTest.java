/*
 * Drives the school-code screen against the local server. setUp gives each test a fresh app and a
 * newly built NumberJoinActivity, join types a code and clicks the button, and the StartSupport
 * helpers wait for the next started screen or the dialog that answers. Two tests point
 * ServerAddress.PROPERTY elsewhere, either a dead port or a bare HTTP server, so tearDown has to
 * put it back.
 */
package com.gensee.start;

import static com.gensee.start.StartSupport.freshApp;
import static com.gensee.start.StartSupport.idle;
import static com.gensee.start.StartSupport.latestDialog;
import static com.gensee.start.StartSupport.textOf;
import static com.gensee.start.StartSupport.waitForDialogText;
import static com.gensee.start.StartSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.gensee.entity.SchoolInfoEntity;
import com.gensee.eschool.R;
import com.gensee.net.ServerAddress;
import com.gensee.stub.LocalServer;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.join.NumberJoinActivity;
import com.gensee.utils.PreferUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;

/** Joining a school by its code; the school's portal opens next. */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {
    private LocalServer server;
    private NumberJoinActivity screen;

    @Before
    public void setUp() {
        server = freshApp();
        screen = Robolectric.buildActivity(NumberJoinActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // System properties live for the whole JVM, and noServerShowsConnectError and
        // unreadableReplyShowsTheConnectErrorAlone overwrite this one, so it is pointed back at
        // the local server after every test.
        System.setProperty(ServerAddress.PROPERTY, server.getBaseUrl());
    }

    /**
     * The text is set before the click because an empty field keeps the button disabled, as
     * emptyCodeKeepsJoinDisabled checks.
     */
    private void join(String code) {
        ((EditText) screen.findViewById(R.id.et_school_code)).setText(code);
        screen.findViewById(R.id.tv_num_join).performClick();
    }

    @Test
    public void knownCodeStoresSchoolAndOpensItsPortal() throws Exception {
        join("10001");

        // A known code opens the portal with the code as its school_domain extra, and the join
        // screen finishes. Both the code and the server's school info are stored, and the link is
        // the server base URL plus /portal/10001/index.html.
        Intent next = waitForStarted("the portal");
        assertEquals(PagesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", next.getStringExtra("school_domain"));
        assertTrue(screen.isFinishing());
        assertEquals("10001", PreferUtil.getIns().getString("KEY_SCHOOL_CODE", ""));
        SchoolInfoEntity school = (SchoolInfoEntity) PreferUtil.getIns().getObject("KEY_SCHOOL_INFO");
        assertEquals("示例一中", school.getName());
        assertEquals(server.getBaseUrl() + "/portal/10001/index.html", school.getLink());
        assertFalse(school.isExpire());
    }

    @Test
    public void emptyCodeKeepsJoinDisabled() {
        assertFalse(screen.findViewById(R.id.tv_num_join).isEnabled());
        ((EditText) screen.findViewById(R.id.et_school_code)).setText("1");
        assertTrue(screen.findViewById(R.id.tv_num_join).isEnabled());
        ((EditText) screen.findViewById(R.id.et_school_code)).setText("");
        assertFalse(screen.findViewById(R.id.tv_num_join).isEnabled());
    }

    @Test
    public void unknownCodeShowsInvalidSchoolAndStays() throws Exception {
        join("no-such-school");

        // An unknown code only gets the invalid-school dialog. Nothing is started, and reading the
        // code key returns the empty default, so nothing was stored.
        waitForDialogText(screen.getString(R.string.gs_invalide_school));
        assertFalse(screen.isFinishing());
        assertNull(StartSupport.nextStarted());
        assertEquals("", PreferUtil.getIns().getString("KEY_SCHOOL_CODE", ""));
    }

    @Test
    public void noServerShowsConnectError() throws Exception {
        // a port on this machine where nothing listens
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        join("10001");

        waitForDialogText(screen.getString(R.string.connect_req_connect_failure));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void unreadableReplyShowsTheConnectErrorAlone() throws Exception {
        // a redirect without a Location: no body to read
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system pick a free port, which is read back below through getAddress.
        // Every path answers 302 with no Location header, and -1 tells the server that the reply
        // has no body.
        bare.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            }
        });
        bare.start();
        try {
            System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:" + bare.getAddress().getPort());
            join("10001");
            String error = screen.getString(R.string.connect_req_connect_failure);
            waitForDialogText(error);
            // The short sleep and the idle let any later dialog appear. The check then fails if
            // anything has replaced the connect error.
            Thread.sleep(300);
            idle();
            assertTrue(textOf(latestDialog()).contains(error));
        } finally {
            // Runs even when a wait fails, so the bare server always stops and frees its port.
            bare.stop(0);
        }
    }
}
