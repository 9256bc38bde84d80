/*
 * Sends the Topups actions to the backend and handles their replies for the UI. Each request
 * method puts its parameters on the shared Http and names a response method on this object, which
 * is then called with the Response. The country catalogue is written into the local database. Both
 * sales end in _ticket, which refreshes the balance and parses the ticket; the ticket goes into a
 * static field before the matching ticket screen opens. Product detection hands its result to the
 * topup form.
 */
package com.seldevan.haititalk.reseller.SDK.DAL;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldevan.haititalk.reseller.HaititalkResellerApp;
import com.seldevan.haititalk.reseller.MainActivity;
import com.seldevan.haititalk.reseller.PinlessTicketFragment;
import com.seldevan.haititalk.reseller.SDK.DB.Country;
import com.seldevan.haititalk.reseller.SDK.DB.Product;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Response;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Topups.TicketInformation;
import com.seldevan.haititalk.reseller.TopupTicketFragment;
import com.seldevan.haititalk.reseller.TopupsFragment;

/**
 * Client for the backend Topups actions: the country and product catalogue, sales and product
 * detection. Callbacks follow Agent: public, one Response each, and a non-200 reply toasts the
 * backend's message on MainActivity.
 */
public class Topups {

    public static final String TAG = "SDK.DAL.TOPUPS";
    /**
     * One Http for all calls of this instance; each request method adds its parameters to it just
     * before execute.
     */
    private Http _http = null;
    /**
     * Kept for getCountries, which needs its own HttpResponseArray in place of _http.
     */
    private Context currentContex = null;

    public Topups(Context context) {
        this._http = new Http(context);
        this.currentContex = context;
    }

    public void getCountries() {
        // On 200, HttpResponseArray puts the reply's JSON array in Response.response, which
        // responseCountries casts to JsonArray.
        HttpResponseArray httpArray = new HttpResponseArray(currentContex);
        httpArray.execute("Topups", "getCountries", "responseCountries", this);
    }

    /**
     * Each country of the reply carries its products. Both go to the local cache, which skips the
     * ones it already holds.
     */
    public void responseCountries(Response response) {
        // A failed reply leaves the local cache as it was.
        if (response.response_code != 200) {
            MainActivity.getInstance().toast(response.error_message);
            return;
        }
        DBHandler db = HaititalkResellerApp.getInstance().currentDBHandler;
        JsonArray jArray = (JsonArray) response.response;

        // Each country object is read for name, numcode, iso, mask, prefix, currency and a
        // products array; a missing key makes get return null, and the getAs call on it then
        // throws.
        for (int i = 0; i < jArray.size(); i++) {
            JsonObject jObject = jArray.get(i).getAsJsonObject();
            Country country = new Country();
            country.set_country_name(jObject.get("name").getAsString());
            country.set_country_numcode(jObject.get("numcode").getAsInt());
            country.set_country_iso(jObject.get("iso").getAsString());
            country.set_country_mask(jObject.get("mask").getAsString());
            country.set_country_prefix(jObject.get("prefix").getAsInt());
            country.set_country_currency(jObject.get("currency").getAsString());
            db.addCountry(country);

            JsonArray products = jObject.getAsJsonArray("products");
            for (int j = 0; j < products.size(); j++) {
                JsonObject jProduct = products.get(j).getAsJsonObject();
                Product product = new Product();
                product.setId(jProduct.get("id").getAsInt());
                product.setName(jProduct.get("name").getAsString());
                product.setAmounts(jProduct.get("amounts").getAsString());
                product.setFx(jProduct.get("fx").getAsDouble());
                product.setFx_cad(jProduct.get("fx_cad").getAsDouble());
                // Products carry no country of their own in the reply, so they take the ISO code
                // and currency of the country they are nested in.
                product.setCountryISO(country.get_country_iso());
                product.setCurrency(country.get_country_currency());
                db.addProduct(product);
            }
        }
    }

    public void notifyRequest(String userID) {
        this._http.addParam("userID", userID);

        this._http.execute("Topups", "notifyRequest", "responseNotifyRequest", this);
    }

    /**
     * Closes the dialog that MainActivity.reInstallDB opened.
     */
    public void responseNotifyRequest(Response response) {
        // Dismissed before the code is checked, so the dialog closes on failure too.
        MainActivity.dismissProgress();

        if (response.response_code != 200) {
            MainActivity.getInstance().toast(response.error_message);
        }
    }

    /**
     * Sells by product name; sendInternational sends a product ID instead, and both replies go
     * through _ticket.
     */
    public void send(String product, String phone, String amount, String userID) {
        this._http.addParam("product", product);
        this._http.addParam("phone", phone);
        this._http.addParam("amount", amount);
        this._http.addParam("userID", userID);

        this._http.execute("Topups", "send", "responseSend", this);
    }

    public void responseSend(Response response) {
        TicketInformation ticket = _ticket(response);

        if (ticket != null) {
            // The ticket is put in the static field before the ticket screen is shown, so that
            // screen finds it in place.
            PinlessTicketFragment.ticket = ticket;
            MainActivity.getInstance()._showPinlessTicket();
        }
    }

    public void sendInternational(String productID, String phone, String amount, String userID) {
        this._http.addParam("productID", productID);
        this._http.addParam("phone", phone);
        this._http.addParam("amount", amount);
        this._http.addParam("userID", userID);

        this._http.execute("Topups", "sendInternational", "responseSendInternational", this);
    }

    public void responseSendInternational(Response response) {
        TicketInformation ticket = _ticket(response);

        if (ticket != null) {
            TopupTicketFragment.ticket = ticket;
            MainActivity.getInstance()._showTopupTicket();
        }
    }

    /**
     * The ticket of a sale, or null after toasting why the sale failed. A sale moves the balance,
     * so the header is refreshed.
     */
    private TicketInformation _ticket(Response response) {
        MainActivity main = MainActivity.getInstance();

        // The balance refresh below runs only for a sale that succeeded.
        if (response.response_code != 200) {
            main.toast(response.error_message);
            return null;
        }
        new Agent(main).updateBalance(HaititalkResellerApp.getInstance().getUserID());
        // Gson fills TicketInformation's fields from the reply keys of the same names.
        return new Gson().fromJson(response.response, TicketInformation.class);
    }

    public void detectProduct(String phone) {
        this._http.addParam("phone", phone);

        this._http.execute("Topups", "detectProduct", "responseDetectProduct", this);
    }

    /**
     * The topup form asked, so it is the current fragment when the reply arrives.
     */
    public void responseDetectProduct(Response response) {
        MainActivity main = MainActivity.getInstance();

        if (response.response_code == 200) {
            // The reply is a JSON object; its product_id goes to the topup form's setProduct.
            JsonObject jObject = (JsonObject) response.response;
            ((TopupsFragment) main.currentFragment).setProduct(jObject.get("product_id").getAsInt());
        } else {
            main.toast(response.error_message);
        }
    }
}
