package com.seldevan.haititalk.reseller.SDK.DataObjects.Report;

import java.util.ArrayList;
import java.util.List;

/**
 * This week's sales of one agent: their count and the sales themselves.
 */
public class TransactionsWeekly {

    private int total;
    private List<Transaction> transactions = new ArrayList<Transaction>();

    public int getTotal() {
        return total;
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }
}
