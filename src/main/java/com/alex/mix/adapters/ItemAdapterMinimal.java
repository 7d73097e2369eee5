/*
 * Turns each row of a themes cursor into a one-line list row. newView inflates list_item_minimal
 * once per recycled view, and bindView writes the row's TITLE column into it. ItemAdapterBig
 * reuses this bindView and swaps in a larger layout.
 */
package com.alex.mix.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.alex.mix.R;
import com.alex.mix.db.DataBaseHelper;

/**
 * Compact lesson rows: the title alone.
 */
public class ItemAdapterMinimal extends CursorAdapter {

    public ItemAdapterMinimal(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the AdapterView adds the row itself, and an AdapterView
        // throws when a child is added to it directly.
        return LayoutInflater.from(context).inflate(R.layout.list_item_minimal, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // CategoryFragment finds the tapped lesson by this text.
        ((TextView) view.findViewById(R.id.list_item_theme)).setText(cursor.getString(cursor.getColumnIndex(DataBaseHelper.TITLE)));
    }
}
