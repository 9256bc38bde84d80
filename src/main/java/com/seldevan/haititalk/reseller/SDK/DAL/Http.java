package com.seldevan.haititalk.reseller.SDK.DAL;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Auth.SDKLoginInfo;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Response;
import com.seldevan.haititalk.reseller.TLSSocketFactory;
import com.seldevan.haititalk.reseller.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts every call to one endpoint. The backend action is chosen by the namespace and action
 * parameters, and the reply is delivered to a named callback method.
 */
public class Http {
    public static final String TAG = "SDK.DAL.Http";
    // The system property haititalk.sdk.url points the app at another backend, e.g. the stand-in.
    private final String _url = System.getProperty("haititalk.sdk.url", "https://www.haititalk.com/sdk/s1");
    private Context _context = null;
    private SDKLoginInfo _sdkLoginInfo = null;

    /**
     * Shared by all calls on this instance until a reply or a failure comes back, so keys from an
     * earlier unfinished call ride along.
     */
    public HashMap<String,String> _params = null;

    public Http( Context context ) {

        this._context = context;
        this._sdkLoginInfo = new SDKLoginInfo();
        this._params = new HashMap<String, String>();

    }

    public void addParam( String key, String value  ) {

        this._params.put(key,value);

    }

    public void execute( String namespace, String action, String callbackFunc, Object objToRun ) {

        // Add parameters at this point
        this.addParam("namespace",namespace);
        // Example: namespace "Agent", action "Login" and key "k1" hash md5("AGENTLOGINK1"),
        // because the whole string is upper-cased first.
        this.addParam("action",action);


        // Generate Hash base on String : namespace+action+key
        this.addParam("hash", this._generateHash(namespace,action));


        // Check internet connection

        if( !Utils.isNetworkAvailable(this._context) ) {
            // With no network, the callback runs synchronously before execute returns, with code
            // 0, and the parameters are cleared.
            Response response = new Response();
            response.response_code = 0;
            response.error_message = "Not Internet Connection";
            this._cleanParams();
            this._returnControl( callbackFunc, objToRun, response );
        }
        else{
            // Call the web service
            this._execute( namespace,action,callbackFunc, objToRun );
        }
    }

    private String _generateHash(String namespace, String action)
    {
        String concatStr =  namespace + action + this._sdkLoginInfo.getKey();
        concatStr = concatStr.toUpperCase();
        return Utils.md5(concatStr);
    }

    public static HttpStack getHttpStack() {
        HttpStack stack = null;
        try {
            stack = new HurlStack(null, new TLSSocketFactory());
        } catch (Exception ex) {
        }
        return stack;
    }

    private void _execute( String namespace ,  String action, final String callbackFunc, final Object objToRun ) {
        // Execute the action and return the result
        StringRequest stringRequest;

        final String username = this._sdkLoginInfo.getUser();
        final String password = this._sdkLoginInfo.getPassword();
        final String app_key = this._sdkLoginInfo.getKey();
        // Captures a copy of the current map, so the queued request keeps its own parameters when
        // a later call on this instance adds to the map before the reply.
        final HashMap<String,String> _params = new HashMap<String, String>(this._params);

        RequestQueue requestQueue ;
        // On API 16 to 19 a stack with TLSSocketFactory is used. getHttpStack returns null if that
        // factory cannot be built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            HttpStack stack = getHttpStack();
            // A new RequestQueue is created for every request and stopped once it is answered.
            requestQueue = Volley.newRequestQueue(this._context, stack);
        } else {
            requestQueue = Volley.newRequestQueue(this._context);
        }

        stringRequest = new StringRequest(Request.Method.POST, this._url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                    requestQueue.stop();
                    Log.d(TAG, "Response: " + response);

                    // Parse the response
                    JsonParser parser = new JsonParser();
                    // The body must be a JSON object. Anything else, such as an error page, is
                    // reported to the callback like a transport error.
                    Response backendResponse;
                    try {
                        JsonObject resp = parser.parse(response).getAsJsonObject();
                        backendResponse = _processResponse(resp);
                    } catch (RuntimeException ex) {
                        backendResponse = new Response();
                        backendResponse.response_code = 0;
                        backendResponse.error_message = "Error Detected While Connecting With The Server. Try Again Later.";
                    }

                    // Clean the parameters after the call
                    _cleanParams();
                    // Return control to where was called and update UI
                    _returnControl(callbackFunc, objToRun, backendResponse);


            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.d(TAG, "Error: " + error.getMessage());
                Response response = new Response();
                // Transport errors and a missing connection both report code 0, so callbacks
                // cannot tell them apart by code.
                response.response_code = 0;
                response.error_message = "Error Detected While Connecting With The Server. Try Again Later.";
                _cleanParams();
                _returnControl(callbackFunc, objToRun, response);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return _params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Basic authentication with the SDK credentials plus the application key
                HashMap<String, String> headers = new HashMap<String, String>();
                String credentials = username + ":" + password;
                headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
                headers.put("app_key", app_key);
                return headers;
            }
        };
        // A negative retry count means Volley makes no retries, so each POST is sent at most once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
        requestQueue.add(stringRequest);

    }


    private void _returnControl(String callbackFunc, Object objToRun, Response response ) {
        try {
            // getMethod finds only public methods with a single Response parameter. Lookup
            // failures and exceptions thrown by the callback are logged and swallowed.
            objToRun.getClass().getMethod(callbackFunc, Response.class).invoke(objToRun, response);
            Log.d(TAG, "Executed: " + callbackFunc );
        }catch (Exception e ){
            Log.d(TAG,"Error: " + e.getCause());
        }
    }

    private void _cleanParams() {
        this._params = new HashMap<String, String>();
    }

    protected Response _processResponse( JsonObject response ) {
        Response objResponse = new Response();

        // toString keeps JSON quoting, so response_code must be a JSON number. A quoted "200"
        // makes Integer.valueOf throw.
        objResponse.response_code = Integer.valueOf( response.get("response_code").toString() );
        objResponse.error_message = response.get("error_message").getAsString();

        if (objResponse.response_code == 200) {
            try {
                // A payload that is not an object, such as an array, is caught and leaves response
                // null. The method is protected so a subclass can read it differently.
                objResponse.response = response.getAsJsonObject("response");
            }catch (Exception ex){
                Log.d(TAG,ex.getMessage());
            }
        }

        Log.d(TAG,objResponse.toString());
        return objResponse;
    }


}
