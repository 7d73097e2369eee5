/*
 * Shows one lesson category as a list read from DataBaseHelper, with the category chosen by the
 * position passed to newInstance. onCreateView runs a query on the shared database, wraps the
 * cursor in one of two adapters and wires pull-to-refresh, which is enabled only while the list
 * sits at its top. A refresh, or the reload button in the empty-list header, calls
 * MainActivity.downloadLessons. Tapping a row finds its record by title and opens LessonActivity
 * with that record's images, title and body. The cursor is held in a field until onDestroy closes
 * it.
 */
package com.alex.mix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alex.mix.R;
import com.alex.mix.activity.LessonActivity;
import com.alex.mix.activity.MainActivity;
import com.alex.mix.adapters.ItemAdapterBig;
import com.alex.mix.adapters.ItemAdapterMinimal;
import com.alex.mix.db.DataBaseHelper;
import com.alex.mix.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class CategoryFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key for the category index, which onAttach reads back.
     */
    private static final String ARG_POSITION = "position";

    private int position;
    ListView listView;
    Cursor cursor;
    View view, listHeaderError;
    Activity mActivity;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static CategoryFragment newInstance(int position) {
        CategoryFragment f = new CategoryFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Read in onAttach so the position is set before onCreateView picks the query.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_list, null);

        listView = (ListView) view.findViewById(android.R.id.list);

        listHeaderError = inflater.inflate(R.layout.header, null);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.main_primary, R.color.fbutton_color_pumpkin, R.color.fbutton_color_orange,
                R.color.fbutton_default_shadow_color);

        // A recreated view queries again, so the cursor of the view before is closed first.
        if (cursor != null) {
            cursor.close();
        }

        // Index 0 selects rows with newlesson "true", index 2 selects favorites "true", and
        // indexes 1 and 3 to 9 select by category text, e.g. 4 runs category LIKE "theory". Any
        // other index runs no query.
        switch (position) {
            case 0:
                cursor = DataBaseHelper.getCategoryData(DataBaseHelper.NEWLESSON, new String[]{"true"});
                break;
            case 1:
                cursor = DataBaseHelper.getCategoryData(DataBaseHelper.CATEGORY, new String[]{"soviet"});
                break;
            case 2:
                cursor = DataBaseHelper.getCategoryData(DataBaseHelper.FAVORITES, new String[]{"true"});
                break;
            case 3:
                cursor = DataBaseHelper.getCategoryData(DataBaseHelper.CATEGORY, new String[]{"news"});
                break;
            case 4:
                cursor = DataBaseHelper.getCategoryData(DataBaseHelper.CATEGORY, new String[]{"theory"});
                break;
            case 5:
                cursor = DataBaseHelper.getCategoryData(DataBaseHelper.CATEGORY, new String[]{"masterclass"});
                break;
            case 6:
                cursor = DataBaseHelper.getCategoryData(DataBaseHelper.CATEGORY, new String[]{"plugins"});
                break;
            case 7:
                cursor = DataBaseHelper.getCategoryData(DataBaseHelper.CATEGORY, new String[]{"vst"});
                break;
            case 8:
                cursor = DataBaseHelper.getCategoryData(DataBaseHelper.CATEGORY, new String[]{"daw"});
                break;
            case 9:
                cursor = DataBaseHelper.getCategoryData(DataBaseHelper.CATEGORY, new String[]{"tovars"});
                break;
        }

        // An empty result shows the header with the reload button, and onRefresh removes it again.
        if (cursor != null && cursor.getCount() == 0) {
            listView.addHeaderView(listHeaderError);
        }

        // The "minimal" preference, false by default, picks the compact adapter; otherwise the big
        // one is used.
        setListAdapter(Utils.getBooleanPreferences(getActivity(), "minimal", false) ? new ItemAdapterMinimal(mActivity, cursor, true) : new
                ItemAdapterBig(mActivity, cursor, true));

        // With the flags false and true, image loading pauses during a fling but not during a slow
        // scroll.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Swipe refresh is allowed only when the first item is visible and its top is not
                // above the list edge. For example, after scrolling to firstVisibleItem 3 it is
                // turned off, so an upward drag scrolls the list instead of refreshing.
                if (!(firstVisibleItem == 0 && visibleItemCount > 0 && listView.getChildAt(0).getTop() >= 0)) {
                    mSwipeRefreshLayout.setEnabled(false);
                } else {
                    mSwipeRefreshLayout.setEnabled(true);
                }
            }
        });

        listHeaderError.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        return view;
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped right away, and this cursor is not queried again here.
        MainActivity.downloadLessons();
        listView.removeHeaderView(listHeaderError);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close(); 
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The "vibrate" preference defaults to true, and the buzz lasts 30 milliseconds.
        if (Utils.getBooleanPreferences(getActivity(), "vibrate", true)) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(30);
        }
        // The row is found by comparing each TITLE, starting from the first row, with the text
        // shown in the tapped view, not by the position argument.
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() >= 1) {
            TextView text = (TextView) v.findViewById(R.id.list_item_theme);
            while (!cursor.getString(cursor.getColumnIndex(DataBaseHelper.TITLE)).equals(text.getText().toString())) {
                if (!cursor.moveToNext()) {
                    break;
                }
            }
            Intent intent = new Intent(getActivity(), LessonActivity.class);
            intent.putExtra(LessonActivity.LESSON_IMAGES, cursor.getString(cursor.getColumnIndex(DataBaseHelper.IMAGES)));
            intent.putExtra(LessonActivity.LESSON_TITLE, cursor.getString(cursor.getColumnIndex(DataBaseHelper.TITLE)));
            intent.putExtra(LessonActivity.LESSON_BODY, cursor.getString(cursor.getColumnIndex(DataBaseHelper.BODY)));
            startActivity(intent);
        }
    }
}
