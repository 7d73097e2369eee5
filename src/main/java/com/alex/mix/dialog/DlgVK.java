/*
 * Shows DlgRate's layout with the group invitation text. OK writes false to socialShow in the
 * prefsSocial preferences and opens the group page for viewing. Every click handled here closes
 * the dialog.
 */
package com.alex.mix.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alex.mix.R;

/**
 * Invites to the VK group, in DlgRate's layout and styles. OK opens the group and stops the prompt.
 */
public class DlgVK extends DlgRate {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) v.findViewById(R.id.text)).setText(R.string.vk_extended);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // The flag is written before the page opens, so the prompt stays off even if starting
            // the viewer fails.
            getActivity().getSharedPreferences("prefsSocial", Context.MODE_PRIVATE).edit().putBoolean("socialShow", false).apply();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://group.example")));
        }
        dismiss();
    }
}
