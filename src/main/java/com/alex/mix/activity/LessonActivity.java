/*
 * Shows one lesson, built from intent extras: a title, an HTML body with tappable links, and an
 * image pager. The pager moves forward by itself every six seconds, driven by a CountDownTimer
 * that restarts itself, until the user first touches it. The options menu adds a favorite toggle
 * to BaseActivity's menu, keyed by the lesson title in DataBaseHelper. When ads are enabled, an
 * interstitial is shown each time the activity stops.
 */
package com.alex.mix.activity;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.mix.R;
import com.alex.mix.adapters.LessonImagesPagerAdapter;
import com.alex.mix.ads.AdMobController;
import com.alex.mix.db.DataBaseHelper;
import com.alex.mix.utils.Utils;
import com.alex.mix.views.FixedSpeedScroller;

import java.lang.reflect.Field;

import org.json.JSONException;

public class LessonActivity extends BaseActivity {

    public static final String LESSON_TITLE = "mtitle";
    public static final String LESSON_BODY = "lessonbody";
    public static final String LESSON_IMAGES = "images";
    public static final String LESSON_CATEGORY = "category";
    private PagerAdapter pagerAdapter;
    private ViewPager mViewPager;
    private String images;
    private CountDownTimer timer;
    private AdMobController ads;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_lessons);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mActionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        // The ad controller is created only when ads are shown, so ads stays null otherwise, and
        // onStop checks for that.
        if (Utils.isShowADS(this)) {
            ads = new AdMobController(this);
        }

        images = getIntent().getStringExtra(LESSON_IMAGES);
        title = getIntent().getStringExtra(LESSON_TITLE);
        // The title is kept in a field because it is also the key for the favorites lookup and
        // toggle in the menu.
        setTitle(title);

        String lessonbody = getIntent().getStringExtra(LESSON_BODY);

        try {
            // If the images JSON cannot be parsed, the error is only logged and the pager receives
            // a null adapter; the timer's null check in onFinish allows for that.
            pagerAdapter = new LessonImagesPagerAdapter(getSupportFragmentManager(), images, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mViewPager = (ViewPager) findViewById(R.id.imagelesson_pager);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0);

        // slow down the page change animation; the default scroller stays if this fails
        try {
            // Reflection on ViewPager's private scroller field puts in a FixedSpeedScroller with a
            // fixed 600 ms duration and a decelerating curve.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(), new DecelerateInterpolator());
            scroller.setFixedDuration(600);
            mScroller.set(mViewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

        TextView lessonText = (TextView) findViewById(R.id.lesson_text);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        lessonText.setTypeface(font);

        // Text size is bucketed by getSmallestWidthDp: 720 or more gives 23sp, 600 to 719 gives
        // 26sp, and below 600 the layout size stays.
        if (Utils.getSmallestWidthDp(this) >= 720) {
            lessonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        } else if (Utils.getSmallestWidthDp(this) >= 600) {
            lessonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }


        // Any touch on the pager cancels the auto-advance for good, since only onFinish restarts
        // the timer. Returning false lets the pager still handle the swipe.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (timer != null) {
                    timer.cancel();
                }
                return false;
            }
        });
        // The body is parsed as HTML, and LinkMovementMethod makes its links respond to taps.
        lessonText.setText(Html.fromHtml(lessonbody));
        lessonText.setMovementMethod(LinkMovementMethod.getInstance());

        // Interval and total are both 6000 ms, so onTick does no work and onFinish fires every six
        // seconds; calling start() from onFinish keeps the loop running.
        timer = new CountDownTimer(6000, 6000) {

            int page = 0;

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                PagerAdapter adapter = mViewPager.getAdapter();
                // page wraps to 0 once it reaches the page count. With three images the pager
                // visits 0, 1, 2, 0, and so on, and the first firing selects page 0, which is
                // already showing.
                if (adapter == null || page >= adapter.getCount()) {
                    page = 0;
                }
                mViewPager.setCurrentItem(page);
                page++;
                start();
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the self-restarting timer from moving the pager of a destroyed
        // activity.
        timer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This runs on every stop, including when another screen covers this one, not only when
        // the lesson is left.
        if (ads != null) {
            ads.displayInterstitial();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is inflated first, so this screen shows BaseActivity's items plus the
        // favorite item. That item's icon reflects whether the title is stored as a favorite.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_lessons, menu);
        menu.findItem(R.id.favorites).setIcon(DataBaseHelper.getInstance(getApplicationContext()).isFavorites(title) ? R.drawable.ic_favorite : R.drawable.ic_unfavorite);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.favorites:
                // The state is toggled by writing the inverse of the current lookup, and the toast
                // then reads the state again after the write.
                DataBaseHelper.getInstance(getApplicationContext()).setFavorites(title, !DataBaseHelper.getInstance(getApplicationContext()).isFavorites(title));
                Toast toast = Toast.makeText(getApplicationContext(),
                        DataBaseHelper.getInstance(getApplicationContext()).isFavorites(title) ? "Добавлено в избранное" : "Удалено из избранного", Toast.LENGTH_SHORT);
                toast.show();
                // The Handler is created on the main thread, so the menu is rebuilt there 500 ms
                // later, which re-reads the favorite state and swaps the icon.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        invalidateOptionsMenu();
                    }
                }, 500);
                break;
        }
        // Every item, favorites included, is also passed to BaseActivity, which finishes the
        // activity on the home button and sends other items to its own handling.
        return super.onOptionsItemSelected(item);
    }
}
