/*
 * Binds each Transaction of a list to one row view, copying its product, phone, amount and
 * creation time as plain text into four TextViews found by id. The row layout passed to the
 * constructor must contain all four ids.
 */
package com.seldevan.haititalk.reseller.DataObjects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldevan.haititalk.reseller.R;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Report.Transaction;

import java.util.List;

/**
 * One row_transaction per sale: product, phone, amount and time.
 */
public class TransactionAdapter extends ArrayAdapter<Transaction> {

    /**
     * Kept so getView can inflate the same layout that was handed to super.
     */
    private final int resource;

    public TransactionAdapter(Context context, int resource, List<Transaction> transactions) {
        super(context, resource, transactions);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is refilled rather than inflated again; attachToRoot is false because the
        // ListView adds the row itself.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Transaction transaction = getItem(position);
        ((TextView) row.findViewById(R.id.txtProduct)).setText(transaction.getProduct());
        ((TextView) row.findViewById(R.id.txtPhone)).setText(transaction.getPhone());
        ((TextView) row.findViewById(R.id.txtAmount)).setText(transaction.getAmount());
        ((TextView) row.findViewById(R.id.txtCreated)).setText(transaction.getCreated());
        return row;
    }
}
