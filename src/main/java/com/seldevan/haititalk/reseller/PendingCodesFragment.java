/*
 * Lists the pending device codes in a two-column table. Creating the view records this fragment in
 * a static field and asks Agent for the codes of the logged-in user. refreshTable later redraws
 * the table from _codes, so it must run after onCreateView has set tableCodes.
 */
package com.seldevan.haititalk.reseller;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.seldevan.haititalk.reseller.SDK.DAL.Agent;
import com.seldevan.haititalk.reseller.SDK.DataObjects.Agent.PendingCode;

import java.util.ArrayList;

/**
 * The device codes that the master agent's agents asked for and have not entered. Agent fills
 * _codes and calls refreshTable when the reply arrives.
 */
public class PendingCodesFragment extends Fragment {

    private static PendingCodesFragment instance;
    public ArrayList<PendingCode> _codes = new ArrayList<PendingCode>();
    TableLayout tableCodes = null;

    public static PendingCodesFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pending_codes, container, false);
        tableCodes = (TableLayout) rootView.findViewById(R.id.tableCodes);

        // Set before the request goes out, so getInstance already returns this fragment when the
        // reply arrives.
        instance = this;
        new Agent(MainActivity.getInstance()).pendingCodes(HaititalkResellerApp.getInstance().getUserID());

        return rootView;
    }

    /**
     * One row per code: the agent's name, then the code.
     */
    public void refreshTable() {
        // Clearing first keeps repeated refreshes from stacking rows; an empty _codes leaves an
        // empty table.
        tableCodes.removeAllViews();

        for (PendingCode code : _codes) {
            TableRow row = new TableRow(getActivity());
            TextView name = new TextView(getActivity());
            name.setText(code.Name);
            // In pixels: 32 to the right separates the name from the code, and 16 below spaces the
            // rows.
            name.setPadding(0, 0, 32, 16);
            TextView value = new TextView(getActivity());
            value.setText(code.Code);
            row.addView(name);
            row.addView(value);
            tableCodes.addView(row);
        }
    }
}
