/*
 * Drives LessonActivity and BigImageActivity the way a user reaches them. A tap on a row of
 * MainActivity's tab 4 produces a start intent, and Robolectric builds the lesson from that
 * intent. The tests cover the lesson text and image pager, the timed page advance, the large-image
 * pager, the fallback image for a failed load, and the favorites star. page() finds pager
 * fragments by their position argument, so a page must exist before it can be looked up.
 */
package com.alex.mix;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alex.mix.activity.BigImageActivity;
import com.alex.mix.activity.LessonActivity;
import com.alex.mix.activity.MainActivity;
import com.alex.mix.fragment.LessonsImageFragment;
import com.alex.mix.views.FixedSpeedScroller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LessonActivityTest extends AppTestBase {

    /**
     * Taps the first row of the Теория tab, as a user would, and opens the lesson it starts.
     */
    private static ActivityController<LessonActivity> openLesson(MainActivity main) {
        // Tab 4's first row is the first lesson listed there after the stub feed loads.
        ListView list = page(main, 4).getListView();
        // getView builds a bound row, because CategoryFragment finds the tapped lesson by the
        // row's title text.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The captured intent carries the extras the fragment set, so LessonActivity gets the same
        // input as in the running app.
        return Robolectric.buildActivity(LessonActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static View image(FragmentActivity activity, int position) {
        // Returns null until that page's fragment exists and is added.
        return page(activity, LessonsImageFragment.class, position).getView().findViewById(R.id.imagelayout);
    }

    @Test
    public void rowOpensTheLessonWithItsImages() throws Exception {
        LessonActivity lesson = openLesson(startMain()).get();
        // Opening a lesson vibrates for 30 ms, since the vibrate setting defaults to on.
        assertEquals(30, ((ShadowVibrator) shadowOf((android.os.Vibrator) lesson.getSystemService(android.content.Context.VIBRATOR_SERVICE))).getMilliseconds());
        assertEquals("Интервалы и аккорды", lesson.getTitle().toString());
        TextView text = (TextView) lesson.findViewById(R.id.lesson_text);
        assertTrue(text.getText().toString().startsWith("Интервал — это расстояние"));
        // The lesson body gets exactly one clickable link.
        assertEquals(1, text.getUrls().length);
        ViewPager pager = (ViewPager) lesson.findViewById(R.id.imagelesson_pager);
        // Three pages, one for each entry of the lesson's images array.
        assertEquals(3, pager.getAdapter().getCount());
        // Reflection reads the pager's private scroller to check that it was replaced by the
        // fixed-duration one.
        Field scroller = ViewPager.class.getDeclaredField("mScroller");
        scroller.setAccessible(true);
        assertTrue(scroller.get(pager) instanceof FixedSpeedScroller);

        // Each page loads its image through ImageLoader.
        waitFor(() -> ((ImageView) image(lesson, 0)).getDrawable() != null);
        assertNotNull(((ImageView) image(lesson, 0)).getDrawable());
    }

    @Test
    public void pagerAdvancesEverySixSecondsUntilTouchedOrClosed() throws Exception {
        MainActivity main = startMain();
        ActivityController<LessonActivity> closed = openLesson(main);
        ViewPager closedPager = (ViewPager) closed.get().findViewById(R.id.imagelesson_pager);
        // The first lesson is destroyed before the second opens. The final check expects its pager
        // never to have moved from page 0.
        closed.pause().stop().destroy();
        LessonActivity lesson = openLesson(main).get();
        ViewPager pager = (ViewPager) lesson.findViewById(R.id.imagelesson_pager);
        // The first firing, at 6 s, selects page 0; then 1, 2 and 0 again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(1, pager.getCurrentItem());
        // Twelve more seconds, to 25 s, pass firings at 18 s and 24 s: pages 2, then 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(0, pager.getCurrentItem());
        long now = SystemClock.uptimeMillis();
        // A touch down stops the advance. Without it, the next seven seconds would pass a firing
        // at 30 s and select page 1.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, closedPager.getCurrentItem());
    }

    @Test
    public void tappedImageOpensTheBigPagerAtItsIndex() throws Exception {
        LessonActivity lesson = openLesson(startMain()).get();
        ((ViewPager) lesson.findViewById(R.id.imagelesson_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        image(lesson, 1).performClick();
        // The large-image pager gets the same three images and opens at the tapped index.
        BigImageActivity big = Robolectric.buildActivity(BigImageActivity.class, shadowOf(lesson).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) big.findViewById(R.id.imagelesson_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Large images are scaled to fit whole inside their view.
        assertEquals(ImageView.ScaleType.FIT_CENTER, ((ImageView) image(big, 1)).getScaleType());
    }

    @Test
    public void failedImageShowsNothing() throws Exception {
        startMain();
        // The stub server answers 404 for a path with no file, so this load fails.
        Intent intent = new Intent().putExtra(BigImageActivity.IMAGES, "[\"http://localhost:8080/images/none.png\"]");
        BigImageActivity big = Robolectric.buildActivity(BigImageActivity.class, intent).setup().get();
        waitFor(() -> ((ImageView) image(big, 0)).getDrawable() != null);
        // A failed load still sets a drawable, the nothing resource, which is why the wait above
        // ends.
        assertEquals(R.drawable.nothing, shadowOf(((ImageView) image(big, 0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void starTogglesTheLessonOnTheFavoritesTab() throws Exception {
        // The controller is kept, unlike in startMain, so the main screen can be paused and
        // resumed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        LessonActivity lesson = openLesson(main.get()).get();
        // The first press on the star adds the lesson to favorites.
        lesson.onOptionsItemSelected(new RoboMenuItem(R.id.favorites));
        assertEquals("Добавлено в избранное", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming lets the favorites tab show the change that the next line checks.
        main.pause().resume();
        assertEquals(Arrays.asList("Интервалы и аккорды"), lessonTitles(main.get(), 2));

        // A second press on the same lesson removes it again.
        lesson.onOptionsItemSelected(new RoboMenuItem(R.id.favorites));
        assertEquals("Удалено из избранного", ShadowToast.getTextOfLatestToast());
        main.pause().resume();
        assertEquals(0, lessonTitles(main.get(), 2).size());
    }
}
