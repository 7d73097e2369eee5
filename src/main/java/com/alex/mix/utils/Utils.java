/*
 * Static helpers for an Android app: network checks, screen-size and dp conversions, typed
 * SharedPreferences accessors, a launch counter, an ad on/off flag, rating and social prompts,
 * Play Services and store navigation, and in-app billing for an ads-disable item. The preference
 * helpers underlie the rest: the launch count and the ad flag are stored through them, and
 * showRateAndSocialDialogs and buy read or write those values. buy runs an asynchronous chain of
 * setup, inventory query and optional purchase on a shared static IabHelper, and sets the ad flag
 * from the outcome. showRateAndSocialDialogs, buy, checkPlayServices and makeToast cast their
 * Context to FragmentActivity, so they must be given one or a ClassCastException is thrown.
 */
package com.alex.mix.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import com.alex.mix.billing.IabHelper;
import com.alex.mix.billing.IabResult;
import com.alex.mix.billing.Inventory;
import com.alex.mix.billing.Purchase;
import com.alex.mix.dialog.DlgRate;
import com.alex.mix.dialog.DlgVK;
import com.devspark.appmsg.AppMsg;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

public class Utils {

    /**
     * Request code passed to the Play Services error dialog so the resulting activity result can
     * be recognised.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Public and not final, so other code can change these thresholds at runtime;
     * showRateAndSocialDialogs reads them on each call.
     */
    public static int DAYS_UNTIL_PROMPT = 2;
    public static int LAUNCHES_UNTIL_PROMPT = 4;
    public static final String PREF_LAUNCH_COUNT = "launch_count";
    public static final String PREF_SHOW_ADS = "showAds";
    /**
     * Shared by every buy call: each call replaces it with a new instance, and the nested
     * listeners read this field rather than a local copy.
     */
    static IabHelper labHelper;
    static final String SKU_ADS_DISABLE = "com.ads.disable";
    static final int RC_REQUEST = 10001;
    static final String base64Key = "BAQADIwqBqVfL9aPHJm/3SIdivDTmg6bxkSQd/fDm4pbsU+hgVGpSbb5Ce5/cAdl5eJ3707Ep8XkXM2eB/lIwu+z2bxN4p2nPD+Qz658Hdp7M+EnnESD89c5+opYQaaXqVxhy2RNxjPgguYb/vaNSBJyvcKc+2aVnAqiB6vaLIV6WiIb61fBD2dWxcSvhHgH0xAsrCXIbeTo1gB829vruk3bKtRXU5FKwbwpYQdXyayf+zy3oD5jzMHKWCo+AZqoLZGAFHXlIo/vUEcIsw4sHHu85SzIZ6frdo2Sd2JrkYd270u/o5ACLY3wLRphN/vhk0VZ3SSKM1j2ww5NIWmC3Kms4XxjAEQACKgCBIIMA8QACOAAFEQAB0w9GikhqkgBNAjIBIIM";

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is why each caller
        // below checks for null before using the result.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected());
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // True only when a network is both active and connected and its type is Wi-Fi; an active
        // but still connecting Wi-Fi network gives false.
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Returns the shorter screen side in dp. For example, 1080x1920 px at density 3.0 gives
     * min(640, 360) = 360.
     */
    public static float getSmallestWidthDp(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        float density = displaymetrics.density;
        float widthDp = width / density;
        float heightDp = height / density;
        return Math.min(heightDp, widthDp);
    }

