/*
 * Shows the account's balance due, read from the app singleton when the view is created and
 * prefixed with "$ ", under a label translated into the account's language.
 */
package com.seldevan.haititalk.reseller;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldevan.haititalk.reseller.SDK.DAL.Translator;

/**
 * What the account has to pay: its balance due.
 */
public class PaymentInformationFragment extends Fragment {

    TextView balanceDueLabel = null;
    TextView txtBalanceDue = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_information, container, false);

        txtBalanceDue = (TextView) rootView.findViewById(R.id.txtBalanceDue);
        // Read once here, so a later change of the balance shows only when the view is created
        // again.
        txtBalanceDue.setText("$ " + HaititalkResellerApp.getInstance().getBalanceDue());

        balanceDueLabel = (TextView) rootView.findViewById(R.id.balanceDueLabel);
        // The label's text from the layout is the key passed to Translator.Get, together with the
        // account's language.
        balanceDueLabel.setText(Translator.Get(balanceDueLabel.getText().toString(), HaititalkResellerApp.getInstance().getAccountInfo().lang));

        return rootView;
    }
}
