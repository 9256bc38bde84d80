package com.seldevan.haititalk.reseller.DataObjects;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.seldevan.haititalk.reseller.SDK.DB.Country;

import java.util.List;

/**
 * Countries for a spinner, each shown by its name.
 */
public class SpinnerArrayAdapter extends ArrayAdapter<Country> {

    public SpinnerArrayAdapter(Context context, int resource, List<Country> countries) {
        super(context, resource, countries);
    }

    /**
     * The position of the country with that name, or 0 when there is none.
     */
    public int getPositionByCountry(String name) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).get_country_name().equals(name)) {
                return i;
            }
        }
        return 0;
    }
}
