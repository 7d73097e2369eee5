/*
 * Reuses DlgRate's view and replaces only the message text. OK starts the purchase through
 * Utils.buy, and every click handled here closes the dialog.
 */
package com.alex.mix.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alex.mix.R;
import com.alex.mix.utils.Utils;

/**
 * Offers to remove the ads, in DlgRate's layout and styles. OK starts the purchase.
 */
public class DlgBuyApp extends DlgRate {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on DlgRate's layout having a TextView with id text.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) v.findViewById(R.id.text)).setText(R.string.buy_app_extended);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            Utils.buy(getActivity(), true);
        }
        dismiss();
    }
}
