/*
 * Exercises DownloadLessons through MainActivity against the stub server that AppTestBase starts.
 * Three cases are covered: the first launch's download fills the tabs, a download while the server
 * is down keeps the stored rows, and a second download keeps a favorite and finds nothing new.
 * Each test starts a fresh MainActivity and waits for the toast that ends the first download.
 */
package com.alex.mix;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alex.mix.activity.MainActivity;
import com.alex.mix.db.DataBaseHelper;
import com.alex.mix.dialog.ProgressDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadLessonsTest extends AppTestBase {

    @Test
    public void firstDownloadFillsTheTabs() throws Exception {
        MainActivity activity = startMain();
        // A fresh run has an empty themes table, so every feed title counts as new and the
        // new-lessons toast appears.
        assertTrue(ShadowToast.showedToast("Ура! Вышли новые статьи"));
        // The progress dialog was created for the download and was dismissed when it ended.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The dismissed dialog's progress view stops its animation, and measures at any size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).measure(0, 0);
        // After the download the activity asks for no fixed orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // Tabs list lessons by category, and one lesson can show on several tabs, as the first
        // title does on tabs 0 and 4.
        assertEquals(Arrays.asList("Интервалы и аккорды", "Сведение барабанов"), lessonTitles(activity, 0));
        assertEquals(Arrays.asList("Отдыхайте ушами"), lessonTitles(activity, 1));
        assertEquals(Arrays.asList("Интервалы и аккорды"), lessonTitles(activity, 4));
        assertEquals(Arrays.asList("Студийные наушники"), lessonTitles(activity, 9));
        // Only tab 2, the favorites tab, carries a header view; the reload button used in the next
        // test sits there.
        for (int position = 1; position < 10; position++) {
            ListView list = page(activity, position).getListView();
            assertEquals(position == 2 ? 1 : 0, list.getHeaderViewsCount());
        }
    }

    @Test
    public void failedDownloadKeepsTheRowsAndReportsTheCancel() throws Exception {
        MainActivity activity = startMain();
        // With the server down the feed request fails, so DownloadLessons cancels, and the
        // error_download toast is expected.
        stopServer();
        // Clearing toasts first means waitFor only sees this download's result.
        ShadowToast.reset();
        page(activity, 2).getListView().findViewById(R.id.reload).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_download), ShadowToast.getTextOfLatestToast());
        // The eight rows from the first download are still there after the failed one.
        assertEquals(8, DataBaseHelper.getAllData(DataBaseHelper.TABLE_THEMES).getCount());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void secondDownloadKeepsFavoritesAndFindsNoNewLessons() throws Exception {
        MainActivity activity = startMain();
        // Marks a stored lesson so the table rewrite has to carry its flag over by title.
        DataBaseHelper.getInstance(activity).setFavorites("Выбираем DAW", true);
        ShadowToast.reset();
        // This menu item starts another lesson download. The feed is unchanged, so no title counts
        // as new.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.downloadAllImages));
        waitFor(() -> ShadowToast.showedToast("К сожалению, новых статей пока нет;("));
        assertTrue(ShadowToast.showedToast("К сожалению, новых статей пока нет;("));
        assertTrue(DataBaseHelper.getInstance(activity).isFavorites("Выбираем DAW"));
        // After the table is deleted and refilled, the favorites tab still lists the lesson.
        assertEquals(Arrays.asList("Выбираем DAW"), lessonTitles(activity, 2));

        // A closed database opens again for later queries.
        DataBaseHelper.getInstance(activity).close();
        DataBaseHelper.getInstance(activity);
        DataBaseHelper.open();
        assertTrue(DataBaseHelper.getInstance(activity).isFavorites("Выбираем DAW"));
    }
}
