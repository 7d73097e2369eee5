/*
 * Main screen with a tabbed pager of categories, which also receives the callbacks of
 * DownloadLessons. Static fields hold the adapter, delegate, context and progress dialog so that
 * BaseActivity's menu and the static downloadLessons can reach this activity; they are set in
 * onCreate, which must run before they are used. During a download the screen orientation is
 * locked and a progress dialog is shown. Cancel or completion refreshes the pages, unlocks the
 * orientation and dismisses the dialog, and completion may pass the image URLs to
 * DownloadImagesService. The activity also counts launches, may offer a purchase dialog and
 * schedules EternalService.
 */
package com.alex.mix.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.alex.mix.R;
import com.alex.mix.asynctask.DownloadLessons;
import com.alex.mix.db.DataBaseHelper;
import com.alex.mix.dialog.DlgBuyApp;
import com.alex.mix.dialog.ProgressDialog;
import com.alex.mix.fragment.CategoryFragment;
import com.alex.mix.fragment.ContactsFragment;
import com.alex.mix.service.DownloadImagesService;
import com.alex.mix.service.EternalService;
import com.alex.mix.utils.Utils;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements DownloadLessons.AsyncDelegate {

    /**
     * Static so that menus on other screens can refresh the tabs; each onCreate replaces it.
     */
    public static MainViewPagerAdapter categoryPagerAdapter;
    private static Dialog progressDialog;
    private static DownloadLessons.AsyncDelegate delegate;
    private static Context mContext;
    /**
     * Tab titles: their count sets the number of pages, and the last entry is the contacts tab.
     */
    public final String[] TITLES = new String[]{"Новые уроки", "Совет дня", "Избранное", "Новости", "Теория", "Мастер-Класс", "Обзор плагинов", "Обзор VST инструментов", "Обзор DAW", "Товары и услуги", "Контакты"};
    private ViewPager mViewPager;
    private int tabPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        getSupportActionBar().setElevation(0);
        mContext = this;
        delegate = this;
        Utils.disableADS(this);
        // Purchase checks run only with ads on, a network connection and Play Services. The launch
        // count is read here before it is incremented below, so the dialog depends only on
        // launches recorded before this one.
        if ((Utils.isShowADS(this)) && (Utils.isConnected(this)) && (Utils.checkPlayServices(this))) {
            Utils.buy(this, false);
            if (Utils.getLaunchCount(this) >= 4) {
                DlgBuyApp dlgBuyApp = new DlgBuyApp();
                dlgBuyApp.show(getSupportFragmentManager(), "dlgBuyApp");
            }
        }

        mViewPager = (ViewPager) findViewById(R.id.main_pager);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        Utils.setLaunchCount(this, Utils.getLaunchCount(this) + 1);//счётчик показов

        categoryPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(categoryPagerAdapter);
        // The off-screen limit equals the tab count, so every page stays alive once created.
        mViewPager.setOffscreenPageLimit(TITLES.length);
        tabs.setViewPager(mViewPager);

        // The selected tab index is tracked so that onSaveInstanceState can store it.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        categoryPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(categoryPagerAdapter);

        // The alarm is set and EternalService is started on every creation of this screen.
        EternalService.Alarm.setAlarm(this);
        startService(new Intent(this, EternalService.class));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // An empty themes table triggers a download, and the cursor is closed as soon as its rows
        // are counted.
        Cursor themes = DataBaseHelper.getAllData("themes");
        int count = themes.getCount();
        themes.close();
        if (count == 0) {//если база данных пуста то
            downloadLessons();
        }
        // Pages are refreshed on every resume; because getItemPosition returns POSITION_NONE, this
        // rebuilds every fragment.
        categoryPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void asyncStart() {
        // The dialog is created lazily with the stored context and reused while it is non-null;
        // cancel and complete reset it to null.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.show();
        // The orientation is locked to the current one while downloading, so a rotation cannot
        // recreate the activity during the task; cancel and complete set it back to unspecified.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void asyncCancel() {
        categoryPagerAdapter.notifyDataSetChanged();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Toast.makeText(this, getString(R.string.error_download), Toast.LENGTH_SHORT).show();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        progressDialog = null;
    }

    @Override
    public void asyncComplete(boolean newLessonsAvailable, ArrayList<String> URL_images) {
        categoryPagerAdapter.notifyDataSetChanged();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        progressDialog = null;
        Toast.makeText(this, newLessonsAvailable ? "Ура! Вышли новые статьи" : "К сожалению, новых статей пока нет;(", Toast.LENGTH_LONG).show();
        // With the Wi-Fi-only preference on (default true) and a mobile connection, the image
        // download is skipped and a notice is shown. Otherwise the image URLs go to
        // DownloadImagesService, unless that service is already running.
        if (Utils.getBooleanPreferences(mContext, "wifionly", true) && Utils.isConnectedMobile(mContext)) {
            Toast.makeText(mContext, "В целях экономии траффика загрузка всех изображений через мобильный интернет отключена по умолчанию.", Toast.LENGTH_LONG).show();
        } else if (!DownloadImagesService.isRunning(getApplicationContext())) {
            Intent intent = new Intent(this, DownloadImagesService.class);
            intent.putExtra("URL_images", URL_images);
            startService(intent);
        }
    }

    /**
     * Uses the static delegate and context from the latest MainActivity onCreate, so calls from
     * other screens' menus work only after that has run.
     */
    public static void downloadLessons() {
        new DownloadLessons(delegate, mContext).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The index saved here is restored in onRestoreInstanceState, which runs after onCreate
        // has set the adapter, so setCurrentItem has pages to move to.
        outState.putInt("tabPosition", tabPosition);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mViewPager.setCurrentItem(savedInstanceState.getInt("tabPosition"));
    }


    public class MainViewPagerAdapter extends FragmentStatePagerAdapter {
        public MainViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The last position gives ContactsFragment, and every other position gives a
            // CategoryFragment built with its index; for example, position 0 builds the fragment
            // for the first title.
            return position == TITLES.length - 1 ? new ContactsFragment() : CategoryFragment.newInstance(position);
        }

        /**
         * Returning POSITION_NONE makes every notifyDataSetChanged drop and recreate all fragments
         * instead of reusing them.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;//сразу меняет статью на актуальную
        }
    }
}
