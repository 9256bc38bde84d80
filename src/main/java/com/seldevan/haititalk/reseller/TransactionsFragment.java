/*
 * Binds a ListView to the transaction list held in a static field of HaititalkResellerApp, through
 * TransactionAdapter and the row_transaction layout.
 */
package com.seldevan.haititalk.reseller;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seldevan.haititalk.reseller.DataObjects.TransactionAdapter;

/**
 * Lists this week's transactions that the dashboard received.
 */
public class TransactionsFragment extends Fragment {

    ListView listTransactions = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transactions, container, false);

        listTransactions = (ListView) rootView.findViewById(R.id.listTransactions);
        // The list is read when the view is created, so listTransactions must already hold the
        // week's report by then.
        listTransactions.setAdapter(new TransactionAdapter(getActivity(), R.layout.row_transaction,
                HaititalkResellerApp.listTransactions.getTransactions()));

        return rootView;
    }
}
