/*
 * Sends agent login, device-verification, balance, pending-code, menu and translator requests to
 * the backend through Http, and handles each reply in the public callback named in the execute
 * call. Http finds that callback by reflection as a public method taking one Response, so a
 * renamed or mismatched callback fails with only a log line. Several callbacks cast the stored
 * context to LoginActivity or VerifyCodeActivity, so an Agent must be built with the activity
 * whose flow it drives. Parsed results go to app-wide holders: HaititalkResellerApp's menu list,
 * the static Translator dictionary, PendingCodesFragment and MainActivity.
 */
package com.seldevan.haititalk.reseller.SDK.DAL;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldevan.haititalk.reseller.HaititalkResellerApp;
import com.seldevan.haititalk.reseller.LoginActivity;
import com.seldevan.haititalk.reseller.MainActivity;
import com.seldevan.haititalk.reseller.PendingCodesFragment;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Agent.AccountBalance;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Agent.AccountInfo;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Agent.PendingCode;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Menu.MenuItem;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Response;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Translator.TranslatorDictionary;
import com.seldevan.haititalk.reseller.VerifyCodeActivity;

import java.util.ArrayList;

public class Agent {

    public static final String TAG = "SDK.DAL.AGENT";
    private Response _response  = null;
    private Http _http = null;
    /**
     * Kept for the reply handlers, which cast it to the activity that started the request.
     */
    private Context currentContex = null;


    /**
     * One shared Http instance carries the parameters for the request methods that use it. They
     * build up across calls and are reset when a reply or a failure comes back.
     */
    public Agent( Context context) {
        this._response = new Response();

        this._http = new Http(context);
        this.currentContex = context;
    }

    public void updateBalance( String userID ) {
        this._http.addParam("userID",userID);

        // The reply reaches responseAccountInformation, which changes MainActivity's balance only
        // on code 200.
        this._http.execute("Agent","accountInformation","responseAccountInformation",this);
    }

    public void loadMenu(  ) {
        // A fresh HttpResponseArray per load keeps this request's parameters apart from the shared
        // _http map; responseMenu then casts the reply body to a JsonArray.
        HttpResponseArray httpArray = new HttpResponseArray(currentContex);
        httpArray.addParam("used","ok");
        httpArray.execute("Utility","getMenu","responseMenu",this);
    }

    public void responseMenu( Response response ) {
        // The menu list is replaced before parsing, so a reload keeps no old entries; a row
        // lacking a string menu, url or icon throws inside the loop and is skipped, e.g. five rows
        // with one missing icon give four items.
        HaititalkResellerApp.getInstance().menu = new ArrayList<>();
        JsonArray jArray = (JsonArray) response.response;

        for(int i=0; i < jArray.size(); i++)
        {
            try {

                JsonObject jObject = jArray.get(i).getAsJsonObject();
                MenuItem item = new MenuItem();
                item.name = jObject.get("menu").getAsString();
                item.url = jObject.get("url").getAsString();
                item.icon = jObject.get("icon").getAsString();
                HaititalkResellerApp.getInstance().menu.add(item);
            }catch (Exception ex){}

        }
    }

    public void loadTranslator(  ) {
        HttpResponseArray httpArray = new HttpResponseArray(currentContex);
        httpArray.addParam("used","ok");
        httpArray.execute("Utility","getTranslator","responseTranslator",this);
    }

    public void responseTranslator( Response response ) {

        // Entries are appended to the static Translator dictionary without clearing it, so a
        // second load adds duplicates; Translator.Get returns the first match, so lookups give the
        // same result.
        JsonArray jArray = (JsonArray) response.response;

        for(int i=0; i < jArray.size(); i++)
        {
            try {
                JsonObject jObject = jArray.get(i).getAsJsonObject();
                TranslatorDictionary item = new TranslatorDictionary();
                item.Creole = jObject.get("ht").getAsString();
                item.Spanish = jObject.get("es").getAsString();
                item.Phrase = jObject.get("phrase").getAsString();
                Translator.Add(item);
            }catch (Exception ex){}

        }
    }

    public void submitVerificationCode( String deviceID, String user, String password , String codeVerification ) {

        this._http.addParam("device",deviceID);
        this._http.addParam("username",user);
        this._http.addParam("upassword",password);
        // Whitespace is stripped before sending, so a typed "123 456" goes out as "123456".
        this._http.addParam("code",codeVerification.replaceAll("\\s",""));

        this._http.execute("Agent","deviceValidation","responseSubmitVerificationCode",this);
    }

