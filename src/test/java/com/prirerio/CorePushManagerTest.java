/*
 * Drives the push manager singleton against a local token API server. It plays Google services by
 * broadcasting REGISTRATION answers and running the intent service each one starts. The tests
 * check when REGISTER and UNREGISTER are sent, that tokens reach and leave the server, the toast
 * for a refused token, and the retry after an unreachable server.
 */
package com.prirerio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tokenapi.TokenApiServer;

@RunWith(RobolectricTestRunner.class)
public class CorePushManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance serves every test, so setUp restores the key and sender id that a test may
     * change.
     */
    private final CorePushManager manager = CorePushManager.getInstance();
    private TokenApiServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url() then reports.
        server = new TokenApiServer(0);
        System.setProperty("corepush.api.url", server.url());
        manager.setConfigKey("key1");
        manager.setSenderId("sender1");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("corepush.api.url");
    }

    /** Plays Google services: broadcasts a REGISTRATION answer and runs the service it starts. */
    private void answer(String extra, String value) {
        // The category matches the package, so the app's receiver takes the broadcast. Idling
        // delivers it, the service it started is run by hand, and a second idle lets the
        // main-thread work it posts, such as the toast, run.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("com.prirerio").putExtra(extra, value));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(CorePushIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registTokenAndRemoveTokenSendTheirRequests() {
        manager.registToken(app);
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("sender1", register.getStringExtra("sender"));
        manager.removeToken(app);
        // No token is held yet, so removeToken sends nothing.
        assertNull(shadowOf(app).getNextStartedService());

        answer("registration_id", "token1");
        manager.registToken(app);
        // A token already stored on the server means no second REGISTER.
        assertNull(shadowOf(app).getNextStartedService());
        manager.removeToken(app);
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void registrationAndRemovalReachTheTokenApi() {
        answer("registration_id", "token1");
        assertEquals(java.util.Set.of("token1"), server.tokens.get("key1"));
        assertNull(ShadowToast.getLatestToast());

        manager.removeToken(app);
        // Drops the UNREGISTER request; the answer below plays its reply.
        shadowOf(app).getNextStartedService();
        answer("unregistered", "com.prirerio");
        assertTrue(server.tokens.get("key1").isEmpty());
    }

    @Test
    public void aRefusedTokenShowsTheAlert() {
        // Without a key the server answers status 1, which shows up here as a toast.
        manager.setConfigKey(null);
        answer("registration_id", "token1");
        assertTrue(server.tokens.isEmpty());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anUnreachableTokenApiIsTriedAgain() {
        // With the server down the token is never stored, yet no alert shows, and registToken asks
        // for a token again.
        server.stop();
        answer("registration_id", "token1");
        assertNull(ShadowToast.getLatestToast());
        manager.registToken(app);
        assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
    }
}
