/*
 * Robolectric tests of the login path against a backend whose log the tests read. A known device
 * reaches MainActivity, and a wrong password or a non-JSON page toasts an error. A missing network
 * stops the click, and a new device must enter the SMS code. Most steps are asynchronous, so the
 * tests poll with waitUntil rather than asserting at once.
 */
package com.seldevan.haititalk.reseller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends StandInTest {

    @Test
    public void knownAgentOnKnownDeviceOpensMain() {
        // Counted before the login, so the end can check that the requests' dispatcher threads
        // have stopped and none remain beyond this number.
        long dispatchers = volleyDispatchers();
        MainActivity main = next(login("agent", "agent123"), MainActivity.class);

        // The agent name in the navigation header shows that the account was loaded.
        assertEquals("Jean Pierre", header(main, R.id.nav_agent_name));
        // Once from the login, before validateDevice on the same Agent, and once from MainActivity
        waitUntil(() -> Collections.frequency(backend.log, "Agent 2 runs mobile version SEPT2020") == 2);
        // Each call's request queue stops once its reply is in
        waitUntil(() -> volleyDispatchers() <= dispatchers);
    }

    @Test
    public void wrongPasswordToastsTheBackendMessage() {
        LoginActivity login = login("agent", "wrong");

        waitUntil(() -> "Invalid user name or password".equals(ShadowToast.getTextOfLatestToast()));
        // No next activity was started, so the user stays on the login screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void pageInPlaceOfTheBackendToastsTheError() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html><body>Service Unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
            // Status 200 with an HTML body, so the error has to come from the body, which is not
            // JSON, rather than from the status.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        // Set before the activity is built, so the login request goes to this page.
        System.setProperty("haititalk.sdk.url", "http://127.0.0.1:" + page.getAddress().getPort() + "/");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ((TextView) login.findViewById(R.id.txtLogin)).setText("agent");
        ((TextView) login.findViewById(R.id.txtPassword)).setText("agent123");
        login.findViewById(R.id.btnLogin).performClick();

        waitUntil(() -> "Error Detected While Connecting With The Server. Try Again Later.".equals(ShadowToast.getTextOfLatestToast()));
        page.stop(0);
    }

    @Test
    public void withoutNetworkLoginToastsIt() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Cleared after setup so that only the click sees no network; Utils.isNetworkAvailable
        // reads null info as offline.
        shadowOf(manager).setActiveNetworkInfo(null);

        ((TextView) login.findViewById(R.id.txtLogin)).setText("agent");
        login.findViewById(R.id.btnLogin).performClick();

        // Checked without waiting: no request goes out, so the toast is already shown when the
        // click returns.
        assertEquals("Not Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newDeviceIsVerifiedWithTheSmsCode() {
        VerifyCodeActivity verify = next(login("newagent", "new123"), VerifyCodeActivity.class);
        String code = smsCode();
        TextView txtCode = (TextView) verify.findViewById(R.id.txtCode);

        // A six-digit code sure to differ from the one sent: "111111" if the SMS code is "000000",
        // otherwise "000000".
        txtCode.setText(code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.btnVerify).performClick();
        waitUntil(() -> "Invalid Code. Try Again".equals(ShadowToast.getTextOfLatestToast()));

        txtCode.setText(code);
        verify.findViewById(R.id.btnVerify).performClick();
        MainActivity main = next(verify, MainActivity.class);
        assertEquals("Rose Louis", header(main, R.id.nav_agent_name));
    }

    /** The live request threads of Volley's queues. */
    private static long volleyDispatchers() {
        // Scans every thread of the JVM, so live dispatchers of any queue are counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** The code of the SMS that the stand-in printed in place of sending it. */
    private String smsCode() {
        for (String line : backend.log) {
            if (line.startsWith("SMS to 50937000003: Haititalk: verification Code: ")) {
                // The code is the last space-separated token, so a line ending "Code: 123456"
                // gives "123456".
                String code = line.substring(line.lastIndexOf(' ') + 1);
                assertTrue(code.matches("[0-9]{6}"));
                return code;
            }
        }
        throw new AssertionError("no SMS in " + backend.log);
    }
}
