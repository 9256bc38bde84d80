package com.seldevan.haititalk.reseller.SDK.DataObjects.Topups;

/**
 * A finished sale as the backend answers it. amount reads "<number> <unit>", e.g. "10.00 USD".
 */
public class TicketInformation {

    public String invoice = null;
    public String iCreated = null;
    public String phone = null;
    public String country = null;
    public String amount = null;
    public String product = null;
    public String deliveryAmount = null;

}
