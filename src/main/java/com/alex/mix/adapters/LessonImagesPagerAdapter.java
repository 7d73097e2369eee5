/*
 * Pages through a lesson's images, which arrive as a JSON array string. The constructor parses the
 * string only to count the entries. Each page is a LessonsImageFragment built from the whole
 * string plus its position, so the fragment picks its own URL.
 */
package com.alex.mix.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alex.mix.fragment.LessonsImageFragment;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One LessonsImageFragment per URL of the images JSON array.
 */
public class LessonImagesPagerAdapter extends FragmentStatePagerAdapter {

    private String images;
    private int count;
    private boolean fitCenter;

    public LessonImagesPagerAdapter(FragmentManager fm, String images, boolean fitCenter) throws JSONException {
        super(fm);
        this.images = images;
        // Malformed JSON throws here, in the constructor, and not later when a page is built.
        this.count = new JSONArray(images).length();
        this.fitCenter = fitCenter;
    }

    @Override
    public Fragment getItem(int position) {
        return LessonsImageFragment.newInstance(images, position, fitCenter);
    }

    @Override
    public int getCount() {
        return count;
    }
}
