/*
 * Builds the reseller dashboard from state held by the application object. On view creation it
 * shows available credit and balance due, translates the three label texts into the account's
 * language, and asks a Report for the current week's transactions. The weekly result arrives
 * through setTransactionList, which shows its total and stores it in the application's static
 * listTransactions. The view-transactions button hands navigation to MainActivity, and
 * loadTransactions turns the stored weekly report into list rows.
 */
package com.seldevan.haititalk.reseller;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.haititalk.reseller.DataObjects.TransactionAdapter;
import com.seldevan.haititalk.reseller.SDK.DAL.Report;
import com.seldevan.haititalk.reseller.SDK.DAL.Translator;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Report.Transaction;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Report.TransactionsWeekly;

import java.util.ArrayList;
import java.util.List;

public class DashboardFragment extends Fragment

{

    TextView txtAvailable = null;
    TextView txtBalanceDue = null;
    TextView txtTotalTransactions = null;

    TextView dashboardLabel = null;
    TextView balanceDueLabel = null;
    TextView totalTransactionsLabel = null;


    LinearLayout lnDashboard = null;
    TextView btnViewTransactions = null;
    ListView listTransactions = null;
    LinearLayout lnPinless = null;


    private ArrayList<Transaction> loadedTransactions;
    private TransactionsWeekly tWeekly = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)

    {

        View rootView = inflater.inflate(
                R.layout.fragment_dashboard, container, false);

        txtAvailable = (TextView) rootView.findViewById(R.id.txtAvailable);
        // The amount is shown as "$ " plus the account field's string form, with no number
        // formatting. It reads accountInfo, so login must have stored the account before this
        // fragment is created.
        txtAvailable.setText("$ " + HaititalkResellerApp.instance.getAvaliableCredit());

        txtBalanceDue = (TextView) rootView.findViewById(R.id.txtBalanceDue);
        txtBalanceDue.setText("$ " + HaititalkResellerApp.instance.getBalanceDue());

        txtTotalTransactions = (TextView) rootView.findViewById(R.id.txtTotalTransactions);

        // txtTotalTransactions is looked up before this request because setTransactionList writes
        // the weekly total into it.
        getTotalTransactionsCurrentWeek();



        lnDashboard = (LinearLayout) rootView.findViewById(R.id.lnDashboard);
        lnPinless = (LinearLayout) rootView.findViewById(R.id.layoutSendPinless);
        btnViewTransactions = (TextView) rootView.findViewById(R.id.btnViewTransactions);
        btnViewTransactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation to the transaction list goes through MainActivity's singleton rather
                // than being handled here.
                MainActivity.getInstance()._setUpListTransactions();
            }
        });

        dashboardLabel = (TextView) rootView.findViewById(R.id.dashboardLabel);
        balanceDueLabel = (TextView) rootView.findViewById(R.id.balanceDueLabel);
        totalTransactionsLabel= (TextView) rootView.findViewById(R.id.totalTransactionsLabel);

        // Each label's layout text is the key passed to Translator.Get along with the account
        // language, and the returned text replaces it. The same steps apply to the next two
        // labels.
        dashboardLabel.setText(Translator.Get(dashboardLabel.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang));
        balanceDueLabel.setText(Translator.Get(balanceDueLabel.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang));
        totalTransactionsLabel.setText(Translator.Get(totalTransactionsLabel.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang));




        return rootView;
    }

    /**
     * Requires tWeekly to have been set by setTransactionList first.
     */
    private void loadTransactions(){
        loadedTransactions=new ArrayList<Transaction>();
        List<Transaction> l =  tWeekly.getTransactions();
        // Copies each transaction by index into the new ArrayList given to the adapter. An empty
        // weekly list gives an empty list view.
        for(int i=0;i<=l.size()-1;i++){
            Log.d("MainActivity","P: "+l.get(i).getProduct());
            loadedTransactions.add(tWeekly.getTransactions().get(i));
        }
        TransactionAdapter adapter = new TransactionAdapter(MainActivity.getInstance(), R.layout.row_transaction, loadedTransactions);
        listTransactions.setAdapter(adapter);
        // Resource id 0 removes the pinless layout's background.
        lnPinless.setBackgroundResource(0);
        MainActivity.getInstance().setActionBarTitle("Last Transactions");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Receives the weekly report. It must run after onCreateView, since txtTotalTransactions is
     * assigned there. It keeps the report for loadTransactions and publishes it through the static
     * field so code outside this fragment can read it.
     */
    public void setTransactionList(TransactionsWeekly tWeekly){
        this.tWeekly = tWeekly;

        int total = this.tWeekly.getTotal();

        txtTotalTransactions.setText(String.valueOf(total));

        HaititalkResellerApp.listTransactions = this.tWeekly;
    }

    private void getTotalTransactionsCurrentWeek(){
        // The Report is built with MainActivity's instance as its context, and the request is
        // keyed by the logged-in user's id.
        Report report = new Report(MainActivity.getInstance());
        report.getTransactionsCurrentWeek(HaititalkResellerApp.getInstance().getUserID());
    }
}