    /**
     * Records the first-launch time once, then after DAYS_UNTIL_PROMPT days may show the rate
     * dialog and, a few launches later, the social dialog; each dialog is skipped if one with its
     * tag is already attached or its own preference flag is false.
     */
    public static void showRateAndSocialDialogs(final Context context) {
        final FragmentActivity activity = (FragmentActivity) context;
        final SharedPreferences prefsRateApp = context.getApplicationContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefsRateApp.edit();

        Long date_firstLaunch = prefsRateApp.getLong("date_firstlaunch", 0);
        // 0 is the default for a missing key, so it marks that no first launch has been stored
        // yet; the current time is saved only on that first call.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        editor.apply();
        final SharedPreferences prefsSocial = context.getApplicationContext().getSharedPreferences("prefsSocial", Context.MODE_PRIVATE);
        // Wait at least n days before opening
        if (System.currentTimeMillis() >= date_firstLaunch +
                (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
            // Wait at least n launches before opening
            if (getLaunchCount(activity) >= LAUNCHES_UNTIL_PROMPT
                    && activity.getSupportFragmentManager().
                    findFragmentByTag("dlgRate") == null
                    && prefsRateApp.getBoolean("dlgRateShow", true)) {
                new DlgRate().show(activity.getSupportFragmentManager(), "dlgRate");
            }
            // Show social dialog after n launch
            if (getLaunchCount(activity) >= LAUNCHES_UNTIL_PROMPT + 3
                    && activity.getSupportFragmentManager().
                    findFragmentByTag("dlgSocial") == null
                    && prefsSocial.getBoolean("socialShow", true)
                    && isShowADS(context)) {
                new DlgVK().show(activity.getSupportFragmentManager(), "dlgSocial");
            }
        }
    }

    /**
     * Checks whether the ads-disable item is owned and sets the ad flag to match; when buy is true
     * and the item is not owned, it then starts the purchase flow. Every result arrives later on
     * listener callbacks, not before this method returns.
     */
    public static void buy(final Context context, final boolean buy) {
        final FragmentActivity activity = (FragmentActivity) context;
        // The literal is reversed by reverseString before it is handed to the IabHelper
        // constructor.
        labHelper = new IabHelper(context, reverseString("BAQADIwqBqVfL9aPHJm/3SIdivDTmg6bxkSQd/fDm4pbsU+hgVGpSbb5Ce5/cAdl5eJ3707Ep8XkXM2eB/lIwu+z2bxN4p2nPD+Qz658Hdp7M+EnnESD89c5+opYQaaXqVxhy2RNxjPgguYb/vaNSBJyvcKc+2aVnAqiB6vaLIV6WiIb61fBD2dWxcSvhHgH0xAsrCXIbeTo1gB829vruk3bKtRXU5FKwbwpYQdXyayf+zy3oD5jzMHKWCo+AZqoLZGAFHXlIo/vUEcIsw4sHHu85SzIZ6frdo2Sd2JrkYd270u/o5ACLY3wLRphN/vhk0VZ3SSKM1j2ww5NIWmC3Kms4XxjAEQACKgCBIIMA8QACOAAFEQAB0w9GikhqkgBNAjIBIIM"));
        labHelper.enableDebugLogging(false);
        labHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result)
            {
                // A failed setup ends the chain silently: no inventory query runs and the ad flag
                // is left as it was.
                if (result.isSuccess()) {
                    // Called before each asynchronous IabHelper operation here, both before the
                    // inventory query and before the purchase flow.
                    labHelper.flagEndAsync();
                    try {
                        labHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                if (!result.isFailure()) {

                                    Purchase gasPurchase = inventory.getPurchase(Utils.SKU_ADS_DISABLE);

                                    // An owned item restores the purchase: a toast is shown and
                                    // ads are turned off without starting a purchase.
                                    if (gasPurchase != null && gasPurchase.getSku().equals(SKU_ADS_DISABLE))
                                    {
                                        Toast.makeText(context, "Покупка восстановлена. Для применения изменений перезайдите в приложение!", Toast.LENGTH_LONG).show();
                                        Utils.disableADS(context);
                                    }
                                    else
                                    {
                                        // Not owned, so ads are switched back on even if an
                                        // earlier call had turned them off; with buy false the
                                        // method stops here.
                                        enableADS(context);
                                        if (labHelper!=null && buy) {
                                            labHelper.flagEndAsync();
                                            // RC_REQUEST identifies this purchase flow's activity
                                            // result.
                                            labHelper.launchPurchaseFlow(activity, Utils.SKU_ADS_DISABLE, Utils.RC_REQUEST,
                                                    new IabHelper.OnIabPurchaseFinishedListener() {
                                                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                                            if (result.isFailure()) {
                                                                Toast.makeText(context, "Оплата отменена либо возникла ошибка и средства не списаны!", Toast.LENGTH_LONG).show();
                                                            } else if (purchase.getSku().equals(SKU_ADS_DISABLE)) {
                                                                Toast.makeText(context, "Спасибо за покупку. Для применения изменений перезайдите в приложение!", Toast.LENGTH_LONG).show();
                                                                Utils.disableADS(context);
                                                                activity.invalidateOptionsMenu();
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                }
                            }
                        });
                    }catch (IllegalStateException ex) {

                    }
                }
            }
        });
    }

