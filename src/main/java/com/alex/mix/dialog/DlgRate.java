/*
 * A rate-the-app dialog with no title that the user can close only through its two buttons,
 * because it is not cancelable. Accepting writes a false "dlgRateShow" flag into the "apprater"
 * preferences, calls Utils.goToMarket and dismisses. Declining resets the launch count to 0
 * through Utils and dismisses.
 */
package com.alex.mix.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alex.mix.R;
import com.alex.mix.utils.Utils;

public class DlgRate extends DialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
        setCancelable(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window animation is set here because by this point the dialog and its window exist.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_rate_app, null);
        v.findViewById(R.id.ok).setOnClickListener(this);
        v.findViewById(R.id.not_ok).setOnClickListener(this);
        TextView text = (TextView) v.findViewById(R.id.text);
        text.setText(R.string.rate_app_extended);
        return v;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences prefsRateApp = getActivity().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefsRateApp.edit();
        switch (v.getId()) {
            case R.id.ok:
                if (editor != null) {
                    editor.putBoolean("dlgRateShow", false);
                    // commit writes synchronously, so the flag is stored before the next screen
                    // opens.
                    editor.commit();
                    Utils.goToMarket(getActivity());
                    dismiss();
                }
                break;
            case R.id.not_ok:
                // Zero restarts the count kept by Utils, while the "dlgRateShow" flag stays
                // untouched, unlike the accept path.
                Utils.setLaunchCount(getActivity(), 0);
                dismiss();
                break;
            default:
                break;
        }
    }

}
