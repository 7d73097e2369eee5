/*
 * Tests the image-download service, the cache-clearing menu item and the push alarm.
 * nextImagesService drains Robolectric's started-service queue and returns the first
 * DownloadImagesService intent. Every intent it reads is consumed, so each test can ask it only
 * once per start. With the default Wi-Fi-only setting, startup shows a toast and starts no
 * download. With it off, the test runs the service by hand and checks that the disk cache fills
 * and then clears. The alarm test fires the scheduled PendingIntent directly and reads the
 * notifications it posts.
 */
package com.alex.mix;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alex.mix.activity.MainActivity;
import com.alex.mix.db.DataBaseHelper;
import com.alex.mix.service.DownloadImagesService;
import com.alex.mix.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTest extends AppTestBase {

    /**
     * Returns null once the queue is empty; intents for other services are skipped and lost.
     */
    private static Intent nextImagesService() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(DownloadImagesService.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void mobileDataWithWifiOnlyStartsNoImageDownload() throws Exception {
        startMain();
        assertTrue(ShadowToast.showedToast("В целях экономии траффика загрузка всех изображений через мобильный интернет отключена по умолчанию."));
        assertNull(nextImagesService());
    }

    @Test
    public void imagesServiceFillsTheCacheOnceAtATime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Turns off "wifionly", so startup launches the download that the first test shows is
        // blocked by default.
        Utils.setBooleanPreferences(app, "wifionly", false);
        MainActivity activity = startMain();
        Intent intent = nextImagesService();
        final ArrayList<String> urls = intent.getStringArrayListExtra("URL_images");
        // The intent carries every image URL in its "URL_images" extra; this run expects 18.
        assertEquals(18, urls.size());
        // Robolectric records started services without running them, so the test creates the
        // service and delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(DownloadImagesService.class, intent).create().startCommand(0, 1);
        // The service downloads off the main thread, so the test polls until every URL is in the
        // disk cache.
        waitFor(() -> urls.stream().allMatch(url -> DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null));
        for (String url : urls) {
            assertNotNull(url, DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()));
        }

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.clerCache));
        // Only the first URL is checked after clearing.
        assertNull(DiskCacheUtils.findInCache(urls.get(0), ImageLoader.getInstance().getDiskCache()));

        // While one runs, a new download starts no second one.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, DownloadImagesService.class);
        // Registers a running DownloadImagesService with the shadow ActivityManager, so the app's
        // check of running services finds one.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        ShadowToast.reset();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.downloadAllImages));
        // The toast shows the menu item was handled before the test asserts that nothing was
        // started.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(nextImagesService());
    }

    @Test
    public void alarmNotifiesOfNewLessonsWhilePushIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = startMain();
        // Deletes one theme row by title, so the table differs from what the alarm's fetch
        // returns.
        DataBaseHelper.getInstance(app).getWritableDatabase().delete(DataBaseHelper.TABLE_THEMES, DataBaseHelper.TITLE + " = ?", new String[]{"Выбираем DAW"});
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.enable_push));
        // Sends the next scheduled alarm's PendingIntent directly instead of advancing the clock.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // After this first alarm the table is back to 7 rows, yet no notification was posted.
        assertEquals(7, DataBaseHelper.getAllData(DataBaseHelper.TABLE_THEMES).getCount());
        assertEquals(0, shadowOf(notifications).size());

        // After a second selection of the same item, the next alarm is expected to post a
        // notification.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.enable_push));
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        waitFor(() -> shadowOf(notifications).size() > 0);
        assertEquals("Вышли новые уроки", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
