/*
 * One sale of the weekly report. It has no setters, so its four strings are filled by Gson from
 * the reply, and TransactionAdapter shows them as they are.
 */
package com.seldevan.haititalk.reseller.SDK.DataObjects.Report;

public class Transaction {

    private String product;
    private String phone;
    private String amount;
    private String created;

    public String getProduct() {
        return product;
    }

    public String getPhone() {
        return phone;
    }

    public String getAmount() {
        return amount;
    }

    public String getCreated() {
        return created;
    }
}
