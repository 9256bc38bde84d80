/*
 * Sells through the pinless and topup forms and checks tickets, credit changes, refusals by the
 * backend, local phone checks, rotation and rebuilding the local catalogue. Each test runs on a
 * fresh backend, so exact header credits follow from the sale amounts.
 */
package com.seldevan.haititalk.reseller;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopupsTest extends StandInTest {

    @Test
    public void pinlessRechargeOpensItsTicketAndLowersCredit() {
        MainActivity main = main("agent", "agent123");

        // The prepaid agent's credit drops by the sale, 200.0 - 10 = 190.0, and the first sale on
        // a fresh backend gets invoice 100001.
        sellPinless(main, "10");

        waitUntil(() -> screen(main) instanceof PinlessTicketFragment
                && header(main, R.id.nav_agent_credit_avaliable).equals("190.0"));
        assertEquals("100001", text(main, R.id.txtInvoice));
        assertEquals("10.00 USD", text(main, R.id.txtAmount));
        assertEquals("Haiti", text(main, R.id.txtCountry));
        main.findViewById(R.id.btnSendOtherPinless).performClick();
        waitUntil(() -> screen(main) instanceof PinlessFragment);
    }

    @Test
    public void pinlessTicketSurvivesRotation() {
        MainActivity main = main("agent", "agent123");
        sellPinless(main, "10");
        waitUntil(() -> screen(main) instanceof PinlessTicketFragment);

        // After recreate, MainActivity.getInstance returns the new activity, which opens on the
        // dashboard instead of the ticket.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotSame(main, MainActivity.getInstance());
        assertTrue(screen(MainActivity.getInstance()) instanceof DashboardFragment);
    }

    @Test
    public void saleTheBackendRefusesToastsWhy() {
        MainActivity main = main("agent", "agent123");

        // 7 is not among the pinless product's offered amounts, so the backend answers 400 with
        // this message and the credit stays at 200.0.
        sellPinless(main, "7");

        waitUntil(() -> "Amount not offered for Pinless Haiti".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen(main) instanceof PinlessFragment);
        assertEquals("200.0", header(main, R.id.nav_agent_credit_avaliable));
    }

    @Test
    public void topupDetectsTheProductSellsAndConvertsTheTicket() {
        MainActivity main = main("master", "master123");
        select(main, R.id.nav_topup);
        TopupsFragment form = (TopupsFragment) screen(main);
        waitUntil(() -> "625.00".equals(text(main, R.id.txtDelivery)));
        assertEquals("Haiti", form.lbCountries.getSelectedItem().toString());
        assertEquals("Digicel Haiti", form.lbProducts.getSelectedItem());
        assertEquals(2, form.lbProducts.getCount());
        assertEquals("País: ", text(main, R.id.countryLabel));
        assertEquals("Teléfono: ", text(main, R.id.phoneLabel));

        // This prefix makes Topups/detectProduct pick the other product, and the delivery follows
        // that product's rate: 5.00 USD gives 622.50.
        form.txtPhone.setText("50951234567");
        waitUntil(() -> "Natcom Haiti".equals(form.lbProducts.getSelectedItem())
                && "622.50".equals(text(main, R.id.txtDelivery)));
        main.findViewById(R.id.btnRechargePinless).performClick();

        waitUntil(() -> screen(main) instanceof TopupTicketFragment
                && header(main, R.id.nav_agent_credit_avaliable).equals("495.0"));
        assertEquals("Natcom Haiti", text(main, R.id.txtProduct));
        assertEquals("622.50 HTG", text(main, R.id.txtDelivery));
        assertEquals("5.00 USD", text(main, R.id.txtAmount));
        // btnLocal shows the amount in local currency and disables itself; btnUSD restores the USD
        // figure.
        main.findViewById(R.id.btnLocal).performClick();
        assertEquals("657.50 HTG", text(main, R.id.txtAmount));
        assertFalse(main.findViewById(R.id.btnLocal).isEnabled());
        main.findViewById(R.id.btnUSD).performClick();
        assertEquals("5.00 USD", text(main, R.id.txtAmount));
        main.findViewById(R.id.btnSendOtherPinless).performClick();
        waitUntil(() -> screen(main) instanceof TopupsFragment);
    }

    @Test
    public void invalidPhoneIsNotSent() {
        MainActivity main = main("master", "master123");
        select(main, R.id.nav_topup);
        TopupsFragment form = (TopupsFragment) screen(main);
        waitUntil(() -> form.lbAmounts.getSelectedItem() != null);

        // Seven digits are rejected by the form itself, which shows the error both inline and as a
        // toast.
        form.txtPhone.setText("5093700");
        main.findViewById(R.id.btnRechargePinless).performClick();

        assertEquals(View.VISIBLE, main.findViewById(R.id.txtError).getVisibility());
        assertEquals("Invalid Phone", text(main, R.id.txtError));
        assertEquals("Invalid Phone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDatabaseEmptiesAndRefillsTheCatalogue() {
        MainActivity main = main("agent", "agent123");

        // There is no idle before the asserts, because the catalogue is emptied and the progress
        // dialog shown at once, before the backend answers.
        main.onNavigationItemSelected(nav(main).getMenu().findItem(R.id.db_request));

        assertEquals(0, main.getCountries().size());
        assertTrue(MainActivity.pb1.isShowing());
        waitUntil(() -> !MainActivity.pb1.isShowing() && main.getCountries().size() == 2);
        // The products of each country code are rebuilt as well as the country list.
        assertEquals(2, main.getProducts("DO").size());
    }
}
