package com.seldevan.haititalk.reseller.SDK.DataObjects.Auth;

/**
 * The app's own SDK credentials: sent as Basic authentication and app_key on every call, and the
 * key is part of each call's hash.
 */
public class SDKLoginInfo {

    private final String _user = "reseller_android";
    private final String _password = "rs-android-2020";
    private final String _key = "HTRS-5c2e9a71";

    public String getUser() {
        return _user;
    }

    public String getPassword() {
        return _password;
    }

    public String getKey() {
        return _key;
    }
}
