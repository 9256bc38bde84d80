package com.seldevan.haititalk.reseller.SDK.DataObjects;

import com.google.gson.JsonElement;

/**
 * A backend reply as Http hands it to a callback. response stays null unless response_code is 200.
 */
public class Response {

    public Integer response_code = 0;
    public String error_message = null;
    public JsonElement response = null;

}
