/*
 * Full-screen image viewer: it reads a JSON string of images and a start page from its intent,
 * builds a LessonImagesPagerAdapter over them with the flag true, and opens the pager on that
 * page, or on the first page if no position is given.
 */
package com.alex.mix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.alex.mix.R;
import com.alex.mix.adapters.LessonImagesPagerAdapter;

import org.json.JSONException;

public class BigImageActivity extends FragmentActivity  {

    /**
     * Intent extra keys; callers must put the images JSON and the start page under these same
     * names.
     */
    public static String IMAGES = "images";
    public static String POSITION = "pagenumber";
    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_images);

        ViewPager viewPager = (ViewPager) findViewById(R.id.imagelesson_pager);

        try {
            pagerAdapter = new LessonImagesPagerAdapter(getSupportFragmentManager(), getIntent().getStringExtra(IMAGES), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(getIntent().getIntExtra(POSITION, 0));

    }

}
