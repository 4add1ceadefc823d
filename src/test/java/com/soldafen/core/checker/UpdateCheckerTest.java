/*
 * Checks the update check at start against the local server. Launching the card screen must raise
 * a dialog whose web view holds the served changelog file, and that dialog's positive button must
 * open the served download link. A checker given the served version code itself must post nothing.
 * The server starts before each test and stops after it, so each test gets a fresh server on the
 * same port.
 */
package com.soldafen.core.checker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.soldafen.core.R;
import com.sun.net.httpserver.HttpServer;
import com.zalbera.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private HttpServer server;

    @Before
    public void startStandIn() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopStandIn() {
        // Stopping with a delay of 0 frees the fixed port at once, so the next test's start can
        // bind it again.
        server.stop(0);
    }

    @Test
    public void aNewerServedVersionOffersTheUpdateAtStart() throws Exception {
        Host.launchCardScreen();
        // The check runs off the main thread, so the loop keeps running the main looper until a
        // dialog appears.
        Host.idleUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本", shadowOf(dialog).getTitle().toString());
        WebView webView = dialog.findViewById(R.id.webview);
        // The lines are joined with no separator, so the expected text drops the file's line
        // breaks before it is compared with the data given to the web view.
        assertEquals(String.join("", Files.readAllLines(Paths.get("stubs/update/com.zalbera.comments.html"))),
                shadowOf(webView).getLastLoadDataWithBaseURL().data);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:8765/apk/com.zalbera.comments"), view.getData());
    }

    @Test
    public void theServedVersionItselfOffersNothing() throws Exception {
        // The version code is read from the same JSON file the server serves, so the test follows
        // that file when it changes.
        int served = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/update/com.zalbera.comments.json")), "UTF-8")).getInt("currentVersionCode");
        Handler handler = new Handler(Looper.getMainLooper());
        // run() is called on the test thread rather than on a new thread, so its outcome is
        // settled before the assertion.
        new UpdateChecker(RuntimeEnvironment.getApplication(), served, handler).run();
        // A dialog would be posted to this handler.
        assertFalse(handler.hasMessages(0));
    }
}
