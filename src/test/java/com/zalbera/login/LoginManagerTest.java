/*
 * Checks the pro restore at start. A stored pro account that the repository refuses must lose pro
 * both in memory and in the stored isPro file, and with nothing stored, pro stays off and "false"
 * is written.
 */
package com.zalbera.login;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.zalbera.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    private Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aStoredProAccountThatTheRepositoryRefusesLosesPro() throws Exception {
        FileStore.writeFile(context, "username", "someone");
        FileStore.writeFile(context, "password", "0123456789abcdef");
        FileStore.writeFile(context, "isPro", "true");
        // The server refuses every account, so the stored credentials are turned down.
        HttpServer server = StandInServer.start();
        try {
            Host.launchCardScreen();
            // The restore runs in the background, so the loop waits until both the in-memory flag
            // and the file read false.
            Host.idleUntil("pro to be turned off",
                    () -> !ProStatus.isPro() && "false".equals(FileStore.readFile(context, "isPro")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withNothingStoredProStaysOff() {
        Host.launchCardScreen();
        assertFalse(ProStatus.isPro());
        // The restore at start stores what it found.
        assertEquals("false", FileStore.readFile(context, "isPro"));
    }
}
