package com.seldevan.haititalk.reseller.SDK.DAL;

import android.content.Context;

import com.google.gson.Gson;
import com.seldevan.haititalk.reseller.DashboardFragment;
import com.seldevan.haititalk.reseller.MainActivity;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Report.TransactionsWeekly;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Response;

/**
 * Client for the backend Report actions. Callbacks follow Agent: public, one Response each.
 */
public class Report {

    public static final String TAG = "SDK.DAL.REPORT";
    private Http _http = null;

    public Report(Context context) {
        this._http = new Http(context);
    }

    public void getTransactionsCurrentWeek(String userID) {
        this._http.addParam("userID", userID);

        this._http.execute("Report", "getTransactionsCurrentWeek", "responseTransactionsCurrentWeek", this);
    }

    /**
     * The dashboard asked for this report, so it is the current fragment when the reply arrives.
     */
    public void responseTransactionsCurrentWeek(Response response) {
        MainActivity main = MainActivity.getInstance();

        if (response.response_code == 200) {
            TransactionsWeekly weekly = new Gson().fromJson(response.response, TransactionsWeekly.class);
            ((DashboardFragment) main.currentFragment).setTransactionList(weekly);
        } else {
            main.toast(response.error_message);
        }
    }
}
