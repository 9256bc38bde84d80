/*
 * Shows a pinless recharge form with a masked phone field, an amount prefilled with 5 and a button
 * that sends the recharge through Topups. The fragment depends on MainActivity's static instance
 * for the Topups context and the user ID, so MainActivity's onCreate must run before it is shown.
 * The welcome text and the button label are translated from their layout text into the account's
 * language.
 */
package com.seldevan.haititalk.reseller;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.reinaldoarrosi.maskededittext.MaskedEditText;
import com.seldevan.haititalk.reseller.SDK.DAL.Topups;
import com.seldevan.haititalk.reseller.SDK.DAL.Translator;

public class PinlessFragment  extends Fragment {

    private   static  final String TAG="PinlessFragment";

    public EditText txtAmount=null;
    public MaskedEditText txtPhone=null;
    private AppCompatButton btnPinlessRecharge=null;

    private TextView txtPinlessWelcome=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pinless, container, false);

        txtAmount = (EditText)rootView.findViewById(R.id.txtAmount);
        btnPinlessRecharge=(AppCompatButton)rootView.findViewById(R.id.btnRechargePinless);
        txtPhone= (MaskedEditText) rootView.findViewById(R.id.txtPhone);
        // A numeric input type brings up a number keyboard for the phone.
        txtPhone.setInputType(InputType.TYPE_CLASS_NUMBER);

        txtAmount.setText("5");

        btnPinlessRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Topups topups = new Topups(MainActivity.getInstance());
                // Pinless recharges always use product code 101. The phone and amount are sent as
                // entered, with no check in this method.
                String product="101";

                topups.send(product,txtPhone.getText(true).toString(),txtAmount.getText().toString(), MainActivity.getInstance().htApp.getUserID());


            }
        });

        txtPinlessWelcome=(TextView)rootView.findViewById(R.id.txtPinlessWelcome);
        txtPinlessWelcome.setText(Translator.Get(txtPinlessWelcome.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang));
        btnPinlessRecharge.setText(Translator.Get(btnPinlessRecharge.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang));



        return rootView;
    }

}
