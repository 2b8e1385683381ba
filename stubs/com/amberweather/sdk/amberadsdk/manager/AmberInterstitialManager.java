// Stands in for the AmberAd SDK (the maker's ad library, not served by any registry): no ad
// network is reachable, so every request ends in onError with no fill, on the main thread.
package com.amberweather.sdk.amberadsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;

public class AmberInterstitialManager {

    private final AmberInterstitialAdListener listener;

    public AmberInterstitialManager(Context context, String appId, String placementId, AmberInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void requestAd() {
        final AmberInterstitialAd ad = new AmberInterstitialAd();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdRequest(ad);
                listener.onError("no fill");
            }
        });
    }
}
