/*
 * Balance and amount due of an account; both stay null until filled.
 */
package com.seldevan.haititalk.reseller.SDK.DataObjects.Agent;

public class AccountBalance {

    public Double balance;
    public Double due;

}