    public void pendingCodes(String masterID){

        // Replaces the shared _http with an HttpResponseArray bound to MainActivity, so this and
        // every later request through _http on this Agent goes through that instance.
        this._http = new HttpResponseArray(MainActivity.getInstance());
        MainActivity.showProgress("Pending Codes","Sending request...");

        this._http.addParam("masterID",masterID);

        this._http.execute("Agent","getPendingCodes","responsePendingCodes",this);
    }

    public void responsePendingCodes(Response response){
        Log.d(TAG,"responsePendingCodes");

        ArrayList<PendingCode> pendingCodes = new ArrayList<PendingCode>(1);
        // Progress closes before the code check, so both the success and the error path end with
        // it hidden.
        MainActivity.dismissProgress();
        if ( response.response_code == 200 ) {


            JsonArray jArray = (JsonArray) response.response;

            for(int i=0; i < jArray.size(); i++)
            {
                try {

                    JsonObject jObject = jArray.get(i).getAsJsonObject();
                    PendingCode pCode = new PendingCode();

                    pCode.agentID = jObject.get("id").getAsString();
                    pCode.Code = jObject.get("code").getAsString();
                    // First and last name are joined with one space, e.g. "Ana" and "Paul" give
                    // "Ana Paul"; a row missing any of the four fields is skipped.
                    pCode.Name = jObject.get("name").getAsString() + " " + jObject.get("last_name").getAsString();
                    pendingCodes.add(pCode);

                }catch (Exception ex){}

            }
            // The list, possibly empty, replaces the fragment's codes before the table is redrawn.
            PendingCodesFragment.getInstance()._codes = pendingCodes;
            PendingCodesFragment.getInstance().refreshTable();


            MainActivity.dismissProgress();
        }
        else{
            MainActivity main = MainActivity.getInstance();
            // Show error message
            main.toast(response.error_message);
        }
    }

    public void responseAccountInformation( Response response ) {

        // Any other code, including the 0 that Http uses for no network or a transport error,
        // leaves the balance display unchanged.
        if ( response.response_code == 200 ) {
            Log.d(TAG,"responseAccountInformation");
            AccountBalance account = new AccountBalance();
            JsonObject jObject =  (JsonObject)response.response;
            // Balances arrive as strings and are parsed, e.g. "12.50" becomes 12.5; a non-numeric
            // value throws, which Http's reflective call catches and logs.
            account.balance = Double.valueOf(jObject.get("balance").getAsString());
            account.due = Double.valueOf(jObject.get("balanceDue").getAsString());

            MainActivity mainActivity =  MainActivity.getInstance();
            mainActivity.udpdateBalance(account);
        }

    }

    public void responseSubmitVerificationCode( Response response ) {

        // Works only when this Agent was built with a VerifyCodeActivity; the progress dialog
        // closes on both outcomes.
        VerifyCodeActivity currentActivity = (VerifyCodeActivity)this.currentContex;
        currentActivity.dismissProgress();

        if ( response.response_code == 200 ) {
            currentActivity.toast("Device added");
            // Go to main activity
            currentActivity.goToMain();
        }
        else{
            currentActivity.toast("Invalid Code. Try Again" );
        }

    }

    public void requestDeviceValidation(String deviceID,String user, String password ) {

        this._http.addParam("device",deviceID);
        this._http.addParam("username",user);
        this._http.addParam("upassword",password);
        this._http.addParam("sms","Haititalk: verification Code: {{code}}");

        this._http.execute("Agent","requestDeviceValidation","responseSMSSend",this);
    }

    public void validateDevice( String deviceID, String user, String password ) {

        this._http.addParam("device",deviceID);
        this._http.addParam("username",user);
        this._http.addParam("upassword",password);


        // The reply's code picks the next login step in responseValidateDevice.
        this._http.execute("Agent","validateDevice","responseValidateDevice",this);

    }

    public void login( String user, String password, int sdkVersion ) {

        this._http.addParam("username",user);
        this._http.addParam("upassword",password);
        // The version goes as text, e.g. 23 becomes "23"; execute later puts the same namespace
        // and action keys again with equal values.
        this._http.addParam("sdk_version",String.valueOf(sdkVersion));
        this._http.addParam("namespace","Agent");
        this._http.addParam("action","Login");

        this._http.execute("Agent","Login","responseLogin",this);
        Log.d(TAG,"Username: " + user );
    }

