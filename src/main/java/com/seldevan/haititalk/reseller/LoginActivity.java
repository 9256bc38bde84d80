/*
 * Login screen that drives a chain of steps through Agent. The button sends the typed credentials
 * to Agent.login. processLoginOK stores the returned account, with the typed password, in the
 * application object and asks Agent to validate this device's id. deviceOK starts MainActivity in
 * a fresh task, while verifyCode and sendDeviceVerification serve the code-verification path. The
 * static instance and progress dialog let code outside this activity call back into it.
 */
package com.seldevan.haititalk.reseller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.haititalk.reseller.SDK.DAL.Agent;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Agent.AccountInfo;

public class LoginActivity extends AppCompatActivity {
    public static final String TAG = "LOGINACTIVITY_HT";

    public static LoginActivity instance;
    public static ProgressDialog pb1;

    private TextView txtLogin = null ;
    private TextView txtPassword = null ;
    private AppCompatButton btnLogin = null;

    private Agent _agentObj = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to come before setContentView, so the window feature is set first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_login);

        txtLogin = (TextView) findViewById(R.id.txtLogin);
        txtPassword = (TextView) findViewById(R.id.txtPassword);
        btnLogin = (AppCompatButton) findViewById(R.id.btnLogin);

        // The dialog is static, and showProgress and dismissProgress both use it, so they only
        // work after onCreate has run.
        pb1 = new ProgressDialog(this);

        _agentObj = new Agent(this);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _login();
            }
        });

        LoginActivity.instance=this;

        // The progress dialog is shown while the translator and menu are requested, then dismissed
        // once those calls return.
        LoginActivity.showProgress("Server","Loading Information");

        Agent a = new Agent(this);

        a.loadTranslator();
        a.loadMenu();

        LoginActivity.dismissProgress();


    }
    public static LoginActivity getInstance(){
        return instance;
    }

    public void toast(String m){
        Log.d(TAG, "TOAST CALLED");
        Toast.makeText(LoginActivity.this, m, Toast.LENGTH_SHORT).show();
    }


    /**
     * Reuses the one dialog, so a second call just replaces its title and message; the back key
     * cannot cancel it.
     */
    public static void showProgress(String title,String message){
        pb1.setTitle(title);
        pb1.setMessage(message);
        pb1.setCancelable(false);
        pb1.show();
    }
    public static void dismissProgress(){
        pb1.dismiss();
    }


    private void _login(){



        showProgress("Login","Validating Credentials");
        _agentObj.login(txtLogin.getText().toString(),txtPassword.getText().toString(),1);


    }

    public void processLoginOK(AccountInfo info){
        Log.d(LoginActivity.TAG,"LOGIN: OK");

        showProgress("Access","Getting Access");

        // The typed password is saved on the account because validateDevice and later getPassword
        // calls read it from there.
        info.password = txtPassword.getText().toString();

        HaititalkResellerApp.getInstance().setAccountInfo(info);
        // The version string is set on the Agent before device validation is requested.
        _agentObj.setVersion(HaititalkResellerApp.versionString);

        showProgress("Access","Validating Device");
        _agentObj.validateDevice(HaititalkResellerApp.getInstance().getDeviceID(),info.userName,info.password);


    }

    public void deviceOK(){


       LoginActivity.dismissProgress();
        Intent i = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes the existing activities from the task, so back from
        // MainActivity cannot return to login.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
        finish();

    }

    public void verifyCode(){
        Intent intent = new Intent(getApplicationContext(), VerifyCodeActivity.class);
        startActivity(intent);
    }

    public void sendDeviceVerification(){
        // Reads the id and credentials from the application object, so it only works after
        // processLoginOK has stored the account.
        _agentObj.requestDeviceValidation(HaititalkResellerApp.getInstance().getDeviceID(), HaititalkResellerApp.getInstance().getUserName(),  HaititalkResellerApp.getInstance().getPassword());
    }
}
