/*
 * Shared base activity for the app's screens: on creation it may show rating and social dialogs,
 * and on each start it rebuilds the options menu and, when the analytics resource flag is on,
 * reports a screen view. The options menu mirrors stored boolean preferences as check states, and
 * each toggle writes a new value back to them. Some menu actions reach into MainActivity's static
 * adapter and static download method, so they rely on MainActivity having been created first.
 * Items the switch does not handle, and cases that break out of it, go on to the superclass
 * handler.
 */
package com.alex.mix.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.alex.mix.R;
import com.alex.mix.application.InitApp;
import com.alex.mix.utils.Utils;
import com.devspark.appmsg.AppMsg;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseActivity extends ActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.showRateAndSocialDialogs(this);
    }


    @Override
    protected void onStart() {
        // Rebuilding the menu on every start makes onCreateOptionsMenu re-read the stored
        // preferences, so the check marks follow values that were changed on another screen.
        invalidateOptionsMenu();
        // Analytics is gated by a boolean resource. When it is on, the application's shared
        // tracker gets the app name as screen name and one app-view hit is sent per start. When it
        // is off, an alert-style message is shown instead.
        if (getResources().getBoolean(R.bool.analytics_enabled)) {
            Tracker t = ((InitApp) getApplication()).getTracker();
            t.setScreenName(getString(R.string.app_name));
            t.send(new HitBuilders.AppViewBuilder().build());
        } else {
            Utils.makeToast(this, "Аналитика не включена", AppMsg.STYLE_ALERT);
        }
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // The buy item appears only while ads are shown. The defaults here (minimal false, the
        // other three true) must match the defaults used wherever the same keys are read, or the
        // check mark and the behaviour disagree until the first toggle.
        menu.findItem(R.id.buy).setVisible(Utils.isShowADS(this));
        menu.findItem(R.id.minimal).setChecked(Utils.getBooleanPreferences(this, "minimal", false));
        menu.findItem(R.id.enable_push).setChecked(Utils.getBooleanPreferences(this, "enable_push", true));
        menu.findItem(R.id.vibrate).setChecked(Utils.getBooleanPreferences(this, "vibrate", true));
        menu.findItem(R.id.wifionly).setChecked(Utils.getBooleanPreferences(this, "wifionly", true));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.minimal:
                // Unlike the other toggles, which read, invert and redraw, this case flips the
                // item's own check state first and then stores that state.
                item.setChecked(!item.isChecked());
                Utils.setBooleanPreferences(this, "minimal", item.isChecked());
                // Pending image loads are stopped and MainActivity's static adapter is refreshed
                // so its pages rebuild in the new mode; this needs MainActivity to have run
                // onCreate.
                ImageLoader.getInstance().stop();
                MainActivity.categoryPagerAdapter.notifyDataSetChanged();
                break;
            case R.id.enable_push:
                // Reads the stored flag with the same default as the menu, stores its inverse,
                // then invalidates the menu so the check mark is redrawn from the new value.
                Utils.setBooleanPreferences(this, "enable_push", !Utils.getBooleanPreferences(this, "enable_push", true));
                invalidateOptionsMenu();
                return true;
            case R.id.vibrate:
                boolean vibrate = !Utils.getBooleanPreferences(this, "vibrate", true);
                Utils.setBooleanPreferences(this, "vibrate", vibrate);
                invalidateOptionsMenu();
                break;
            case R.id.wifionly:
                boolean wifionly = !Utils.getBooleanPreferences(this, "wifionly", true);
                Utils.setBooleanPreferences(this, "wifionly", wifionly);
                invalidateOptionsMenu();
                break;
            case R.id.downloadAllImages:
                MainActivity.downloadLessons();
                break;
            case R.id.clerCache:
                ImageLoader.getInstance().clearDiskCache();
                break;
            case R.id.feedback:
                Intent feedback = new Intent(Intent.ACTION_SEND);
                feedback.setType("message/rfc822");
                feedback.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                feedback.putExtra(Intent.EXTRA_SUBJECT, "Отзыв о приложении " + "\"" + getString(R.string.app_name) + "\"");
                startActivity(Intent.createChooser(feedback, "Почтовый клиент"));
                return true;
            case R.id.other_apps:
                try {
                    // The store-app URI is tried first. If no activity can handle it, the same
                    // search opens as a web page, and any other failure is only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:DemoPublisher")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=DemoPublisher")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.rate_app:
                Utils.goToMarket(this);
                return true;
            case R.id.buy:
                // The purchase flow starts only when Play Services are available.
                if (Utils.checkPlayServices(this)) {
                    Utils.buy(this, true);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Cases that break rather than return end up here and are also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
