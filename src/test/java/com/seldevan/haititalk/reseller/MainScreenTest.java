/*
 * Drives MainActivity after a real login against StandInBackend and checks what each account sees:
 * header figures, menu language and which entries show, the week's sales on the dashboard, the
 * payment screen, device codes its agents asked for, menu entries opened as pages, and drawer and
 * sign-out handling. Each test gets a fresh backend, so credit, dues and sales start from the same
 * values every run. Labels are Spanish for the master account and Creole for the agent account.
 */
package com.seldevan.haititalk.reseller;

import android.os.Looper;
import android.util.Base64;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends StandInTest {

    @Test
    public void masterSeesItsAccountInSpanishWithPendingCodes() {
        MainActivity main = main("master", "master123");
        Menu menu = nav(main).getMenu();

        assertEquals("Marie Jean-Baptiste", header(main, R.id.nav_agent_name));
        assertEquals("marie@example.com", header(main, R.id.nav_agent_email));
        assertEquals("500.0", header(main, R.id.nav_agent_credit_avaliable));
        assertEquals("-120.0", header(main, R.id.nav_agent_balance_due));
        assertEquals("Crédito Disponible", header(main, R.id.avaliableLabel));
        assertEquals("Tablero", menu.findItem(R.id.nav_dashboard).getTitle().toString());
        // Index 6 is positional, so adding or reordering menu items changes which entry this
        // reads.
        assertEquals("Soporte", menu.getItem(6).getTitle().toString());
        assertTrue(menu.findItem(R.id.nav_pending_codes).isVisible());
    }

    @Test
    public void prepaidAgentSeesCreoleWithoutDueOrPendingCodes() {
        MainActivity main = main("agent", "agent123");
        Menu menu = nav(main).getMenu();

        assertEquals("Tablo de bò", menu.findItem(R.id.nav_dashboard).getTitle().toString());
        assertEquals("Rapò", menu.getItem(7).getTitle().toString());
        // The prepaid agent's due field is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, nav(main).getHeaderView(0).findViewById(R.id.nav_agent_balance_due).getVisibility());
        assertFalse(menu.findItem(R.id.nav_pending_codes).isVisible());
    }

    @Test
    public void dashboardCountsTheWeeksSalesAndListsThem() {
        MainActivity main = main("master", "master123");
        assertEquals("0", text(main, R.id.txtTotalTransactions));
        assertEquals("Total de Transacciones", text(main, R.id.totalTransactionsLabel));

        // The wait on the header credit (500.0 - 5 = 495.0) makes sure the sale is recorded before
        // the dashboard asks again for this week's transactions.
        sellPinless(main, "5");
        waitUntil(() -> header(main, R.id.nav_agent_credit_avaliable).equals("495.0"));
        select(main, R.id.nav_dashboard);
        // Reopening the dashboard fetches again; the backend counts only this account's sales
        // since Monday, so the total goes from 0 to 1.
        waitUntil(() -> text(main, R.id.txtTotalTransactions).equals("1"));
        assertEquals("$ 495.0", text(main, R.id.txtAvailable));
        // The backend adds a sale to what a non-PREPAY account owes, so 120 + 5 = 125.
        assertEquals("$ 125.0", text(main, R.id.txtBalanceDue));

        main.findViewById(R.id.btnViewTransactions).performClick();
        // Idling the main looper lets the fragment change posted by the click run before the
        // screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main) instanceof TransactionsFragment);
        ListView list = (ListView) main.findViewById(R.id.listTransactions);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Pinless Haiti", ((TextView) row.findViewById(R.id.txtProduct)).getText().toString());
        assertEquals("5.00 USD", ((TextView) row.findViewById(R.id.txtAmount)).getText().toString());
    }

    @Test
    public void makePaymentShowsTheBalanceDue() {
        MainActivity main = main("master", "master123");

        select(main, R.id.nav_card);

        assertTrue(screen(main) instanceof PaymentInformationFragment);
        assertEquals("$ 120.0", text(main, R.id.txtBalanceDue));
        assertEquals("Saldo Adeudado", text(main, R.id.balanceDueLabel));
    }

    @Test
    public void masterSeesTheCodesItsAgentsAskedFor() {
        // An agent logging in on a device it has not registered is sent to VerifyCodeActivity, and
        // the backend logs the SMS with the new code as a line starting "SMS to".
        next(login("newagent", "new123"), VerifyCodeActivity.class);
        String sms = backend.log.stream().filter(line -> line.startsWith("SMS to")).findFirst().get();
        MainActivity main = main("master", "master123");

        // The backend lists a pending code only for agents whose owner id matches the masterID
        // sent, so the single row is the agent that just asked.
        select(main, R.id.nav_pending_codes);

        TableLayout table = (TableLayout) main.findViewById(R.id.tableCodes);
        waitUntil(() -> table.getChildCount() == 1);
        TableRow row = (TableRow) table.getChildAt(0);
        assertEquals("Rose Louis", ((TextView) row.getChildAt(0)).getText().toString());
        // The backend puts the code in place of {{code}} in the SMS text, so this check holds only
        // while the code ends that text.
        assertTrue(sms.endsWith(((TextView) row.getChildAt(1)).getText().toString()));
    }

    @Test
    public void menuEntryPostsUidAndTokenToItsPage() {
        MainActivity main = main("agent", "agent123");

        // Item 6 of the agent's menu is an entry from Utility/getMenu, which shows its page in
        // ExternalFragment.
        main.onNavigationItemSelected(nav(main).getMenu().getItem(6));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen(main) instanceof ExternalFragment);
        ShadowWebView.LoadData load = shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadData();
        // Base64, since a data URL's text ends at its first "#"
        assertEquals("base64", load.encoding);
        String page = new String(Base64.decode(load.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(page.contains("action='" + backend.baseUrl() + "/page/support'"));
        assertTrue(page.contains("name='uid' value='2'"));
        // The backend's page handler answers 200 only when auth equals the token of the agent with
        // that uid.
        assertTrue(page.contains("name='auth' value='tk-2-51d9e0'"));
    }

    @Test
    public void backClosesTheDrawerAndSignOutReturnsToLogin() {
        MainActivity main = main("agent", "agent123");
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);

        main.onBackPressed();
        // Closing animates, so the loop steps the drawer's scroller with computeScroll until it
        // reports closed; the back press closes only the drawer and leaves the activity running.
        waitUntil(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertFalse(main.isFinishing());

        // Signing out has to start LoginActivity and finish this activity.
        shadowOf(main).clickMenuItem(R.id.action_singout);
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }
}