    /**
     * Returns true only when Play Services reports SUCCESS; otherwise it returns false, first
     * showing the resolution dialog when the error is user-recoverable.
     */
    public static boolean checkPlayServices(Context context) {
        final FragmentActivity activity = (FragmentActivity) context;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Copies characters from last to first, e.g. "abc" gives "cba"; an empty string gives an empty
     * string.
     */
    public static String reverseString(String source) {
        int i, len = source.length();
        StringBuilder dest = new StringBuilder(len);
        for (i = (len - 1); i >= 0; i--)
            dest.append(source.charAt(i));
        return dest.toString();
    }

    public static void makeToast(Context cxt, String str, AppMsg.Style style) {
        final FragmentActivity activity = (FragmentActivity) cxt;
        AppMsg appMsg = AppMsg.makeText(activity, str, style);
        // Display time grows with text length at 70 ms per character, e.g. a 20-character message
        // stays 1400 ms.
        appMsg.setDuration(str.length() * 70);
        appMsg.setLayoutGravity(Gravity.BOTTOM);
        appMsg.show();
    }

    /**
     * Each of these typed helpers uses prefname as both the preferences file name and the key
     * inside it, so every value lives in its own file; apply() writes asynchronously.
     */
    public static void setBooleanPreferences(Context context, String prefname, boolean value) {
        final SharedPreferences pref = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(prefname, value);
        editor.apply();
    }

    public static boolean getBooleanPreferences(Context context, String prefname, boolean defvalue) {
        final SharedPreferences pref = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        return pref.getBoolean(prefname, defvalue);
    }

    public static void setIntPreferences(Context context, String prefname, int value) {
        final SharedPreferences pref = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt(prefname, value);
        editor.apply();
    }

    public static int getIntPreferences(Context context, String prefname, int defvalue) {
        final SharedPreferences pref = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        return pref.getInt(prefname, defvalue);
    }

    public static void setStringPreferences(Context context, String prefname, String value) {
        final SharedPreferences pref = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString(prefname, value);
        editor.apply();
    }

    public static String getStringPreferences(Context context, String prefname, String defvalue) {
        final SharedPreferences pref = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        return pref.getString(prefname, defvalue);
    }

    public static void setLongPreferences(Context context, String prefname, long value) {
        final SharedPreferences pref = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putLong(prefname, value);
        editor.apply();
    }

    public static long getLongPreferences(Context context, String prefname, long defvalue) {
        final SharedPreferences pref = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        return pref.getLong(prefname, defvalue);
    }

    public static void enableADS(Context context)
    {
        // Through setBooleanPreferences this writes key showAds in the file also named showAds;
        // isShowADS defaults to true, so ads show until disableADS is called.
        Utils.setBooleanPreferences(context, PREF_SHOW_ADS, true);
    }

    public static void disableADS(Context context)
    {
        Utils.setBooleanPreferences(context, PREF_SHOW_ADS, false);
    }

    public static boolean isShowADS(Context context)
    {
        return Utils.getBooleanPreferences(context, PREF_SHOW_ADS, true);
    }

    // Get Launches
    public static long getLaunchCount(Context context) {
        // Returns 0 when no count has been stored yet; the count is changed only through
        // setLaunchCount.
        return getLongPreferences(context, PREF_LAUNCH_COUNT, 0);
    }

    public static void setLaunchCount(Context context, long i) {
        setLongPreferences(context, PREF_LAUNCH_COUNT, i);
    }

    public static boolean isFirstRun(Context context) {
        // True only when the stored count is exactly 1; a missing count (0) or any later value
        // gives false.
        return getLaunchCount(context) == 1;
    }

    /**
     * Takes the first Google-type account and returns the part of its name before the first '@';
     * it returns null when there are no such accounts.
     */
    public static String getUsername(Context cxt) {
        AccountManager manager = AccountManager.get(cxt);
        Account[] accounts = manager.getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }

        if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
            // split always returns at least one element, so nameSplit[0] exists; a name with no
            // '@' is returned whole, and one starting with '@' gives an empty string.
            String[] nameSplit = possibleEmails.get(0).split("@");
            if (nameSplit.length > 0 && nameSplit[0] != null)
                return nameSplit[0];
            else return null;
        } else return null;
    }

    public static int convertToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 3 dp
        // at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp*scale + 0.5f);
    }

    public static String convertStreamToString(java.io.InputStream is) {
        // The \A delimiter matches only at the start of input, so the whole stream is read as one
        // token; an empty stream has no token and returns "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Opens the app's own store page through the market scheme, falling back to the web store page
     * when no installed app handles that scheme.
     */
    public static void goToMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=" +
                Utils.getPackageName(context));
        Intent goToMarket = new Intent(
                Intent.ACTION_VIEW, uri);
        try
        {
            context.startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e)
        {
            // The fallback is not guarded, so if no browser handles the web URI either, this
            // second ActivityNotFoundException reaches the caller.
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id=" +
                            Utils.getPackageName(context))));
        }
    }

}
