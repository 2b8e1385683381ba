// Stands in for the AmberAd SDK (the maker's ad library, not served by any registry): no ad
// network is reachable, so every request ends in onNativeAdFailed with no fill, on the main thread.
package com.amberweather.sdk.amberadsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeAd;
import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeEventListener;
import com.amberweather.sdk.amberadsdk.natived.helper.AmberViewBinder;

public class AmberNativeManager {

    private final AmberViewBinder viewBinder;
    private final AmberNativeEventListener listener;

    public AmberNativeManager(Context context, String appId, String adId, AmberViewBinder viewBinder, AmberNativeEventListener listener) {
        this.viewBinder = viewBinder;
        this.listener = listener;
    }

    public void requestAd() {
        final AmberNativeAd ad = new AmberNativeAd(viewBinder);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeAdRequest(ad);
                listener.onNativeAdFailed("no fill");
            }
        });
    }
}
