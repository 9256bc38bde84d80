package com.seldevan.haititalk.reseller.DataObjects;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Plain texts for a spinner: product names or amounts.
 */
public class SpinnerArrayTextAdapter extends ArrayAdapter<String> {

    public SpinnerArrayTextAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }
}
