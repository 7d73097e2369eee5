/*
 * Checks MainActivity's tabs, options menu, external intents and rate prompt after a normal start
 * against the stub server. menu() builds a fresh Menu through onCreateOptionsMenu on every call,
 * so each check reads the checked states as they are now. rateDialog() stores a launch count and a
 * first-launch time before starting, so one test can step through the prompt's rules.
 */
package com.alex.mix;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alex.mix.activity.MainActivity;
import com.alex.mix.adapters.ItemAdapterBig;
import com.alex.mix.adapters.ItemAdapterMinimal;
import com.alex.mix.application.InitApp;
import com.alex.mix.fragment.ContactsFragment;
import com.alex.mix.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    private static Menu menu(MainActivity activity) {
        // The PopupMenu only supplies an empty Menu to inflate into and is never shown.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.tabs)).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void startShowsTheTabs() throws Exception {
        MainActivity activity = startMain();
        // The strip's first child holds one view per tab: 11 in all, from new lessons to contacts.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(11, tabs.getChildCount());
        assertEquals("Новые уроки", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Контакты", ((TextView) tabs.getChildAt(10)).getText().toString());
        // getTracker builds the tracker on its first call.
        assertNotNull(((InitApp) activity.getApplication()).getTracker());
    }

    @Test
    public void menuTogglesStoreAndShowTheirState() throws Exception {
        MainActivity activity = startMain();
        // With minimal off by default, tab 1 uses the adapter that shows icons.
        assertTrue(page(activity, 1).getListAdapter() instanceof ItemAdapterBig);
        int[] ids = {R.id.minimal, R.id.enable_push, R.id.vibrate, R.id.wifionly};
        String[] names = {"minimal", "enable_push", "vibrate", "wifionly"};
        // These are the values read when a key was never stored; only minimal starts off.
        boolean[] defaults = {false, true, true, true};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(names[i], defaults[i], menu(activity).findItem(ids[i]).isChecked());
            // Selecting an item flips its stored preference, and the menu must agree. Example:
            // vibrate starts true, and one selection stores false and unchecks it.
            activity.onOptionsItemSelected(menu(activity).findItem(ids[i]));
            assertEquals(names[i], !defaults[i], Utils.getBooleanPreferences(activity, names[i], defaults[i]));
            assertEquals(names[i], !defaults[i], menu(activity).findItem(ids[i]).isChecked());
        }
        // Idling runs pending main-thread work before tab 1's adapter is checked again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With minimal now on, tab 1 shows title-only rows.
        assertTrue(page(activity, 1).getListAdapter() instanceof ItemAdapterMinimal);
    }

    @Test
    public void menuSendsFeedbackOtherAppsAndRateIntents() throws Exception {
        MainActivity activity = startMain();
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.feedback));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Feedback goes through a chooser that wraps an ACTION_SEND mail intent.
        Intent feedback = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals("feedback@app.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        activity.onOptionsItemSelected(menu(activity).findItem(R.id.other_apps));
        // Other apps opens a store search by publisher.
        assertEquals("market://search?q=pub:DemoPublisher", shadowOf(activity).getNextStartedActivity().getDataString());

        // No app takes market:, so the store's web page opens.
        String web = "http://play.google.com/store/apps/details?id=com.alex.mix";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL resolves, and checkActivities(true) makes starting an unresolved intent
        // throw. The market: link therefore fails, and the web address opens instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.rate_app));
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void contactsShowLinksAndTheDonateButtonOpensThePayment() throws Exception {
        MainActivity activity = startMain();
        // isAdded skips any contacts fragment that is no longer attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactsFragment && fragment.isAdded()) {
                // The contacts text carries three clickable links.
                assertEquals(3, ((TextView) fragment.getView().findViewById(R.id.editText)).getUrls().length);
                fragment.getView().findViewById(R.id.btn_yandex_donate).performClick();
            }
        }
        // The donate button opens the payment page in a viewer.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://money.yandex.ru/embed/shop.xml"));
    }

    private static DialogFragment rateDialog(long launches, long firstLaunch) throws Exception {
        // Both values are stored before startMain, because the prompt is decided as the main
        // screen starts.
        Utils.setLaunchCount(RuntimeEnvironment.getApplication(), launches);
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putLong("date_firstlaunch", firstLaunch).commit();
        MainActivity activity = startMain();
        // Idling lets a dialog posted during the start attach before the lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dlgRate");
    }

    @Test
    public void ratePromptAfterTwoDaysAndFourLaunches() throws Exception {
        long threeDaysAgo = System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000;
        // Four launches, but the first launch was one minute ago, so it is too soon for a prompt.
        assertNull(rateDialog(4, System.currentTimeMillis() - 60 * 1000));
        // Three days old but only three launches, which is too few.
        assertNull(rateDialog(3, threeDaysAgo));

        // Three days past and four launches: both limits are met, so the prompt shows.
        DialogFragment later = rateDialog(4, threeDaysAgo);
        // The not-ok button resets the launch count to 0, so the prompt waits for new launches.
        later.getDialog().findViewById(R.id.not_ok).performClick();
        assertEquals(0, Utils.getLaunchCount(RuntimeEnvironment.getApplication()));

        DialogFragment rate = rateDialog(4, threeDaysAgo);
        rate.getDialog().findViewById(R.id.ok).performClick();
        // OK opens the store page and writes false to dlgRateShow, so the same conditions then
        // show no prompt.
        assertEquals("market://details?id=com.alex.mix", shadowOf(rate.getActivity()).getNextStartedActivity().getDataString());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).getBoolean("dlgRateShow", true));
        assertNull(rateDialog(4, threeDaysAgo));
    }
}
