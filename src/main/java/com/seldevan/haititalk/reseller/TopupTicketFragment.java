/*
 * Shows a receipt for a completed top-up, read from the static ticket that must be assigned before
 * the view is created. onCreateView copies the ticket fields into text views and translates each
 * label, using the layout text as the key and the account language. It then wires buttons that
 * start a new top-up or switch the amount between the ticket's own string and a local-currency
 * conversion. The two private style methods restyle that button pair after each switch.
 */
package com.seldevan.haititalk.reseller;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldevan.haititalk.reseller.SDK.DAL.Translator;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Topups.TicketInformation;

import java.text.DecimalFormat;

public class TopupTicketFragment extends Fragment {

    /**
     * Shared across instances and read only in onCreateView and the click handlers, so it must be
     * non-null before this fragment's view is built.
     */
    public static TicketInformation ticket = null;
    TextView txtInvoice = null;
    TextView txtCreated = null;
    TextView txtCountry = null;
    TextView txtAmount = null;
    TextView txtProduct = null;
    TextView txtDelivery = null;
    TextView txtPhone = null;
    TextView txtPinlessWelcome = null;
    TextView invoiceLabel = null;
    TextView createdLabel = null;
    TextView phoneLabel = null;
    TextView countryLabel = null;
    TextView productLabel = null;
    TextView amountLabel = null;
    TextView deliveryLabel = null;
    AppCompatButton btnOtherTime = null;
    AppCompatButton btnUSD = null;
    AppCompatButton btnLocal = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_topup_ticket, container, false);
        txtInvoice = (TextView) rootView.findViewById(R.id.txtInvoice);
        txtInvoice.setText(ticket.invoice);
        txtCreated = (TextView) rootView.findViewById(R.id.txtCreated);
        txtCreated.setText(ticket.iCreated);
        txtPhone = (TextView) rootView.findViewById(R.id.txtPhone);
        txtPhone.setText(ticket.phone);
        txtCountry = (TextView) rootView.findViewById(R.id.txtCountry);
        txtCountry.setText(ticket.country);
        txtAmount = (TextView) rootView.findViewById(R.id.txtAmount);
        txtAmount.setText(ticket.amount);
        txtProduct = (TextView) rootView.findViewById(R.id.txtProduct);
        txtProduct.setText(ticket.product);
        txtDelivery = (TextView) rootView.findViewById(R.id.txtDelivery);
        txtDelivery.setText(ticket.deliveryAmount);
        txtPinlessWelcome = (TextView) rootView.findViewById(R.id.txtPinlessWelcome);
        // The layout's default text is the translation key, so these lines must run before
        // anything else changes the view's text.
        txtPinlessWelcome.setText(Translator.Get(txtPinlessWelcome.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang));


        invoiceLabel = (TextView) rootView.findViewById(R.id.invoiceLabel);
        // Every label gets ": " after its translation, while the welcome text and the send-other
        // button do not.
        invoiceLabel.setText(Translator.Get(invoiceLabel.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang)+": ");

        createdLabel = (TextView) rootView.findViewById(R.id.createdLabel);
        createdLabel.setText(Translator.Get(createdLabel.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang)+": ");

        phoneLabel = (TextView) rootView.findViewById(R.id.phoneLabel);
        phoneLabel.setText(Translator.Get(phoneLabel.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang)+": ");

        countryLabel = (TextView) rootView.findViewById(R.id.countryLabel);
        countryLabel.setText(Translator.Get(countryLabel.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang)+": ");

        productLabel = (TextView) rootView.findViewById(R.id.productLabel);
        productLabel.setText(Translator.Get(productLabel.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang)+": ");

        amountLabel = (TextView) rootView.findViewById(R.id.amountLabel);
        amountLabel.setText(Translator.Get(amountLabel.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang)+": ");

        deliveryLabel = (TextView) rootView.findViewById(R.id.deliveryLabel);
        deliveryLabel.setText(Translator.Get(deliveryLabel.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang)+": ");

        // Clears the static ticket of the pinless receipt fragment, not this class's own ticket.
        PinlessTicketFragment.ticket = null;

        btnOtherTime = (AppCompatButton) rootView.findViewById(R.id.btnSendOtherPinless);
        btnUSD = (AppCompatButton) rootView.findViewById(R.id.btnUSD);
        btnLocal = (AppCompatButton) rootView.findViewById(R.id.btnLocal);


        // With no local currency on the account, both switch buttons are hidden and only the
        // ticket's own amount string is ever shown.
        if(HaititalkResellerApp.getInstance().getAccountInfo().currency.equals("")){
            btnLocal.setVisibility(View.GONE);
            btnUSD.setVisibility(View.GONE);
            btnUSD.setEnabled(false);
        }else{
            // The local button is labelled with the account's currency code, and the other button
            // starts disabled because the ticket's own amount is what is on screen.
            btnLocal.setText(HaititalkResellerApp.getInstance().getAccountInfo().currency);
            btnUSD.setEnabled(false);
        }

        btnOtherTime.setText(Translator.Get(btnOtherTime.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang));
        btnOtherTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance()._setUpTopups();
            }
        });

        btnLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the chosen button and enabling the other keeps exactly one of the pair
                // clickable, so each press toggles the view.
                btnLocal.setEnabled(false);
                btnUSD.setEnabled(true);
                _setStyleLocal();

                // Takes the text before the first space of the ticket amount as a number and
                // scales it by the account rate. For example, "10 X" with rate 3.5 gives 35.0, and
                // Double.valueOf throws if that first token is not numeric.
                double f = Double.valueOf(ticket.amount.split(" ")[0]) * HaititalkResellerApp.getInstance().getAccountInfo().currencyValue;
                // Keeps at least two and at most four decimals, so 35.0 prints as "35.00" and
                // 3.08642 prints as "3.0864".
                DecimalFormat df = new DecimalFormat("0.00##");
                txtAmount.setText(df.format(f)+" "+HaititalkResellerApp.getInstance().getAccountInfo().currency);

            }
        });

        btnUSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnUSD.setEnabled(false);
                btnLocal.setEnabled(true);
                _setStyleUsd();
                // Restores the unconverted ticket string rather than converting back, so repeated
                // toggling cannot build up rounding error.
                txtAmount.setText(ticket.amount);
            }
        });


        return rootView;
    }

    /**
     * Gives both buttons the same text appearance and swaps their two background colours, marking
     * the disabled button as the current choice.
     */
    private void _setStyleUsd() {
        btnUSD.setTextAppearance(HaititalkResellerApp.getInstance(), R.style.txtDisableTicketButton);
        btnUSD.setBackgroundColor(Color.parseColor("#dedede"));
        btnLocal.setTextAppearance(HaititalkResellerApp.getInstance(), R.style.txtDisableTicketButton);
        btnLocal.setBackgroundColor(Color.parseColor("#ff0099cc"));
    }

    /**
     * Mirror of _setStyleUsd, with the two background colours swapped.
     */
    private void _setStyleLocal() {
        btnLocal.setTextAppearance(HaititalkResellerApp.getInstance(), R.style.txtDisableTicketButton);
        btnLocal.setBackgroundColor(Color.parseColor("#dedede"));
        btnUSD.setTextAppearance(HaititalkResellerApp.getInstance(), R.style.txtDisableTicketButton);
        btnUSD.setBackgroundColor(Color.parseColor("#ff0099cc"));
    }
}
