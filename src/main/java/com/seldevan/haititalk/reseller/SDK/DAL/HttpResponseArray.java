package com.seldevan.haititalk.reseller.SDK.DAL;

import android.content.Context;

import com.google.gson.JsonObject;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Response;

/**
 * An Http for the actions whose reply carries a JSON array in response.
 */
public class HttpResponseArray extends Http {

    public HttpResponseArray(Context context) {
        super(context);
    }

    @Override
    protected Response _processResponse(JsonObject response) {
        Response objResponse = super._processResponse(response);

        if (objResponse.response_code == 200) {
            objResponse.response = response.getAsJsonArray("response");
        }
        return objResponse;
    }
}
