/*
 * Checks that booting makes the app open its login screen and that its base URL points at the
 * PlatformServer started on a free port for this test.
 */
package com.obravia.tandablue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.obravia.tandablue.activity.UserLoginActivity;
import com.obravia.tandablue.utils.http.Urls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppServices;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsAtLoginScreenPointedAtTheConfiguredServer() throws Exception {
        AppServices services = AppServices.fromSeed();
        PlatformServer server = services.register(new PlatformServer());
        try {
            int port = server.start(0);
            // Boot writes the port and app key into the app's server settings and returns the
            // screen once the app stops moving between screens.
            Activity screen = AppStart.boot(port, services.getAppKey());
            assertEquals(UserLoginActivity.class, screen.getClass());
            assertFalse(screen.isFinishing());
            // Urls.BASE is expected to be the loopback origin plus the services path, built from
            // the prefs that boot wrote.
            assertEquals("http://127.0.0.1:" + port + AppServices.SERVICES, Urls.BASE);
        } finally {
            server.stop();
        }
    }
}
