/*
 * Covers the outcomes of the sign-in screen as shown on its progress button. An empty username or
 * password is asked for and the button resets. A repository that answers 404 means the account is
 * not found, no server means a network error, and a body the password cannot decrypt means a wrong
 * password. After every test no pro status may have been granted, neither in memory nor in the
 * stored isPro file.
 */
package com.zalbera.login;

import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zalbera.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

import stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private HttpServer server;

    @After
    public void stopServer() {
        // Some tests start no server, so the field can be null.
        if (server != null) {
            server.stop(0);
        }
        assertFalse(ProStatus.isPro());
        assertNotEquals("true", FileStore.readFile(RuntimeEnvironment.getApplication(), "isPro"));
    }

    private ProgressButton signIn(String username, String password, String shown) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ProgressButton button = activity.findViewById(R.id.login);
        button.performClick();
        // The sign-in works off the main thread, so the looper runs until the button shows the
        // expected text.
        Host.idleUntil(shown, () -> shown.equals(button.getText().toString()));
        return button;
    }

    @Test
    public void anEmptyFieldIsAskedForAndTheButtonComesBack() throws Exception {
        ProgressButton button = signIn("", "", "请输入账号");
        // The button goes back to its sign-in label by itself, and idleUntil allows up to 150
        // rounds of 100 ms of looper time for that.
        Host.idleUntil("the reset after 3 s", () -> "登陆".equals(button.getText().toString()));
        // The click is repeated each round until one of them empties the button's text, which
        // marks a new sign-in starting.
        Host.idleUntil("the button to empty as it signs in again", () -> {
            button.performClick();
            return button.getText().length() == 0;
        });
        signIn("someone", "", "请输入密码");
    }

    @Test
    public void aRefusedAccountIsNotFound() throws Exception {
        server = StandInServer.start();
        signIn("someone", "0123456789abcdef", "账号不存在");
    }

    @Test
    public void noServerIsANetworkError() throws Exception {
        // No server is started, so the connection to the fixed port fails.
        signIn("someone", "0123456789abcdef", "网络错误");
    }

    @Test
    public void aBodyThePasswordCannotDecryptIsAWrongPassword() throws Exception {
        // A server built here on the same port answers 200 with a fixed body on every path,
        // instead of the repository's 404.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", StandInServer.PORT), 0);
        server.createContext("/", exchange -> {
            byte[] body = "bm90IGEgY2lwaGVy".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        signIn("someone", "0123456789abcdef", "密码错误");
    }
}
