// Stands in for the AmberAd SDK (the maker's ad library, not served by any registry): native ad callbacks.
package com.amberweather.sdk.amberadsdk.natived.base;

public interface AmberNativeEventListener {
    void onNativeAdLoaded(AmberNativeAd ad);

    void onNativeAdFailed(String error);

    void onNativeAdClick(AmberNativeAd ad);

    void onNativeAdImpression(AmberNativeAd ad);

    void onNativeAdRequest(AmberNativeAd ad);
}
