/*
 * Shows a code field and a Verify button. A click opens a non-cancelable progress dialog and sends
 * the device ID, user name, password and typed code through Agent. The public methods below are
 * what the reply side can call on this activity, and the dialog stays up until dismissProgress
 * runs.
 */
package com.seldevan.haititalk.reseller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.haititalk.reseller.SDK.DAL.Agent;

/**
 * Entry of the code the backend sent by SMS for a new device. Agent.responseSubmitVerificationCode
 * reports back here.
 */
public class VerifyCodeActivity extends AppCompatActivity {
    public static final String TAG = "VERIFYCODE_HT";

    private ProgressDialog pb1;
    private TextView txtCode = null;
    private AppCompatButton btnVerify = null;

    /**
     * One Agent bound to this activity, reused for every click.
     */
    private Agent _agentObj = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);

        txtCode = (TextView) findViewById(R.id.txtCode);
        btnVerify = (AppCompatButton) findViewById(R.id.btnVerify);

        pb1 = new ProgressDialog(this);

        _agentObj = new Agent(this);

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pb1.setTitle("Access");
                pb1.setMessage("Validating Code");
                // Not cancelable, so the user can't send a second code while one is being checked;
                // only dismissProgress closes it.
                pb1.setCancelable(false);
                pb1.show();

                HaititalkResellerApp app = HaititalkResellerApp.getInstance();
                // Credentials come from the app singleton at click time, so they must already be
                // stored there when this activity is used.
                _agentObj.submitVerificationCode(app.getDeviceID(), app.getUserName(), app.getPassword(), txtCode.getText().toString());
            }
        });
    }

    public void dismissProgress() {
        pb1.dismiss();
    }

    public void toast(String m) {
        Log.d(TAG, "TOAST CALLED");
        Toast.makeText(this, m, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens MainActivity as LoginActivity.deviceOK does, with no way Back.
     */
    public void goToMain() {
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the task before MainActivity starts, so
        // nothing is left below it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
        finish();
    }
}