    public void setVersion( String mobile_version ) {

        // The user ID is read from HaititalkResellerApp at call time.
        this._http.addParam("userId",HaititalkResellerApp.instance.getUserID());
        this._http.addParam("mobile_version",mobile_version);
        this._http.addParam("namespace","Agent");
        this._http.addParam("action","setMobileVersion");

        this._http.execute("Agent","setMobileVersion","responseSetVersion",this);
    }

    /**
     * The reply is ignored, but the method must exist as a public Response callback, or Http's
     * reflective lookup fails and only logs.
     */
    public void responseSetVersion( Response response ) {

    }

    public void responseLogin( Response response ) {

        AccountInfo accountInfo = new AccountInfo();
        Log.d(TAG,"response_code: " + response.response_code.toString() );
        // Progress closes before the code check, so both the error toast and the success path
        // start with it hidden.
        LoginActivity.dismissProgress();
        if ( response.response_code != 200 ) {
            LoginActivity.getInstance().toast( response.error_message );
        }
        else{


                // Every field except lastLogin is required: a missing or non-numeric one throws,
                // Http's reflective call logs it, and processLoginOK is never reached.
                JsonObject jObject = (JsonObject) response.response;
                accountInfo.id = Integer.valueOf(jObject.get("id").getAsString());
                accountInfo.ownerID = Integer.valueOf(jObject.get("owenerID").getAsString());
                accountInfo.resellerManagerID = Integer.valueOf(jObject.get("reseller_manager_id").getAsString());

                accountInfo.created = jObject.get("created").getAsString();
                // lastLogin alone falls back to "NA" when it is absent or JSON null.
                try{
                    accountInfo.lastLogin = jObject.get("lastLogin").getAsString();
                }
                catch (Exception exc ){
                    accountInfo.lastLogin = "NA";
                }

                accountInfo.avaliableCredit = Double.valueOf(jObject.get("avaliableCredit").getAsString());
                accountInfo.balanceDue = Double.valueOf(jObject.get("balanceDue").getAsString());
                accountInfo.billingType = jObject.get("billingType").getAsString();
                accountInfo.userType = jObject.get("userType").getAsString();
                accountInfo.name = jObject.get("name").getAsString();
                accountInfo.lastName = jObject.get("lastName").getAsString();
                accountInfo.userName = jObject.get("userName").getAsString();
                accountInfo.country = jObject.get("country").getAsString();
                accountInfo.phone = jObject.get("phone").getAsString();
                accountInfo.email = jObject.get("email").getAsString();
                accountInfo.token = jObject.get("token").getAsString();
                accountInfo.currencyValue = Double.valueOf(jObject.get("currencyValue").getAsString());
                accountInfo.currency = jObject.get("currency").getAsString();
                // Numeric language codes map to Translator keys: 2 gives "ES", 3 gives "HT", and
                // any other, e.g. 1, gives "EN", for which Translator.Get returns the text
                // unchanged.
                switch(jObject.get("lang").getAsInt()){
                    case 2:
                        accountInfo.lang = Translator.ES;
                        break;
                    case 3:
                        accountInfo.lang = Translator.HT;
                        break;
                    default:
                        accountInfo.lang = "EN";
                        break;
                }

                // Requires that this Agent was built with the LoginActivity.
                LoginActivity loginActivity = (LoginActivity)this.currentContex;
                loginActivity.processLoginOK( accountInfo );

        }
    }

    public void responseSMSSend( Response response ) {

        Log.d(TAG,"responseSMSSend" );

        // Only a sent code (200) moves on to code entry. Otherwise the server message is shown.
        LoginActivity loginActivity = (LoginActivity)this.currentContex;
        if ( response.response_code == 200 ) {
            loginActivity.verifyCode();
        }
        else{
            loginActivity.dismissProgress();
            loginActivity.toast( response.error_message );
        }
    }

    public void responseValidateDevice( Response response ) {

        LoginActivity loginActivity = (LoginActivity)this.currentContex;

        // Code 1004 starts the SMS verification step behind a progress message, 200 continues
        // login, and anything else, including Http's code 0, closes progress and shows the server
        // message.
        switch ( response.response_code ) {

            case 1004:
                loginActivity.showProgress("Access","Sending Verification Code");
                loginActivity.sendDeviceVerification();
                break;
            case 200:
                loginActivity.deviceOK();
                break;
            default:
                loginActivity.dismissProgress();
                loginActivity.toast( response.error_message );
                break;

        }


    }
}
