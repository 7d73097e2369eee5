package com.alex.mix.ads;

import android.app.Activity;

import com.alex.mix.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads an interstitial when made, and shows it on request once it has loaded.
 */
public class AdMobController {

    private InterstitialAd interstitial;

    public AdMobController(Activity activity) {
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(activity.getString(R.string.interstitial_id));
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
