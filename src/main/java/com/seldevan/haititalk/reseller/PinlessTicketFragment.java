/*
 * Shows the receipt of a pinless recharge by copying the invoice, creation time, phone, country
 * and amount from the static ticket into text views. The welcome text and button label are
 * translated into the account's language. The button goes back to a new, empty pinless form
 * through MainActivity's static instance.
 */
package com.seldevan.haititalk.reseller;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldevan.haititalk.reseller.SDK.DAL.Translator;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Topups.TicketInformation;

public class PinlessTicketFragment extends Fragment {
    /**
     * Must be set before this fragment's view is created. It stays set, so the view can be created
     * again, e.g. when the device is rotated.
     */
    public static TicketInformation ticket = null;

    TextView txtInvoice=null;
    TextView txtCreated=null;
    TextView txtCountry=null;
    TextView txtAmount=null;
    TextView txtPhone=null;
    TextView txtPinlessWelcome=null;
    TextView invoiceLabel=null;
    TextView phoneLabel=null;
    TextView countryLabel=null;
    TextView productLabel=null;
    TextView amountLabel=null;
    AppCompatButton btnOtherTime=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_pinless_ticket, container, false);

        txtInvoice=(TextView)rootView.findViewById(R.id.txtInvoice);
        // ticket must be non-null here.
        txtInvoice.setText(ticket.invoice);

        // Each ticket value is shown as the ticket holds it, with no formatting in this method.
        txtCreated=(TextView)rootView.findViewById(R.id.txtCreated);
        txtCreated.setText(ticket.iCreated);

        txtPhone=(TextView)rootView.findViewById(R.id.txtPhone);
        txtPhone.setText(ticket.phone);

        txtCountry=(TextView)rootView.findViewById(R.id.txtCountry);
        txtCountry.setText(ticket.country);

        txtAmount=(TextView)rootView.findViewById(R.id.txtAmount);
        txtAmount.setText(ticket.amount);

        txtPinlessWelcome=(TextView)rootView.findViewById(R.id.txtPinlessWelcome);
        // The welcome text is translated using its untranslated layout text as the key, so the
        // layout must hold the text that Translator knows.
        txtPinlessWelcome.setText(Translator.Get(txtPinlessWelcome.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang));

        btnOtherTime=(AppCompatButton)rootView.findViewById(R.id.btnSendOtherPinless);
        // The button label is translated the same way, from its layout text into the account's
        // language.
        btnOtherTime.setText(Translator.Get(btnOtherTime.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang));

        // Tapping the button replaces this receipt with a new PinlessFragment. ticket keeps its
        // value, so the same receipt can be shown again later.
        btnOtherTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getInstance()._setUpPinless();
            }
        });

        return rootView;
    }

}
