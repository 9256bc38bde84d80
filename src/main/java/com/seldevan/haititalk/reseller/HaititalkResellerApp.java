/*
 * Application subclass holding process-wide state. It keeps a static instance set in onCreate, the
 * logged-in AccountInfo, the menu list and the last weekly transaction report. Every account
 * accessor except getAccountInfo dereferences accountInfo, so they throw NullPointerException
 * until setAccountInfo is called at login. getDeviceID derives an identifier from build
 * properties.
 */
package com.seldevan.haititalk.reseller;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.seldevan.haititalk.reseller.SDK.DAL.DBHandler;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Agent.AccountBalance;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Agent.AccountInfo;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Menu.MenuItem;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Report.TransactionsWeekly;

import java.util.ArrayList;
import java.util.UUID;

public class HaititalkResellerApp extends Application {
    public static final String TAG = "HaititalkResellerApp";
    public static HaititalkResellerApp instance;
    public DBHandler currentDBHandler = null;


    public static final int version = 1;
    public static final String versionString = "SEPT2020";




    private AccountInfo accountInfo = null;
    public static TransactionsWeekly listTransactions;

    public ArrayList<MenuItem> menu = new ArrayList<MenuItem>();


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Created");

        // Other classes reach the shared state through this static instance, so it is set as soon
        // as the application is created.
        instance = this;

    }

    public static HaititalkResellerApp getInstance() {
        return instance;
    }

    private boolean isFirstBalance=true;

    ///ACCOUNT INFO

    public void setAccountInfo(AccountInfo info) {
        this.accountInfo = info;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public String getUserType() {
        return accountInfo.userType;
    }

    public String getUserID(){
        // id and avaliableCredit are turned into strings with toString, so a null field throws
        // here.
        return this.accountInfo.id.toString();
    }

    public String getAvaliableCredit() {
        return this.accountInfo.avaliableCredit.toString();
    }

    public String getBillingType() {
        return this.accountInfo.billingType;
    }

    /**
     * Overwrites credit and due on the existing account object; the dashboard picks up the new
     * values the next time it builds its view.
     */
    public void setBalance(AccountBalance b) {

        accountInfo.avaliableCredit = b.balance;
        accountInfo.balanceDue = b.due;

    }

    public String getBalanceDue() {
        return this.accountInfo.balanceDue.toString();
    }

    public String getFullName() {
        return accountInfo.name + " " + accountInfo.lastName;
    }

    public String getEmail(){return this.accountInfo.email;}
    public String getLang(){return this.accountInfo.lang;}

    public String getUserName() {return this.accountInfo.userName;}
    public String getPassword() {return this.accountInfo.password;}



    public String getDeviceID() {
        // Builds "35" followed by seven digits, each the length of a build property mod 10. For
        // example, a 6-character BOARD adds 6 and a 12-character BRAND adds 2.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +

                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +

                (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) +

                (Build.PRODUCT.length() % 10);

        try {
            // Reads Build.SERIAL by reflection; any failure to find or read it falls through to
            // the catch branch.
            String serial = Build.class.getField("SERIAL").get(null).toString();

            // The UUID's high 64 bits come from the short id's hash and its low 64 bits from the
            // serial's hash, each an int widened to long.
            return new UUID(m_szDevIDShort.hashCode(),

                    serial.hashCode()).toString();
        } catch (Exception e) {
            // The fallback hashes the literal "serial", so the id then depends only on the build
            // property lengths.
            return new UUID(m_szDevIDShort.hashCode(),

                    "serial".hashCode()).toString();
        }
    }
}
