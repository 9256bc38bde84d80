package com.seldevan.haititalk.reseller.SDK.DataObjects.Agent;

/**
 * A device code that an agent asked for and has not entered yet.
 */
public class PendingCode {

    public String agentID = null;
    public String Code = null;
    public String Name = null;

}
