/*
 * Two tests drive MainActivity, started by startMain, and assert what the user would see. The
 * first turns ads on and then runs the buy dialog. IabHelper.launchPurchaseFlow reports a failed
 * result with no purchase, so the test expects the failure toast and ads still enabled. The second
 * seeds the launch count and the first-launch time before startup, so the social dialog appears on
 * its own; its OK button opens the group link and stores that the prompt was shown.
 */
package com.alex.mix;

import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.alex.mix.activity.MainActivity;
import com.alex.mix.dialog.DlgBuyApp;
import com.alex.mix.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends AppTestBase {

    @Test
    public void unpaidPurchaseKeepsTheAds() throws Exception {
        MainActivity activity = startMain();
        Utils.enableADS(activity);

        // Without Play services the buy item shows their dialog and starts no purchase.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.buy));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Clears earlier toasts, so the later check reads the toast from the purchase attempt.
        ShadowToast.reset();

        new DlgBuyApp().show(activity.getSupportFragmentManager(), "dlgBuyApp");
        // Runs the pending fragment transaction, so the fragment and its dialog exist before the
        // lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dlgBuyApp")).getDialog().findViewById(R.id.ok).performClick();
        assertEquals("Оплата отменена либо возникла ошибка и средства не списаны!", ShadowToast.getTextOfLatestToast());
        // Ads stay on because the failed purchase never clears them.
        assertTrue(Utils.isShowADS(activity));
    }

    @Test
    public void socialPromptFromLaunchSevenWhileAdsShow() throws Exception {
        Utils.setLaunchCount(RuntimeEnvironment.getApplication(), 7);
        // Writes the first-launch time into the "apprater" preferences before the activity starts,
        // so startup reads it together with the launch count of 7.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putLong("date_firstlaunch", 1).commit();
        MainActivity activity = startMain();
        // Lets startup's posted work run, which adds the "dlgSocial" fragment.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment social = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dlgSocial");
        social.getDialog().findViewById(R.id.ok).performClick();
        assertEquals("http://group.example", shadowOf(activity).getNextStartedActivity().getDataString());
        // The default passed is true, so false here shows the click itself wrote socialShow.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("prefsSocial", 0).getBoolean("socialShow", true));
    }
}
