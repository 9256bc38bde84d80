/*
 * Public-field holder for an agent account's IDs, login, contact, locale and credit values, with
 * no methods.
 */
package com.seldevan.haititalk.reseller.SDK.DataObjects.Agent;

public class AccountInfo {

    public Integer id = 0;
    public Integer ownerID = 0;
    public Integer resellerManagerID = 0;
    public String created = null;
    public String lastLogin = null;
    public String billingType = null;
    public String userType = null;
    public String name = null;
    public String lastName = null;
    public String userName = null;
    public String country = null;
    public String phone = null;
    public String email = null;
    public String password = null;
    public String lang = null;
    public String token = null;
    public String currency = null;
    /**
     * Unlike the Integer IDs, which start at 0, these Doubles start null, so unboxing one before
     * it is set throws NullPointerException.
     */
    public Double avaliableCredit;
    public Double balanceDue;
    public Double currencyValue;

}
