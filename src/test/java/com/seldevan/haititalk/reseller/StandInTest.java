/*
 * Gives each test a new backend and the helpers the screen tests share: logging in through the
 * real LoginActivity, following the activity it starts, waiting on the main looper for network
 * answers, and reading views of MainActivity and its navigation drawer. Only waitUntil, login,
 * next and main wait; select and sellPinless return after one idle at most, so callers wait for
 * any network result themselves.
 */
package com.seldevan.haititalk.reseller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh stand-in backend on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    /**
     * Replaced before each test, so balances, sales, pending codes and invoice numbers never carry
     * over from one test to the next.
     */
    protected StandInBackend backend;

    @Before
    public void startBackend() throws IOException {
        // Port 0 lets the OS pick a free port; the property is set before the test builds any
        // activity.
        backend = new StandInBackend(0, "stubs/backend/seed.json");
        System.setProperty("haititalk.sdk.url", backend.url());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Lets the main looper run, where Volley answers, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // A condition that never holds fails after about 15 seconds instead of hanging the run; it
        // is checked before the deadline, so one that holds late still passes.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                // Sleeping gives the request threads time to answer between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Opens the launcher, waits for its menu, and logs in. */
    protected LoginActivity login(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waiting for both menu entries makes sure the launcher's startup calls were answered
        // before the login click.
        waitUntil(() -> HaititalkResellerApp.getInstance().menu.size() == 2);
        ((TextView) login.findViewById(R.id.txtLogin)).setText(user);
        ((TextView) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Starts the activity that the given one asked for, once it has. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Peeking waits without consuming; getNextStartedActivity then takes the intent off the
        // queue, so a later call sees the next one.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the intent hands its extras to the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in on a known device and waits for the catalogue and the dashboard's total. */
    protected MainActivity main(String user, String password) {
        MainActivity main = next(login(user, password), MainActivity.class);
        // Tests start only after both the two-country catalogue and the dashboard count have
        // arrived.
        waitUntil(() -> main.getCountries().size() == 2 && !text(main, R.id.txtTotalTransactions).isEmpty());
        return main;
    }

    protected static NavigationView nav(MainActivity main) {
        return (NavigationView) main.findViewById(R.id.nav_view);
    }

    protected static void select(MainActivity main, int itemId) {
        main.onNavigationItemSelected(nav(main).getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the pinless recharge form with a Haitian number and sends it. */
    protected static void sellPinless(MainActivity main, String amount) {
        select(main, R.id.nav_pinless_recharge);
        PinlessFragment form = (PinlessFragment) screen(main);
        form.txtPhone.setText("50937001234");
        form.txtAmount.setText(amount);
        main.findViewById(R.id.btnRechargePinless).performClick();
    }

    protected static Fragment screen(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String header(MainActivity main, int id) {
        return ((TextView) nav(main).getHeaderView(0).findViewById(id)).getText().toString();
    }
}
