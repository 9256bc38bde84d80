/*
 * Builds the international top-up form: country, product and amount spinners, a phone field and a
 * recharge button. Choosing a country cascades: the country listener sets currentCountry,
 * pre-fills the phone prefix and loads that country's products, product selection fills the
 * amounts, and amount selection computes the delivery value. A TextWatcher checks the phone
 * against the current country's mask on every edit and flags it as valid. The recharge button
 * sends product id, phone, amount and user id only when that flag is set. currentCountry must be
 * assigned before the phone text first changes, because the watcher reads its mask.
 */
package com.seldevan.haititalk.reseller;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldevan.haititalk.reseller.DataObjects.SpinnerArrayAdapter;
import com.seldevan.haititalk.reseller.DataObjects.SpinnerArrayTextAdapter;
import com.seldevan.haititalk.reseller.SDK.DAL.Topups;
import com.seldevan.haititalk.reseller.SDK.DAL.Translator;
import com.seldevan.haititalk.reseller.SDK.DB.Country;
import com.seldevan.haititalk.reseller.SDK.DB.Product;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class TopupsFragment extends Fragment {

    public EditText txtAmount = null;
    public EditText txtPhone = null;
    public Spinner lbCountries = null;
    public Spinner lbProducts = null;
    public Spinner lbAmounts = null;
    private AppCompatButton btnPinlessRecharge = null;
    private TextView lbDelivery = null;
    private TextView lbError = null;
    private TextView countryLabel = null;
    private TextView phoneLabel = null;
    private TextView productLabel = null;
    private TextView amountLabel = null;
    private String currentCountrySelected = null;
    /**
     * Holds the numeric code of the selected country, or 0 when no country name matched.
     */
    private Integer currentCountryID = 0;
    private ArrayList<Country> countries;
    private ArrayList<Product> products;
    private Product currentProduct;
    private Country currentCountry;
    private double currentAmount = 0;
    /**
     * Written only by the phone watcher, and it gates the recharge button.
     */
    private boolean isValidPhone = false;
    public TopupsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_topup, container, false);

        txtAmount = (EditText) rootView.findViewById(R.id.txtAmount);
        btnPinlessRecharge = (AppCompatButton) rootView.findViewById(R.id.btnRechargePinless);
        txtPhone = (EditText) rootView.findViewById(R.id.txtPhone);
        txtPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        lbCountries = (Spinner) rootView.findViewById(R.id.countries);
        lbProducts = (Spinner) rootView.findViewById(R.id.products);
        lbAmounts = (Spinner) rootView.findViewById(R.id.amounts);
        lbDelivery = (TextView) rootView.findViewById(R.id.txtDelivery);
        lbError = (TextView) rootView.findViewById(R.id.txtError);
        countryLabel = (TextView) rootView.findViewById(R.id.countryLabel);
        countryLabel.setText( Translator.Get(countryLabel.getText().toString(), HaititalkResellerApp.getInstance().getAccountInfo().lang)+": ");
        phoneLabel = (TextView) rootView.findViewById(R.id.phoneLabel);
        phoneLabel.setText(Translator.Get(phoneLabel.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang)+": ");

        productLabel = (TextView) rootView.findViewById(R.id.productLabel);
        productLabel.setText( Translator.Get(productLabel.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang)+": ");

        amountLabel = (TextView) rootView.findViewById(R.id.amountLabel);
        amountLabel.setText( Translator.Get(amountLabel.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang)+": ");

        btnPinlessRecharge.setText(Translator.Get(btnPinlessRecharge.getText().toString(),HaititalkResellerApp.getInstance().getAccountInfo().lang));

        lbError.setVisibility(View.GONE);

        countries = MainActivity.getInstance().getCountries();
        // Selecting the default country here makes the spinner fire its item listener, which
        // starts the country-to-product-to-amount cascade.
        fillCountries();

        btnPinlessRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().hideKeyboard();
                if(isValidPhone){
                    lbError.setVisibility(View.GONE);
                    String pid =  currentProduct.getId().toString();
                    String fn = txtPhone.getText().toString();
                    // The selected amount is sent as Double.toString text, so a spinner value of
                    // "10" goes out as "10.0".
                    String fa = Double.toString(currentAmount);
                    String uid = MainActivity.getInstance().htApp.getUserID();
                    Topups t = new Topups(MainActivity.getInstance());
                    t.sendInternational(pid,fn,fa,uid);
                } else {
                    setTextError("Invalid Phone");
                    MainActivity.getInstance().toast("Invalid Phone");
                }
            }
        });

        lbCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getCountryID also assigns currentCountry as a side effect, and the next lines
                // depend on it. An unmatched name leaves the previous country in place.
                currentCountrySelected = lbCountries.getSelectedItem().toString();
                currentCountryID = getCountryID(currentCountrySelected);
                Log.d("MainActivity", "ID: " + currentCountryID.toString()+ " - "+currentCountrySelected);
                // setText fires the phone watcher, so the prefix alone is validated against the
                // new country's mask straight away.
                txtPhone.setText(currentCountry.get_country_prefix().toString());
                int pos =  currentCountry.get_country_prefix().toString().length();
                // Puts the cursor after the prefix, for example at index 3 for a three-digit
                // prefix, so typing continues the number.
                txtPhone.setSelection(pos);
                products = MainActivity.getInstance().getProducts(currentCountry.get_country_iso());
                fillProducts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        lbProducts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matches the spinner text against product names and yields null when none is
                // equal, which then reaches fillAmounts.
                currentProduct = getCurrentProduct(lbProducts.getSelectedItem().toString());
                fillAmounts();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        lbAmounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = lbAmounts.getItemAtPosition(position).toString();
                // Each amount comes from the product's comma list, so it parses as a plain number.
                // The delivery value is that amount times the product's fx rate, for example 10 ×
                // 3.5 = 35.0, shown as "35.00" with two to four decimals.
                currentAmount = Double.parseDouble(item);
                Log.d("MainActivity", currentProduct.getFx().toString());
                double f = currentAmount * currentProduct.getFx();
                DecimalFormat df = new DecimalFormat("0.00##");
                lbDelivery.setText(df.format(f));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        txtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        txtPhone.addTextChangedListener(filterPhone);
        countries =  MainActivity.getInstance().getCountries();
        return rootView;
    }

    /**
     * Shows the error view, which starts hidden, with the given message.
     */
    public void setTextError(String msg){
        lbError.setVisibility(View.VISIBLE);
        lbError.setText(msg);
    }

    /**
     * Scans every product without stopping, so when several share the id the last match becomes
     * the selection. Matching nothing leaves the selection unchanged.
     */
    public void setProduct(int PID){
        Log.d("MainActivity", "PID: " + Integer.toString(PID));

        for(int i = 0; i < products.size(); i++){
            if(products.get(i).getId() == PID){
                this.lbProducts.setSelection(i);
            }
        }
    }
    private Product getCurrentProduct(String s) {

        for (int i = 0; i < products.size(); i++) {

            if (products.get(i).getName().equals(s)) {
                return products.get(i);
            }
        }
        return null;
    }

    private void fillProducts() {

        List<String> list = getProductsString();
        SpinnerArrayTextAdapter adapter = new SpinnerArrayTextAdapter(getActivity(),
                R.layout.custom_spinner_text_items, list);
        lbProducts.setAdapter(adapter);
    }

    private void fillAmounts() {

        // Splits the product's amount string on commas. StringTokenizer skips empty pieces, so
        // "5,,10" gives the two entries "5" and "10".
        StringTokenizer tokens = new StringTokenizer(currentProduct.getAmounts(), ",");
        List<String> list = new ArrayList<>();

        while(tokens.hasMoreTokens()){
            list.add(tokens.nextToken());
        }

        SpinnerArrayTextAdapter adapter = new SpinnerArrayTextAdapter(MainActivity.getInstance(),
                R.layout.custom_spinner_text_items, list);
        lbAmounts.setAdapter(adapter);
    }

    /**
     * Linear search by display name that returns the first match's numeric code.
     */
    private Integer getCountryID(String newCountry) {
        for (int i=0; i< countries.size();i++){
            if(countries.get(i).get_country_name().equals(newCountry)) {
                currentCountry = countries.get(i);
                return countries.get(i).get_country_numcode();
            }
        }
        return 0;
    }

    private void fillCountries() {
        getCountriesString();
        SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(getActivity(),
                R.layout.custom_spinner_items, countries);
        lbCountries.setAdapter(adapter);
        // Positions the spinner on the entry named "Haiti" through the adapter's lookup.
        int pos = adapter.getPositionByCountry("Haiti");
        lbCountries.setSelection(pos);
    }

    /**
     * Builds each country's toString text in list order. An empty list of countries gives an empty
     * result.
     */
    private List<String> getCountriesString() {

        List<String> tempList = new ArrayList<String>();
        if (!countries.isEmpty()) {

            for (int i = 0; i < countries.size(); i++) {
                tempList.add(countries.get(i).toString());
            }
        }
        return tempList;
    }

    /**
     * Spinner entries are each product's toString text, and getCurrentProduct later compares these
     * against getName.
     */
    private List<String> getProductsString() {

        List<String> tempList = new ArrayList<String>();
        if (!products.isEmpty()) {

            for (int i = 0; i < products.size(); i++) {
                tempList.add(products.get(i).toString());
            }
        }
        return tempList;
    }
    private List<String> getAmounts() {

        List<String> tempList = new ArrayList<String>();
        if (!products.isEmpty()) {

            for (int i = 0; i < products.size(); i++) {
                tempList.add(products.get(i).toString());
            }
        }
        return tempList;
    }

    /**
     * Hands a fully valid phone number to the Topups helper for product detection.
     */
    private void detectProduct(String phone){
        Topups t = new Topups(MainActivity.instance);
        t.detectProduct(phone);
    }

    private TextWatcher filterPhone = new TextWatcher() {

        // Starts as "509" followed by exactly eight digits, but beforeTextChanged replaces it with
        // the country mask before any edit is checked.
        private Pattern sPattern = Pattern.compile("^509([0-9]{8})$");
        private CharSequence mText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        private void setPattern(String pat){
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Recompiles the current country's mask before every edit, so switching countries
            // takes effect on the next keystroke or setText.
            sPattern = Pattern.compile(currentCountry.get_country_mask());

        }

        // Uses matches(), so the whole text must fit the mask, not just a prefix of it.
        private boolean isValid(CharSequence s) {
            return sPattern.matcher(s).matches();
        }

        @Override
        public void afterTextChanged(Editable s) {

            Log.d("MainActivity", "afterTextChanged: " + s.toString());
            Log.d("MainActivity", "afterTextChanged: " + Utils.getISOCountryByPhone("+"+s.toString()));
            Log.d("MainActivity", "is Valid "+currentCountry.get_country_name()+": "+isValid(s.toString()));
            // The flag is recomputed on every change, so deleting a digit from a valid number
            // clears it again.
            isValidPhone = isValid(s.toString());
            if(isValidPhone){
                detectProduct(s.toString());
            }
            // Detect phone as we type
        }
    };

}
