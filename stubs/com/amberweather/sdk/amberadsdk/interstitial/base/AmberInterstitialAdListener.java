// Stands in for the AmberAd SDK (the maker's ad library, not served by any registry): interstitial callbacks.
package com.amberweather.sdk.amberadsdk.interstitial.base;

public interface AmberInterstitialAdListener {
    void onError(String error);

    void onAdLoaded(AmberInterstitialAd ad);

    void onAdClicked(AmberInterstitialAd ad);

    void onLoggingImpression(AmberInterstitialAd ad);

    void onAdRequest(AmberInterstitialAd ad);

    void onAdClose(AmberInterstitialAd ad);
}
