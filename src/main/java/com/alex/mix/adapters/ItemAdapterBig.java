/*
 * Binds each themes-cursor row to the larger list_item_big layout. The parent's bindView sets the
 * title first. ImageLoader then fetches the row's ICON URL into list_item_icon, using the cache
 * options the application set as defaults.
 */
package com.alex.mix.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alex.mix.R;
import com.alex.mix.db.DataBaseHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Big lesson rows: the title with the lesson's icon.
 */
public class ItemAdapterBig extends ItemAdapterMinimal {

    public ItemAdapterBig(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Only the layout differs from the parent. list_item_big must also hold the
        // list_item_theme view, because the inherited bindView looks it up.
        return LayoutInflater.from(context).inflate(R.layout.list_item_big, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        ImageLoader.getInstance().displayImage(cursor.getString(cursor.getColumnIndex(DataBaseHelper.ICON)), (ImageView) view.findViewById(R.id.list_item_icon));
    }
}
