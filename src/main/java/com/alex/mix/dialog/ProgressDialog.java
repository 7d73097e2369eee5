package com.alex.mix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import com.alex.mix.utils.Utils;
import com.alex.mix.views.CircleProgressBar;

/**
 * The download's progress dialog: a CircleProgressBar of fixed size. It can't be cancelled, so it
 * closes only when the download dismisses it.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // CircleProgressBar draws at its measured size, so it gets a fixed one.
        int size = Utils.convertToPx(context, 96);
        setContentView(new CircleProgressBar(context), new ViewGroup.LayoutParams(size, size));
        setCancelable(false);
    }
}
