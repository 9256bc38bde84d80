/*
 * Builds LoginActivity on its own and checks that its form shows while the app fetches the
 * translator and the two-entry menu from the backend.
 */
package com.seldevan.haititalk.reseller;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends StandInTest {

    @Test
    public void launcherShowsLoginAndLoadsTranslatorAndMenu() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertNotNull(login.findViewById(R.id.txtLogin));
        assertNotNull(login.findViewById(R.id.txtPassword));
        assertNotNull(login.findViewById(R.id.btnLogin));
        // The backend logs each call as namespace/action -> response_code, so this line means
        // getTranslator was answered with 200.
        waitUntil(() -> HaititalkResellerApp.getInstance().menu.size() == 2
                && backend.log.contains("Utility/getTranslator -> 200"));
        assertEquals("Support", HaititalkResellerApp.getInstance().menu.get(0).name);
        assertTrue(HaititalkResellerApp.getInstance().menu.get(0).url.startsWith(backend.baseUrl()));
    }
}
