/*
 * Stand-in for the app's advertisement manager: the ad service is not rebuilt here. It keeps the
 * ad blacklist up to date (the app's own AdBlacklistHolder) and, since no ad network is reachable,
 * answers every interstitial request with onAdFailed, so the callers go on at once.
 */
package com.ixvano.dmagazine.custom.advertisement;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.ixrivo.app.core.content.content.Product;

import timber.log.Timber;

public class AdManager {

    public interface InterstitialAdCallback {
        void onAdFailed();

        void onAdClosed();
    }

    private AdManager() {
    }

    public static void initializeAd(Context context) {
        Timber.d("initializeAd(): no ad service in this build.");
        AdBlacklistHolder.getInstance().updateBlacklistFile(null);
    }

    /**
     * The callback runs once, on the main thread.
     */
    public static void showInterstitialAd(Activity activity, Product product, InterstitialAdCallback callback) {
        AdBlacklistHolder.getInstance().checkBlacklist(product, isBlacklistMatch -> {
            Timber.d("showInterstitialAd(): blacklist match=%b, no ad service in this build.", isBlacklistMatch);
            new Handler(Looper.getMainLooper()).post(callback::onAdFailed);
        });
    }
}
